/*
 * Unchecked, so callers of getInstance are not forced to catch it.
 */
package exception;

/** Raised by EvdeNorManager.getInstance for a null context. */
public class InvalidContextException extends RuntimeException {
    public InvalidContextException(String message) {
        super(message);
    }
}
