package app.reader.region;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One tile of a TiledDrawable: the image region it covers and the sample size it is decoded at.
 * state is 0 (not requested), 1 (loading) or 2 (bitmap loaded).
 */
public final class TileEntry {
    public final int sampleSize;
    public final Rect region;
    public int state;
    public Bitmap bitmap;

    public TileEntry(int sampleSize, Rect region) {
        this.sampleSize = sampleSize;
        this.region = region;
    }
}
