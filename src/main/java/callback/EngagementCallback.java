/*
 * Two-outcome listener: onSuccess carries no data, onFailure carries a message.
 */
package callback;

/** Result of an engagement report. */
public interface EngagementCallback {
    void onSuccess();

    void onFailure(String message);
}
