/*
 * Appends a response's URL to the caller's builder and returns the builder's full content.
 */
package core;

public abstract class UrlBuilder {
    public static String appendUrl(HttpResponse response, StringBuilder url) {
        url.append(response.getUrl());
        return url.toString();
    }
}
