/*
 * Callback that receives a BitmapRegionDecoder and a completion signal.
 */
package app.decode;

import android.graphics.BitmapRegionDecoder;

public interface RegionDecodeListener {
    void onRegionDecoderReady(BitmapRegionDecoder rdecoder);
    void onComplete();
}
