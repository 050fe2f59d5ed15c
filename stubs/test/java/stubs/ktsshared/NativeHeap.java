/*
 * Stand-in for the native library KTSShared (not available here): the handle table of its native side.
 * The app's native methods return "handles" (longs) for open archives and for unpacked entry buffers;
 * this keeps the Java objects behind those handles for the Robolectric shadows in this folder.
 */
package stubs.ktsshared;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NativeHeap {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();

    private NativeHeap() {}

    static long put(Object o) {
        long h = NEXT.getAndIncrement();
        OBJECTS.put(h, o);
        return h;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) OBJECTS.get(handle);
    }

    @SuppressWarnings("unchecked")
    static <T> T take(long handle) {
        return (T) OBJECTS.remove(handle);
    }
}
