/*
 * Checked exception carrying a message about wrong use of the SDK.
 */
package errors;

/** Raised by the push SDK for a wrong call (e.g. an undeclared preference). */
public class ManagerException extends Exception {
    public ManagerException(String message) {
        super(message);
    }
}
