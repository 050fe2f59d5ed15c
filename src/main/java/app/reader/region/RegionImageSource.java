/*
 * Holds a BitmapRegionDecoder and two string-keyed maps for decoded tiles: tileCache maps a tile
 * key to its Bitmap, and pendingKeys marks tiles released before their decode finished.
 * requestTile serves a cached bitmap at once or starts a RegionLoadTask, which checks pendingKeys
 * before caching. releaseTile recycles a cached bitmap or records its key as pending. A null
 * decoder makes both methods do nothing.
 */
package app.reader.region;

import app.reader.DataHolder;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.util.HashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class RegionImageSource extends DataHolder {

	static {
		try {
			System.loadLibrary("KTSShared");
		}
		catch (Exception e) {}
	}

	public boolean released;

	public boolean loading;

	public RegionImageSource(BitmapRegionDecoder decoder) {
		super(8, false);
		this.decoder = decoder;
	}

	public BitmapRegionDecoder decoder;

	/** Image size. */
	public int imageWidth, imageHeight;

	public final HashMap pendingKeys = new HashMap();

	public final HashMap tileCache = new HashMap();

	public void requestTile(final int tileIndex, final int sampleSize, final Rect region) {
		final BitmapRegionDecoder decoder = this.decoder;
		if (decoder != null) {
			String tileKey = tileKey(tileIndex, sampleSize);
			// Clearing an earlier release mark lets the decode about to start be cached again.
			pendingKeys.remove(tileKey);
			HashMap tileCache = this.tileCache;
			if (tileCache.containsKey(tileKey)) {
				// A cache hit reports the bitmap before this method returns.
				onTileDecoded((Bitmap) tileCache.get(tileKey), tileIndex, sampleSize);
			} else {
				new RegionLoadTask(this, tileIndex, sampleSize, region).execute(new Void[0]);
			}
		}
	}

	/** Releases blocks. */
	public void releaseTile(int tileIndex, int sampleSize) {
		final BitmapRegionDecoder decoder = this.decoder;
		if (decoder != null) {
			String tileKey = tileKey(tileIndex, sampleSize);
			HashMap tileCache = this.tileCache;
			Bitmap bitmap = (Bitmap) tileCache.get(tileKey);
			if (bitmap != null) {
				tileCache.remove(tileKey);
				bitmap.recycle();
			} else {
				pendingKeys.put(tileKey, true);
			}
		}
	}

	public static String tileKey(int tileIndex, int sampleSize) {
		// Sample size 4 with tile 0 gives "4:0".
		return sampleSize + ":" + tileIndex;
	}

}
