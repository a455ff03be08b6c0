/*
 * Holds the four server base URIs in static fields, which initialize computes together and the
 * getters fill on first use. With the base system property set, each base is that value plus its
 * own folder; otherwise a fixed default is used. localServer applies the same property to URLs
 * embedded in SDK configuration. removeQueryParams rebuilds a URI without the named query
 * parameters.
 */
package app.api;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

/**
 * Base URLs of the app's servers. The system property {@value #BASE_PROPERTY} (set by the tests and the start
 * command to the stand-in backend, e.g. "http://127.0.0.1:8080/") puts every base under it, one folder each;
 * without it the plain defaults hold.
 */
public final class Endpoints {
    public static final String BASE_PROPERTY = "app.api.base";
    /**
     * All four fields are assigned together, so a non-null websiteUrl means the others are set
     * too.
     */
    private static Uri websiteUrl, webserviceUrl, portalUrl, bookingUrl;

    private Endpoints() {
    }

    /** Reads the setting; called at app start, and again whenever the setting changes. */
    public static synchronized void initialize(Context context) {
        String base = System.getProperty(BASE_PROPERTY);
        websiteUrl = base(base, "web/", "https://www.airline.example/");
        webserviceUrl = base(base, "ws/", "https://ws.airline.example/");
        portalUrl = base(base, "portal/", "https://www.portal.example/");
        // Unlike the other three, this base already points at a specific path on the booking host.
        bookingUrl = base(base, "booking/", "https://booking.airline.example/").buildUpon()
                .appendEncodedPath("api/v1/mobileapp/baggage-status").build();
    }

    private static Uri base(String base, String folder, String plain) {
        if (base == null || base.isEmpty()) {
            return Uri.parse(plain);
        }
        // Adds a missing slash, so the folder always follows a slash after the base.
        return Uri.parse(base.endsWith("/") ? base + folder : base + "/" + folder);
    }

    /**
     * Shares the class lock with initialize, so a reader never sees a half-finished
     * initialization.
     */
    private static synchronized void ensureInitialized() {
        if (websiteUrl == null) {
            // initialize never reads its context, so passing null here is enough.
            initialize(null);
        }
    }

    public static Uri getWebsiteUrl() {
        ensureInitialized();
        return websiteUrl;
    }

    public static Uri getWebserviceUrl() {
        ensureInitialized();
        return webserviceUrl;
    }

    public static Uri getPortalUrl() {
        ensureInitialized();
        return portalUrl;
    }

    public static Uri getBookingUrl() {
        ensureInitialized();
        return bookingUrl;
    }

    /**
     * The bundled SDKs' configs (asset evdenor_config.json, string ora_dc_end_point_config) name the local stand-in
     * host "http://localhost:8080/" (in a URL, or in a JSON value holding URLs); under the setting {@value #BASE_PROPERTY} that host is the setting's base.
     */
    public static String localServer(String url) {
        String base = System.getProperty(BASE_PROPERTY);
        if (url == null || base == null || base.isEmpty()) {
            return url;
        }
        // Replaces every occurrence, so a JSON value that names the host several times is
        // rewritten throughout. Without the property, the text comes back unchanged.
        return url.replace("http://localhost:8080/", base.endsWith("/") ? base : base + "/");
    }

    /** The services take "gb" for English and Arabic and the language code otherwise. */
    public static String getApiLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        return "en".equals(language) || "ar".equals(language) ? "gb" : language;
    }

    public static Uri removeQueryParams(Uri uri, List<String> queryParamsToRemove) {
        // Starts from a copy without a query and re-adds each kept name with all its values, so
        // repeated parameters survive while the path and fragment stay as they were.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            // Names are compared exactly, so the match is case-sensitive.
            if (!queryParamsToRemove.contains(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build();
    }
}
