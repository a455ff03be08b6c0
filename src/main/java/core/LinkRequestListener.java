/*
 * Callback for string-result requests. Exactly one of the two methods reports each outcome.
 */
package core;

/** Result of a request whose answer is a string (link resolution, crash upload, badge). */
public interface LinkRequestListener {
    void onSuccess(String result);

    void onFailure(String error);
}
