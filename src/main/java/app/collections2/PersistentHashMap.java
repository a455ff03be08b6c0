/*
 * Hash map built on an IntTrie indexed by key.hashCode(), where each slot holds a PersistentList
 * of entries whose keys share that hash. get scans the one bucket for the key's hash and compares
 * keys with equals. put rebuilds that bucket and returns a new map made from the trie returned by
 * buckets.put and an adjusted count. Every typed empty() call returns the one EMPTY instance.
 */
package app.collections2;

public final class PersistentHashMap<K, V> {
    private static final PersistentHashMap<Object, Object> EMPTY = new PersistentHashMap(IntTrie.empty(), 0);
    private final IntTrie<PersistentList<MapEntry<K, V>>> buckets;
    private final int count;

    // Fails when a @NotNull method is about to return null.
    private static void reportNull(int i) {
        Object[] objArr = new Object[2];
        objArr[0] = "kotlin/reflect/jvm/internal/pcollections/HashPMap";
        // Index 1 names the minus method, and any other index names empty.
        if (i != 1) {
            objArr[1] = "empty";
        } else {
            objArr[1] = "minus";
        }
        String format = String.format("@NotNull method %s.%s must not return null", objArr);
        throw new IllegalStateException(format);
    }

    private PersistentHashMap(IntTrie<PersistentList<MapEntry<K, V>>> intTrie, int i) {
        this.buckets = intTrie;
        this.count = i;
    }

    public static <K, V> PersistentHashMap<K, V> empty() {
        PersistentHashMap<K, V> persistentHashMap = (PersistentHashMap<K, V>) EMPTY;
        if (persistentHashMap == null) {
            reportNull(0);
        }
        return persistentHashMap;
    }

    private PersistentList<MapEntry<K, V>> bucketAt(int i) {
        PersistentList<MapEntry<K, V>> persistentList = this.buckets.get(i);
        // A missing slot is treated as an empty bucket, so callers can call size() and prepend
        // without a null check.
        return persistentList == null ? PersistentList.empty() : persistentList;
    }

    private static <K, V> int indexOfKey(PersistentList<MapEntry<K, V>> persistentList, Object obj) {
        int i = 0;
        // Returns the zero-based position of the first entry whose key equals obj, or -1 if there
        // is none. The null test also lets a null list end the loop.
        while (persistentList != null && persistentList.size() > 0) {
            if (persistentList.head.key.equals(obj)) {
                return i;
            }
            persistentList = persistentList.tail;
            i++;
        }
        return -1;
    }

    public V get(Object obj) {
        // Only the bucket for obj's hash is scanned, so a match depends on hashCode and equals
        // agreeing. A null obj throws a NullPointerException from hashCode().
        for (PersistentList<MapEntry<K, V>> bucketAt = bucketAt(obj.hashCode()); bucketAt != null && bucketAt.size() > 0; bucketAt = bucketAt.tail) {
            MapEntry<K, V> mapEntry = bucketAt.head;
            if (mapEntry.key.equals(obj)) {
                return mapEntry.value;
            }
        }
        return null;
    }

    public PersistentHashMap<K, V> put(K k, V v) {
        PersistentList<MapEntry<K, V>> bucketAt = bucketAt(k.hashCode());
        int size = bucketAt.size();
        PersistentList<MapEntry<K, V>> obj = bucketAt;
        int indexOfKey = indexOfKey(bucketAt, k);
        // An existing entry for the key is removed before the new one is prepended, so a key
        // appears at most once in its bucket.
        if (indexOfKey != -1) {
            obj = bucketAt.removeAt(indexOfKey);
        }
        PersistentList<MapEntry<K, V>> prepend = obj.prepend(new MapEntry<>(k, v));
        // The count changes by the bucket's growth. Replacing a key in a bucket of 2 goes 2 to 1
        // to 2, leaving count unchanged, while adding a new key goes 2 to 3 and adds one.
        return new PersistentHashMap<>(this.buckets.put(k.hashCode(), prepend), (this.count - size) + prepend.size());
    }
}
