/*
 * Static string-based checks that the web view uses to decide whether a link may be followed and
 * whether it may leave for the browser, with parsing done by android.net.Uri.
 */
package api;

import android.net.Uri;
import android.webkit.URLUtil;

import app.api.AegeanUrls;

/**
 * The web view's URL rules, for URLs held as strings.
 */
public final class UrlRules {
    private UrlRules() {
    }

    /**
     * True for a link the web view may follow: a valid web URL, or a mail, phone or intent link
     * that the web client hands on, or an aegeanapp: command link that the boarding-pass page handles.
     */
    public static boolean isAllowedUrlString(String url) {
        if (URLUtil.isValidUrl(url)) {
            return true;
        }
        // A link that fails the web-URL check passes only with one of the four listed schemes; a
        // null URL has no scheme and is refused.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "mailto".equals(scheme) || "tel".equals(scheme) || "intent".equals(scheme) || "aegeanapp".equals(scheme);
    }

    /**
     * True for a link outside the airline's own hosts, which may open in the browser.
     */
    public static boolean isExternalAllowedString(String url) {
        // A null URL is never treated as external.
        return url != null && AegeanUrls.isExternalAllowed(Uri.parse(url));
    }
}
