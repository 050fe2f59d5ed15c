/*
 * Settings holder for a ThumbnailLoader: source archive, request and thread limits, bitmap config,
 * target size and cache flag. Two factory methods fill it in, and build turns it into a loader.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.archive.BaseArchive;

public final class ThumbnailConfigBuilder {

   public BaseArchive source;
   public int maxRequests;
   public int maxThreads;
   public Bitmap.Config config;
   public int width;
   public int height;
   public boolean useCache;


   public static ThumbnailConfigBuilder defaults() {
      ThumbnailConfigBuilder builder = new ThumbnailConfigBuilder();
      builder.maxRequests = 1;
      builder.maxThreads = 1;
      builder.config = Bitmap.Config.RGB_565;
      builder.width = 0;
      builder.height = 0;
      builder.useCache = true;
      return builder;
   }

   /**
    * Uses the same defaults as defaults(): one request, one thread, RGB_565, size 0 by 0 and the
    * cache on, plus the given source.
    */
   public static ThumbnailConfigBuilder withSource(BaseArchive source) {
      ThumbnailConfigBuilder builder = new ThumbnailConfigBuilder();
      builder.maxRequests = 1;
      builder.maxThreads = 1;
      builder.config = Bitmap.Config.RGB_565;
      builder.width = 0;
      builder.height = 0;
      builder.useCache = true;
      builder.source = source;
      return builder;
   }

   public final ThumbnailLoader build() {
      // The loader gets a Handler on the main looper, so work posted through it runs on the UI
      // thread.
      return new ThumbnailLoader(this, new Handler(Looper.getMainLooper()));
   }
}
