/*
 * HandlerThread whose kind picks its name, scheduling priority and handler. Kind 1 gets
 * urgent-display priority, and any other kind gets background priority.
 */
package app.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import app.decode.DecodeHandler;
import app.decode.ImageHandler;

public final class WorkerHandlerThread extends HandlerThread {
    public final int kind; // 0: Background, 1: Bitmap
    /**
     * Null until onLooperPrepared runs on the new thread, which happens only after start().
     */
    public Handler handler;

    public WorkerHandlerThread(final int kind) {
        super(kind == 1 ? "BitmapHandlerThread" : "BackgroundHandlerThread",
            kind == 1 ? Process.THREAD_PRIORITY_URGENT_DISPLAY : Process.THREAD_PRIORITY_BACKGROUND);
        this.kind = kind;
    }

    @Override
    public final void onLooperPrepared() {
        // Only kind 0 gets a DecodeHandler; every other value, not just 1, falls to ImageHandler,
        // while the name and priority test only for 1.
        switch (this.kind) {
            case 0:
                this.handler = new DecodeHandler(this, this.getLooper(), 3);
                break;
            default:
                this.handler = new ImageHandler(this, this.getLooper());
                break;
        }
    }
}
