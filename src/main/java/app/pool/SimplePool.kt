/*
 * Keeps up to maxPoolSize released instances in a fixed array used as a stack. Acquire returns the
 * most recently released instance, or null when the pool is empty.
 */
package app.pool

open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
    }

    private val items = arrayOfNulls<Any>(maxPoolSize)
    private var size = 0

    override fun acquire(): T? {
        if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = items[lastPooledIndex]
            items[lastPooledIndex] = null
            size--
            return instance as T
        }
        return null
    }

    override fun release(instance: T): Boolean {
        // This is an identity check, so an equal but distinct object can still be pooled; the scan
        // grows with size.
        if (contains(instance)) {
            throw IllegalStateException("Already in the pool!")
        }
        // When the pool is full, the instance is not stored and false is returned.
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        return false
    }

    private operator fun contains(instance: T): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) {
                return true
            }
        }
        return false
    }

}
