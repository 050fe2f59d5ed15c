/*
 * Decodes one tile region of a RegionImageSource on a background thread and hands the bitmap back
 * on the main thread. doInBackground decodes with the requested sample size and a 32-bit or 16-bit
 * pixel format taken from the application preferences. It returns null for a missing or recycled
 * decoder or any exception. onPostExecute caches the bitmap under the tile key, recycling any
 * bitmap it replaces, and reports it through onTileDecoded. It skips both when the decoder is gone
 * or the tile was released during decoding.
 */
package app.reader.region;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.HashMap;

public final class RegionLoadTask extends AsyncTask<Void, Void, Bitmap> {

  @Override
  public Bitmap doInBackground(Void... args) {
    RegionImageSource owner = this.owner;
    try {
      BitmapRegionDecoder decoder = owner.decoder;
      if (decoder != null && !decoder.isRecycled()) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, a sixteenth of the pixels.
        options.inSampleSize = sampleSize;
        // ARGB_8888 uses four bytes per pixel, while RGB_565 uses two and has no alpha.
        options.inPreferredConfig = (KuroReaderApp.getInstance().prefs.is32BitsEnabled()) ?  Bitmap.Config.ARGB_8888 :  Bitmap.Config.RGB_565;

        return decoder.decodeRegion(region, options);

      }
    } catch (Exception e) {
    	e.printStackTrace();
    	KuroReaderApp.getInstance().broadcastLog("AdvancedImageRegionLoader -> LoadTask -> doInBackground() : "+e.getMessage());
    }
    return null;
  }

  @Override
  public void onPostExecute(Bitmap bitmap) {
    if (bitmap != null) {
      RegionImageSource owner = this.owner;
      BitmapRegionDecoder decoder = owner.decoder;
      HashMap<String, Bitmap> tileCache = owner.tileCache;
      
      if (decoder != null) {
        String tileKey = RegionImageSource.tileKey(tileIndex, sampleSize);
        // A pending key means releaseTile ran while this decode was in flight, so the result is
        // not cached or reported.
        if (!owner.pendingKeys.containsKey(tileKey)) {
          // Put the Bitmap in tileCache and set the view.
          if (tileCache.containsKey(tileKey)) {
            Bitmap t_bItmp = tileCache.get(tileKey);
            // A bitmap already cached under the same key is recycled before being replaced.
            t_bItmp.recycle();
          }
          tileCache.put(tileKey, bitmap);

          owner.onTileDecoded(bitmap, tileIndex, sampleSize);
        }
      }
    }
  }

  public final RegionImageSource owner;

  public final int tileIndex, sampleSize;

  public final Rect region;

  /** Creates new instance of this class. */
  public RegionLoadTask(RegionImageSource owner, int tileIndex, int sampleSize, Rect region) {
    this.owner = owner;
    this.tileIndex = tileIndex;
    this.sampleSize = sampleSize;
    this.region = region;
  }

}
