package core;

/**
 * Callback that receives an exception.
 */

public interface ExceptionListener {
    /**
     * With a single method, this can be implemented as a lambda.
     */
    public abstract void onException(Exception exception);
}
