/*
 * Runs on its own thread and calls callback.dispatch() once lastActivity lies at least
 * timeoutMillis in the past, checking each time the wait on lock ends; with repeat false it stops
 * after the first dispatch, and stopped or an interrupt ends the loop.
 */
package app.reader;

import app.reader.ui2.TaskHandle;

public final class IdleTimer implements Runnable {

   public long lastActivity;
   public long timeoutMillis;
   public final TaskHandle callback;
   public final Object lock;
   public final boolean repeat;
   public boolean stopped;

   public IdleTimer(TaskHandle callback, long timeout, boolean repeat) {
      this.callback = callback;
      this.lock = new Object();
      this.stopped = false;
      this.timeoutMillis = timeout;
      this.repeat = repeat;
   }

   @Override
   public final void run() {

      try {
         synchronized (this.lock) {

            while(!this.stopped) {
               this.lock.wait(this.timeoutMillis);

               if(this.stopped) {
                  // Exit
                  break;
               }

               final long timestamp = System.currentTimeMillis();
               // Example: timeoutMillis 5000 and lastActivity 2000 ms ago gives 2000, so it waits
               // again; lastActivity left at 0 makes the gap the whole clock value, so the first
               // check fires.
               final long timeout = timestamp - this.lastActivity;

               if(timeout >= this.timeoutMillis) {
                  // Callback
                  this.callback.dispatch();

                  if(!this.repeat) {
                     // Exit
                     break;
                  }
               }
            }
         }
      }

      catch (final InterruptedException ignored) {

      }
   }

}
