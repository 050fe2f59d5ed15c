package app.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes rectangles of one large image for the tiled image view (app.viewer.TileImageView).
 */
public interface TileDecoder {
    /** Opens the image and returns its full size in pixels. */
    Point init(Context context, Uri uri) throws Exception;

    /** Decodes fileRect of the image at the given power-of-two sample size. */
    Bitmap decodeRegion(int sampleSize, Rect fileRect);

    boolean isReady();

    void recycle();
}
