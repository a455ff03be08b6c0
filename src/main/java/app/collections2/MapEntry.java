/*
 * Immutable key-value pair used as the element type of PersistentHashMap buckets, with equality
 * and hashing based on both key and value.
 */
package app.collections2;

import java.io.Serializable;

final class MapEntry<K, V> implements Serializable {
    public final K key;
    public final V value;

    public MapEntry(K k, V v) {
        this.key = k;
        this.value = v;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        if (!(obj instanceof MapEntry)) {
            return false;
        }
        MapEntry mapEntry = (MapEntry) obj;
        K k = this.key;
        Object k2 = mapEntry.key;
        // Two entries are equal only when both keys and both values match, and null matches only
        // null.
        if (k == null ? k2 == null : k.equals(k2)) {
            V v = this.value;
            Object v2 = mapEntry.value;
            if (v == null ? v2 == null : v.equals(v2)) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public int hashCode() {
        K k = this.key;
        int i = 0;
        int hashCode = k == null ? 0 : k.hashCode();
        V v = this.value;
        if (v != null) {
            i = v.hashCode();
        }
        // XOR of the two hashes, with null counting as 0. For example, key hash 6 and value hash 3
        // give 5, and swapping key and value gives the same hash.
        return hashCode ^ i;
    }

    @Override
    public String toString() {
        return this.key + "=" + this.value;
    }
}
