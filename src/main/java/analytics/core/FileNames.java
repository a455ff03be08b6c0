/*
 * Joins the name and extension with no separator, so the extension must supply its own dot.
 */
package analytics.core;

/** Builds a file name from a base name and an extension such as ".piotrace". */
public final class FileNames {
    private FileNames() {
    }

    public static String buildFileName(String name, String ext) {
        return name + ext;
    }
}
