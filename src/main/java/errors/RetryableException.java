/*
 * Checked exception for send failures that may succeed on a later try.
 */
package errors;

/** A send that failed for a passing reason (5xx, no connection); retried. */
public class RetryableException extends Exception {
    public RetryableException(String message) {
        super(message);
    }
}
