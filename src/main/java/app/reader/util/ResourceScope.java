/*
 * Holds a task store, a registry of pending closeables, a random id and an owning worker;
 * addCloseable adds to the registry and then runs every listener registered at that moment.
 */
package app.reader.util;

import app.common.TaggedAction;
import app.resources.CloseableRegistry;
import app.storage.Storage;
import app.tasks.TaskStore;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ResourceScope {
    public final TaskStore store;
    public final CloseableRegistry pending;
    public final UUID uuid;
    public final TaggedWorker owner0;

    public static final TaggedAction sharedHelper = new TaggedAction(4);

    /**
     * Listeners run each time a closeable is added
     */
    public final CopyOnWriteArrayList listeners;

    public ResourceScope(TaggedWorker owner2, Storage store, CloseableRegistry pending) {
        this.uuid = UUID.randomUUID();
        this.listeners = new CopyOnWriteArrayList();
        this.owner0 = owner2;
        // The Storage passed in must be a TaskStore, or this cast throws ClassCastException.
        this.store = (TaskStore) store;
        this.pending = pending;
    }

    /**
     * Registers a closeable and notifies the listeners.
     *
     * @param scope closeable to register
     */
    public final void addCloseable(AutoCloseable scope) {
        this.pending.add(scope);
        // Every listener must be a Runnable, or toArray throws ArrayStoreException; listeners
        // added while the loop runs wait for the next call.
        Runnable[] listenerArray = (Runnable[]) this.listeners.toArray(new Runnable[0]);

        for (Runnable listener : listenerArray) {
            listener.run();
        }

    }
}
