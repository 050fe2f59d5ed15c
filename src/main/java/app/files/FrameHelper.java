/*
 * Runs a Runnable once at the next frame of this thread's Choreographer.
 */
package app.files;

import android.view.Choreographer;

public abstract class FrameHelper {
    public static void postFrame(Runnable r) {
        Choreographer.getInstance().postFrameCallback(new FrameCallbackRunner(r, 0));
    }
}
