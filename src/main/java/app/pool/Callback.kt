package app.pool

/**
 * Single-method receiver for items of type T.
 */
interface Callback<T> {
    /**
     * Notifies the callback with a new item.
     *
     * @param value The item to pass to the callback
     */
    fun accept(value: T)
}
