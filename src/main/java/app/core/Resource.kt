/*
 * Sealed result type that holds either loaded data in Success or a Loading marker.
 */
package app.core

sealed class Resource<out T : Any> {
    class Success<out T : Any>(val data: T) : Resource<T>()
    class Loading<out T : Any> : Resource<T>()
}
