/*
 * Checked exception for a rejection of the sent data by the collector.
 */
package errors;

/** The collector rejected the data (4xx); not retried. */
public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
