/*
 * Thread factory for the image loader pools: each thread is a PriorityThread at priority 9, named
 * from the pool name and a counter kept per factory.
 */
package app.thumbnail;

import java.util.Objects;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import app.executor.ThreadPoolGuard;
import app.threads.PriorityThread;

public final class NamedThreadFactory implements ThreadFactory {

   public final AtomicInteger threadCounter = new AtomicInteger();
   public final ThreadPoolGuard sourceGuard;
   public final String poolName;


   public NamedThreadFactory(ThreadPoolGuard sourceGuard, String poolName) {
      this.sourceGuard = sourceGuard;
      this.poolName = poolName;
   }

   public final Thread newThread(Runnable runnable) {
      // A factory built with a null guard fails here, before any thread is created.
      Objects.requireNonNull(this.sourceGuard);
      Thread thread = new PriorityThread(runnable);
      thread.setPriority(9);
      // With pool name resize, threads are named image-loader-resize-thread-0, then -1, and so on.
      // The atomic counter keeps names distinct when calls overlap.
      thread.setName("image-loader-" + this.poolName + "-thread-" + this.threadCounter.getAndIncrement());
      return thread;
   }
}
