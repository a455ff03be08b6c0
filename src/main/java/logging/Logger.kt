/*
 * Maps log, debug and error onto Timber's info, debug and error levels.
 */
package logging

import timber.log.Timber

/**
 * Logging facade over Timber.
 */
object Logger {
    fun log(message: String) = Timber.i(message)

    fun debug(message: String) = Timber.d(message)

    fun error(message: String) = Timber.e(message)

    fun logError(throwable: Throwable) = Timber.e(throwable)
}
