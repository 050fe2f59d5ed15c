/*
 * An Executor that runs a task inline on the calling thread in mode 0, and in any other mode hands
 * it to the AndroidX disk-IO executor.
 */
package app.files;

import java.util.concurrent.Executor;

public final class ThreadDispatcher implements Executor {
   public final int simple;

   public ThreadDispatcher(int mode) {
      this.simple = mode;
   }

   @Override
   public final void execute(Runnable r) {
      switch(this.simple) {
         case 0:
            r.run();
            return;

         default:
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().executeOnDiskIO(r);
      }
   }
}
