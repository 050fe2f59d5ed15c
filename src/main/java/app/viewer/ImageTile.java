/*
 * Mutable record for one image tile: screen, source and clip rectangles, sample size, bitmap,
 * flags.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class ImageTile {
    public Rect screenRect;
    public Rect sourceRect;
    public int sampleSize;
    public boolean loading;
    public boolean visible;
    public Bitmap bitmap;
    public Rect clipRect;
}
