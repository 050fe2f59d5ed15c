/*
 * Describes one page decode from an archive and posts itself to a worker thread's handler. create
 * builds a request in state 1, and both enqueue methods reset state to 1 before sending it as a
 * message with what 2, either at the back or at the front of the queue.
 */
package app.decode;

import android.os.Handler;
import android.os.Message;
import app.archive.BaseArchive;
import app.decode.ImageHandler;

public final class DecodeRequest {
    public boolean cancelled;
    public boolean loaded;
    public BitmapDecodeListener bitmapListener;
    public RegionDecodeListener regionListener;
    public BaseArchive source;

    public int index, state;

    public static DecodeRequest create(final int index, final BaseArchive source) {
        final DecodeRequest instance = new DecodeRequest();
        instance.cancelled = false;
        instance.loaded = false;
        instance.state = 1;
        instance.source = source;
        instance.index = index;

        return instance;
    }

    /**
     * True only once something sets state to 6; create and both enqueue methods only ever set 1.
     */
    public final boolean isFinished() {
        return this.state == 6;
    }

    public final void enqueue(final WorkerHandlerThread thread) {
        this.state = 1;

        // The thread must already be started with its handler set, and the cast throws unless that
        // handler is an ImageHandler.
        final Handler s = (ImageHandler) thread.handler;
        final Message m = Message.obtain();
        m.what = 2;
        m.obj = this;
        s.sendMessage(m);
    }

    public final void enqueueAtFront(final WorkerHandlerThread thread) {
        this.state = 1;

        final Handler s = (ImageHandler) thread.handler;
        final Message m = Message.obtain();
        m.what = 2;
        m.obj = this;
        // Front placement lets this request run before anything already queued.
        s.sendMessageAtFrontOfQueue(m);
    }
}
