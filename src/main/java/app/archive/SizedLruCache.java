/*
 * Least-recently-used cache over an access-ordered LinkedHashMap, keeping a running total size and
 * evicting the oldest entries when a put pushes the total past maxSize. The base sizeOf counts
 * every value as 1, so size is an entry count unless a subclass overrides sizeOf. entryRemoved is
 * a hook called for evictions and rejected puts.
 */
package app.archive;

import java.util.LinkedHashMap;
import java.util.Map;

public class SizedLruCache {
    public final LinkedHashMap entries;
    public int size;
    public final int maxSize;

    public SizedLruCache() {
        // Access order makes each put or get move that entry to the end, so the iterator's first
        // entry is always the least recently used.
        entries = new LinkedHashMap(20, 0.75f, true);
        size = 0;
        // With the base sizeOf returning 1, this limit counts entries.
        maxSize = 26214400; // 25MB
    }

    public int sizeOf(Object value) {
        return 1;
    }

    public void entryRemoved(Object key, Object obj2) {
    }

    public Object put(Object key, Object obj2) {
        int iSizeOf = sizeOf(obj2);
        int i = maxSize;
        // A value whose size is at least maxSize is never stored; it goes straight to entryRemoved
        // and null is returned.
        if (iSizeOf < i) {
            Object objPut = entries.put(key, obj2);
            if (obj2 != null) {
                size = sizeOf(obj2) + size;
            }
            if (objPut != null) {
                // The replaced value's size is subtracted, but it is not passed to entryRemoved.
                size -= sizeOf(objPut);
            }
            trimToSize(i);
            return objPut;
        }
        entryRemoved(key, obj2);
        return null;
    }

    public void trimToSize(int i) {
        // For example, with maxSize 3 and three entries, a fourth put makes size 4 and the loop
        // evicts the head entry.
        while (size > i) {
            Map.Entry entry = (Map.Entry) entries.entrySet().iterator().next();
            Object value = entry.getValue();
            size -= sizeOf(value);
            Object key = entry.getKey();
            entries.remove(key);
            entryRemoved(key, value);
        }
    }

    public SizedLruCache(int i) {
        entries = new LinkedHashMap(100, 0.75f, true);
        size = 0;
        maxSize = i;
    }
}
