/*
 * Callback that reports completion either as success or as an error message.
 */
package core;

public interface ErrorCallback {
    void onSuccess();
    void onError(String message);
}
