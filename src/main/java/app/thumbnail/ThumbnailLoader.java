/*
 * Owns the shared parts of thumbnail loading: two thread pools, request lists, a bitmap pool and a
 * byte-array cache. The constructor first builds the executors, then works out memory budgets from
 * the device's memory class and screen size, then creates the bitmap pool and the array cache from
 * those budgets, which both depend on memorySizes. Load tasks reach the cache through their owner
 * reference. destroy tears everything down, and ensureExecutors can then rebuild the pools.
 */
package app.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import app.bitmap.MemorySizeCalculator;
import app.bitmap.SizeConfigStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import app.executor.ThreadPoolGuard;
import app.memory.MemorySizes;
import app.prefs.MemoryCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThumbnailLoader {

   public final ThumbnailConfigBuilder config;
   public final Handler mainHandler;
   public final int cpuCount;
   public final ConcurrentLinkedDeque pendingRequests = new ConcurrentLinkedDeque();
   public ThreadPoolExecutor thumbnailExecutor;
   public final ArrayList activeRequests;
   public ThreadPoolExecutor resizeExecutor;
   public BitmapPool bitmapPool;
   public MemoryCache memoryCache;
   public MemorySizes memorySizes;
   public volatile boolean released = false;


   public ThumbnailLoader(ThumbnailConfigBuilder config, Handler mainHandler) {
      new HashMap();
      this.config = config;
      this.activeRequests = new ArrayList();
      new ArrayList();
      this.mainHandler = mainHandler;
      this.cpuCount = Runtime.getRuntime().availableProcessors();
      this.ensureExecutors();
      // memorySizes is always null in a new instance, so this block runs on every construction.
      if(this.memorySizes == null) {
         Context ctx = KuroReaderApp.getInstance().getApplicationContext();
         MemorySizeCalculator sizeCalc = new MemorySizeCalculator(ctx);
         MemorySizes sizes = new MemorySizes();
         Context context = sizeCalc.context;
         // Low-RAM devices get a 2 MiB byte-array budget, others 4 MiB.
         int byteArraySize = sizeCalc.activityManager.isLowRamDevice()?2097152:4194304;
         sizes.byteArraySize = byteArraySize;
         int memoryClassBytes = sizeCalc.activityManager.getMemoryClass() * 1048576;
         float memoryFraction = sizeCalc.activityManager.isLowRamDevice()?0.33F:0.4F;
         // Example: a memory class of 256 gives 268435456 bytes, and times 0.4 that leaves
         // 107374182 on a normal device.
         int availableMemory = Math.round((float)memoryClassBytes * memoryFraction);
         DisplayMetrics metrics = (DisplayMetrics)sizeCalc.screenMetrics.target;
         // One full screen at 4 bytes per pixel: 1080 by 1920 gives 8294400 bytes. The memory
         // cache asks for two screens and the bitmap pool for memoryFactor screens.
         float screenSize = (float)(metrics.widthPixels * metrics.heightPixels * 4);
         int bitmapPoolSize = Math.round(screenSize * sizeCalc.memoryFactor);
         int memoryCacheSize = Math.round(screenSize * 2.0F);
         int availableForCaches = availableMemory - byteArraySize;
         int targetMemoryCacheSize = memoryCacheSize + bitmapPoolSize;
         // If both caches fit in what remains after the byte-array budget, they keep their full
         // sizes. Otherwise that remainder is split in the ratio 2 to memoryFactor.
         if(targetMemoryCacheSize <= availableForCaches) {
            sizes.memoryCacheSize = memoryCacheSize;
            sizes.bitmapPoolSize = bitmapPoolSize;
         } else {
            // Example: 60000000 bytes left with memoryFactor 4 gives a part of 10000000, so the
            // memory cache gets 20000000 and the bitmap pool 40000000.
            float part = (float)availableForCaches / (2.0F + sizeCalc.memoryFactor);
            sizes.memoryCacheSize = Math.round(2.0F * part);
            sizes.bitmapPoolSize = Math.round(sizeCalc.memoryFactor * part);
         }

         if(Log.isLoggable("MemorySizeCalculator", 3)) {
            StringBuilder sb = (new StringBuilder("Calculation complete, Calculated memory cache size: ")).append(Formatter.formatFileSize(context, (long)sizes.memoryCacheSize)).append(", pool size: ").append(Formatter.formatFileSize(context, (long)sizes.bitmapPoolSize)).append(", byte array size: ").append(Formatter.formatFileSize(context, (long)byteArraySize)).append(", memory class limited? ");
            sb.append(targetMemoryCacheSize > availableMemory).append(", max size: ").append(Formatter.formatFileSize(context, (long)availableMemory)).append(", memoryClass: ").append(sizeCalc.activityManager.getMemoryClass()).append(", isLowMemoryDevice: ").append(sizeCalc.activityManager.isLowRamDevice());
            Log.d("MemorySizeCalculator", sb.toString());
         }

         this.memorySizes = sizes;
      }

      if(this.bitmapPool == null) {
         // A zero pool budget selects the no-op BitmapPoolAdapter instead of an LRU pool.
         if(this.memorySizes.bitmapPoolSize > 0) {
            new SizeConfigStrategy();
            Bitmap.Config[] configs = Bitmap.Config.values();
            HashSet allowedConfigs = new HashSet(Arrays.asList(configs));
            allowedConfigs.add(null);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               allowedConfigs.remove(Bitmap.Config.HARDWARE);
            }

            this.bitmapPool = new LruBitmapPool(this.memorySizes.bitmapPoolSize, Collections.unmodifiableSet(allowedConfigs));
         } else {
            this.bitmapPool = new BitmapPoolAdapter();
         }
      }

      if(this.memoryCache == null) {
         // The array cache's budget is the byte-array size chosen above, 2 or 4 MiB.
         this.memoryCache = new MemoryCache(this.memorySizes.byteArraySize);
      }

   }

   public static ThumbnailLoader create(Context context) {
      int width = Utils.dpToPixelsFor(context, 100);
      ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
      builder.maxRequests = 2;
      builder.maxThreads = 4;
      builder.width = width;
      // The height is 1.5 times the width, cut to an int: a width of 300 gives 450.
      builder.height = (int)((float)width * 1.5F);
      builder.config = Bitmap.Config.RGB_565;
      return builder.build();
   }

   /**
    * Recycles each active request and empties the list, while executors and caches keep running.
    */
   public final void recycleRequests() {
      for(int i = 0; i < this.activeRequests.size(); ++i) {
         ((PoolThumbnailRequest)this.activeRequests.get(i)).recycle();
      }

      this.activeRequests.clear();
   }

   /**
    * Requests are destroyed before both lists are cleared. The executors are shut down, not
    * stopped, so tasks already queued still run while new ones are rejected.
    */
   public final void destroy() {
      int size = this.activeRequests.size();
      int i = 0;

      while(i < size) {
         Object request = this.activeRequests.get(i);
         ++i;
         ((PoolThumbnailRequest)request).destroy();
      }

      this.activeRequests.clear();
      this.pendingRequests.clear();
      if(this.thumbnailExecutor != null) {
         this.thumbnailExecutor.shutdown();
      }

      if(this.resizeExecutor != null) {
         this.resizeExecutor.shutdown();
      }

      // bitmapPool is never null here, because the constructor always assigns it.
      this.bitmapPool.clearMemory();
      // Waits until no other thread holds the array pool lock
      synchronized (this.memoryCache) {}

      System.gc();
   }

   public final void ensureExecutors() {
      // A pool is recreated only when it is missing or shut down, so calling this after destroy
      // brings both back.
      if(this.resizeExecutor == null || this.resizeExecutor.isShutdown()) {
         // The resize pool has 1 thread in low-memory mode and 4 otherwise. The thumbnail pool has
         // one per available processor.
         int threads = KuroReaderApp.getInstance().prefs.getBooleanPreference("thumb_low_memory", false)?1:4;
         // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
         // past that count and extra tasks wait in the queue. The 10-second keep-alive affects
         // only threads beyond the core size unless core timeout is enabled, and it is not enabled
         // here.
         this.resizeExecutor = new ThreadPoolExecutor(threads, threads, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(new ThreadPoolGuard(1), "resize"));
      }

      if(this.thumbnailExecutor == null || this.thumbnailExecutor.isShutdown()) {
         int threads = this.cpuCount;
         this.thumbnailExecutor = new ThreadPoolExecutor(threads, threads, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(new ThreadPoolGuard(1), "thumbnail"));
      }

   }
}
