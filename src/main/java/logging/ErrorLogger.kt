/*
 * Both methods log at error level; report adds a fixed message, and logError adds none.
 */
package logging

import timber.log.Timber

/**
 * Reports non-fatal errors (logged through Timber).
 */
object ErrorLogger {
    fun report(exception: Exception) = Timber.e(exception, "Non-fatal error")

    fun logError(exception: Exception) = Timber.e(exception)
}
