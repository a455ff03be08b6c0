/*
 * Base for map entry-set views: contains and remove are final and forward to the subclass hooks
 * matchesEntry and removeEntry.
 */
package app.collections

abstract class AbstractMapEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableCollection<E>() {

    final override fun contains(element: E): Boolean {
        return matchesEntry(element)
    }

    final override fun remove(element: E): Boolean {
        return removeEntry(element)
    }

    abstract fun matchesEntry(element: Map.Entry<K, V>): Boolean

    abstract fun removeEntry(entry: Map.Entry<*, *>): Boolean

}
