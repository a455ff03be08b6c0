/*
 * Stand-in for the airline's web site pages that the app opens in its web view (WebFragment and friends): each
 * stored file under stubs/backend/pages is served as GET /web/<path> (e.g. pages/tools.html at /web/tools), as the
 * site would. The pages call the app's JS bridge (AndroidJS.triggerJSON) the way the site's pages do.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

final class WebRoutes {
    private WebRoutes() {
    }

    static void add(StandInBackend b) {
        Path folder = Paths.get("stubs/backend/pages");
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                String path = folder.relativize(file).toString().replace('\\', '/').replaceFirst("\\.html$", "");
                b.route("GET", "/web/" + path, (request, data) ->
                        new StandInBackend.Reply(200, new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1)));
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
