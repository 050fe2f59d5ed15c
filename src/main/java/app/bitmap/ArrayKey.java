/*
 * Acts as a lookup key for pooled arrays, equal when size and array class match; the pool
 * reference takes no part in equality or hashing.
 */
package app.bitmap;

import app.pool.ObjectPool;

public final class ArrayKey {
    public final ObjectPool pool;
    public int size;
    public Class arrayClass;

    public ArrayKey(ObjectPool pool) {
        this.pool = pool;
    }

    @Override public boolean equals(Object o) {
        if (o instanceof ArrayKey) {
            ArrayKey other = (ArrayKey) o;

            return size == other.size && arrayClass == other.arrayClass;
        }
        return false;
    }

    @Override public int hashCode() {
        int result = size;

        // Example: size 4 with a null class gives 31 * 4 + 0 = 124.
        result = (31) * (result) + (arrayClass != null ? arrayClass.hashCode() : 0);

        return result;
    }

    @Override public String toString() {
        return "Key{" + ("size=") + (size) +
                ("array=") + (arrayClass) +
                ('}');
    }
}
