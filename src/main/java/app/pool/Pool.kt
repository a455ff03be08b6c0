/*
 * Contract for reusing instances: take one out with acquire and hand it back with release.
 */
package app.pool

interface Pool<T> {
    fun acquire(): T?

    fun release(instance: T): Boolean
}
