/*
 * Called once with the HttpResult when a queued request finishes.
 */
package http;

/** Completion of a queued HttpRequest. */
public interface HttpCallback {
    void onComplete(HttpResult result);
}
