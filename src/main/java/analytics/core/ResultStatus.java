/*
 * The two-valued result of sending an analytics batch: success or failure.
 */
package analytics.core;

/** Outcome of an analytics batch send. */
public enum ResultStatus {
    SUCCESS,
    FAIL
}
