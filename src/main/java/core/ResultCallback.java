/*
 * Callback that reports success, or failure with the exception that caused it.
 */
package core;

public interface ResultCallback {
    void onSuccess();
    void onFailure(Exception exception);
}
