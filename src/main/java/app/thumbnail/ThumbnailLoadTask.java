/*
 * Base task that decodes one thumbnail on a worker thread and stores the result in the request
 * held by its dispatcher. Image data comes from a byte array given at construction, or else from
 * an archive fetcher, which either streams the page from disk or reads it into memory depending on
 * its cache settings. Subclasses supply loadBitmap and can use decode and the pooled scratch
 * buffer from getTempStorage. Both paths of run end by clearing every field.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

import app.archive.BaseArchive;
import app.bitmap.ArrayKey;
import app.pool.ObjectPool;
import app.prefs.MemoryCache;
import app.ui4.ActionDispatcher;

import java.io.InputStream;
import java.util.HashMap;
import java.util.NavigableMap;
import java.util.TreeMap;

public abstract class ThumbnailLoadTask implements Runnable {

   public final boolean useMemoryCache;
   public volatile boolean cancelled = false;
   public BaseArchive fetcher;
   public byte[] imageBytes;
   public PoolThumbnailRequest request;
   public int targetWidth;
   public int targetHeight;
   public ActionDispatcher target;
   public Bitmap.Config bitmapConfig;
   public ThumbnailLoader pool;


   /**
    * Both constructors read request.params.owner, so the request and its params must be non-null.
    * In this form the fetcher still comes from the owner's config, but decode reaches it only
    * after the bytes are used up.
    */
   public ThumbnailLoadTask(PoolThumbnailRequest request, byte[] data, int width, int height, Bitmap.Config config, boolean useMemoryCache) {
      this.request = request;
      this.imageBytes = data;
      this.targetWidth = width;
      this.targetHeight = height;
      this.bitmapConfig = config;
      this.pool = request.params.owner;
      this.useMemoryCache = useMemoryCache;
      if(this.pool != null) {
         this.fetcher = this.pool.config.source;
      }

   }

   public ThumbnailLoadTask(PoolThumbnailRequest request, BaseArchive fetcher, int width, int height, Bitmap.Config config, boolean useMemoryCache) {
      this.request = request;
      this.fetcher = fetcher;
      this.targetWidth = width;
      this.targetHeight = height;
      this.bitmapConfig = config;
      this.pool = request.params.owner;
      this.useMemoryCache = useMemoryCache;
   }

   public abstract Bitmap loadBitmap();

   public final Bitmap decode(BitmapFactory.Options options) {
      // The array is decoded once and then dropped, so a second call goes on to the fetcher.
      if(this.imageBytes != null) {
         byte[] bytes = this.imageBytes;
         Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
         this.imageBytes = null;
         return bitmap;
      } else {
         if(this.fetcher != null) {
            // With a cache directory and disk caching on, the page is decoded as a stream that
            // try-with-resources closes. Otherwise the whole page is read into memory first.
            if(this.fetcher.cacheDir != null && this.fetcher.useDiskCache) {
               try (InputStream in = this.fetcher.openPageStream(this.request.params.pageCount)) {
                  return BitmapFactory.decodeStream(in, null, options);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               try {
                  byte[] bytes = this.fetcher.readPageData(this.request.params.pageCount);
                  if(bytes != null) {
                     return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         // Null is returned when there is no data, no fetcher or a caught exception. BitmapFactory
         // also returns null for data it cannot decode.
         return null;
      }
   }

   // Takes a buffer of at least 64 KiB from the shared array pool
   public final byte[] getTempStorage() {
      ThumbnailLoader pool = this.pool;
      if(pool == null) {
         // Without an owner loader, a fresh 64 KiB array is allocated and no pooling takes place.
         return new byte[65536];
      }

      MemoryCache memoryCache = pool.memoryCache;
      Object buffer;
      // Access to the size map and the key pool happens under the cache's monitor, the same lock
      // that ThumbnailLoader.destroy waits on.
      synchronized(memoryCache) {
         HashMap sortedSizes = memoryCache.sortedSizes;
         NavigableMap sizes = (NavigableMap)sortedSizes.get(byte[].class);
         if(sizes == null) {
            sizes = new TreeMap();
            sortedSizes.put(byte[].class, sizes);
         }

         // ceilingKey picks the smallest pooled byte[] size of at least 65536. If the pooled sizes
         // are 32768 and 131072, the key asks for 131072; if none is large enough, it asks for
         // exactly 65536.
         Integer size = (Integer)sizes.ceilingKey(65536);
         ArrayKey key;
         if(size != null) {
            ObjectPool keyPool = memoryCache.keyPool;
            int keySize = size;
            // A key is taken from the pool's queue and created only when the queue is empty.
            key = (ArrayKey)keyPool.queue.poll();
            if(key == null) {
               key = new ArrayKey(keyPool);
            }

            key.size = keySize;
            key.arrayClass = byte[].class;
         } else {
            ObjectPool keyPool = memoryCache.keyPool;
            key = (ArrayKey)keyPool.queue.poll();
            if(key == null) {
               key = new ArrayKey(keyPool);
            }

            key.size = 65536;
            key.arrayClass = byte[].class;
         }

         buffer = memoryCache.getForKey(key);
      }

      return (byte[])buffer;
   }

   public final void run() {
      // A task cancelled before it runs still cancels its dispatcher's request and clears its
      // fields, without loading anything.
      if(this.cancelled) {
         ActionDispatcher target = this.target;
         if(target != null) {
            ((PoolThumbnailRequest)target.target).cancel();
         }

         this.target = null;
         this.request = null;
         this.fetcher = null;
         this.imageBytes = null;
         this.targetWidth = 0;
         this.targetHeight = 0;
         this.bitmapConfig = null;
         this.pool = null;
         return;
      }

      Bitmap bitmap = this.loadBitmap();
      ActionDispatcher target = this.target;
      if(target != null) {
         // On success only the bitmap and the waiting flag are set, and nothing is posted. On
         // null, the request gets the same state 6 and code-0 UI post as RequestTask code 3.
         if(bitmap != null) {
            PoolThumbnailRequest request = (PoolThumbnailRequest)target.target;
            request.bitmap = bitmap;
            request.waiting = false;
         } else {
            PoolThumbnailRequest request = (PoolThumbnailRequest)target.target;
            request.waiting = false;
            request.state = 6;
            request.postToUi(new RequestTask(request, 0));
         }
      }

      this.target = null;
      this.request = null;
      this.fetcher = null;
      this.imageBytes = null;
      this.targetWidth = 0;
      this.targetHeight = 0;
      this.bitmapConfig = null;
      this.pool = null;
   }
}
