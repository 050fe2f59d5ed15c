/*
 * Turns a Runnable into a Choreographer frame callback. doFrame ignores the frame time and runs
 * the task once on either mode branch.
 */
package app.files;

import android.view.Choreographer;

public final class FrameCallbackRunner implements Choreographer.FrameCallback {
   public final int simple;
   public final Runnable task;

   public FrameCallbackRunner(Runnable runnable, int mode) {
      this.simple = mode;
      this.task = runnable;
   }

   @Override
   public final void doFrame(long frameTimeNanos) {
      switch(this.simple) {
         case 0:
            this.task.run();
            return;

         default:
            this.task.run();
      }
   }
}
