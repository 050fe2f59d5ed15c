package app.pool;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A small pool of reusable key objects (the thumbnail cache's ArrayKeys): take one with
 * queue.poll() (null when empty), give it back with offer, which keeps at most maxSize.
 */
public final class ObjectPool {
    public final int maxSize;
    public final Queue queue;

    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
        this.queue = new ArrayDeque(maxSize);
    }

    public void offer(Object item) {
        if (this.queue.size() < this.maxSize) {
            this.queue.offer(item);
        }
    }
}
