/*
 * Callback that receives a decoded Bitmap and a completion signal.
 */
package app.decode;

import android.graphics.Bitmap;

public interface BitmapDecodeListener {
    void onBitmapReady(Bitmap bitmap);
    void onComplete();
}
