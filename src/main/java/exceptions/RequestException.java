/*
 * Checked exception thrown when a request cannot be built.
 */
package exceptions;

/** A request that cannot be built (bad url). */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
