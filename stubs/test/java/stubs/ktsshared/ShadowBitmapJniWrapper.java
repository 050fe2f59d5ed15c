/*
 * Stand-in for the native library KTSShared (not available here): the native methods of the app's
 * br.com.telbetix.leitor_manga.image.BitmapJniWrapper, as a Robolectric shadow registered in
 * robolectric.properties. Decoding and scaling go through Android's BitmapFactory and Bitmap.
 */
package stubs.ktsshared;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "br.com.telbetix.leitor_manga.image.BitmapJniWrapper", isInAndroidSdk = false)
public class ShadowBitmapJniWrapper {

    /**
     * Re-encodes page data as JPEG for the region decoder. Flag 2 cuts the white borders away; flag 4
     * leaves PNG data as it is (unless it is cropped).
     */
    @Implementation
    protected byte[] convertToJpegCrop(byte[] data, int flags) {
        if (data == null || data.length == 0) return null;
        boolean crop = (flags & 2) != 0;
        if (!crop && (flags & 4) != 0 && NativeImages.isPng(data)) return data;
        Bitmap b = NativeImages.decode(data, Bitmap.Config.ARGB_8888, 1);
        if (b == null) return null;
        if (crop) b = NativeImages.removeWhiteBorders(b);
        return NativeImages.jpeg(b, 95);
    }

    @Implementation
    protected static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        return NativeImages.centerCrop(bitmap, width, height);
    }

    @Implementation
    protected static Bitmap decodeBitmap(byte[] data, Bitmap.Config config) {
        return NativeImages.decode(data, config, 1);
    }

    @Implementation
    protected static Bitmap decodeBitmapFile(String path, Bitmap.Config config) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, o);
    }

    /** flags is the sample size to decode with (0 or 1: none); the result is then scaled to the box. */
    @Implementation
    protected static Bitmap decodeResizeImageBytes(byte[] data, int width, int height, boolean crop, int flags) {
        int sample = flags > 1 ? flags : NativeImages.sampleFor(data, width, height);
        Bitmap b = NativeImages.decode(data, Bitmap.Config.ARGB_8888, sample);
        return NativeImages.resize(b, width, height, crop, true);
    }

    @Implementation
    protected Bitmap removeWhiteBordersImpl(Bitmap bitmap) {
        return NativeImages.removeWhiteBorders(bitmap);
    }

    @Implementation
    protected static Bitmap resizeAndCropBitmap(Bitmap bitmap, int width, int height, boolean rotate, boolean crop, boolean filter) {
        return NativeImages.resize(bitmap, width, height, crop, filter);
    }
}
