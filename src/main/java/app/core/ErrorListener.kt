/*
 * Callback that is also told of a failure, whose throwable may be null.
 */
package app.core

interface ErrorListener : Callback {
    fun onError(throwable: Throwable?)
}
