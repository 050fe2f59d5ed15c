/*
 * Wraps image decoding, resizing, cropping, white-border removal and JPEG encoding done by the
 * native library KTSShared, which is loaded when the class initializes. Static natives are called
 * directly, and instance natives are reached through a new instance on each call. The public
 * wrappers return null for recycled input, and for null input where they check for it.
 */
package br.com.telbetix.leitor_manga.image;

import android.graphics.Bitmap;

public class BitmapJniWrapper {

    /**
     * Reorders the arguments for the instance native, which takes the bytes first and the quality
     * second.
     */
    public static byte[] encodeJpegCrop(int quality, byte[] data) {
        return (new BitmapJniWrapper()).convertToJpegCrop(data, quality);
    }

    private native byte[] convertToJpegCrop(byte[] data, int quality);

    private static native Bitmap cropBitmap(Bitmap bitmap, int width, int height);

    public static native Bitmap decodeBitmap(byte[] data, Bitmap.Config config);

    public static native Bitmap decodeBitmapFile(String path, Bitmap.Config config);

    public static native Bitmap decodeResizeImageBytes(byte[] data, int width, int height, boolean crop, int flags);

    public static Bitmap removeWhiteBorders(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The instance holds no state; a null or recycled bitmap returns null before native code
        // is reached.
        return new BitmapJniWrapper().removeWhiteBordersImpl(bitmap);
    }

    private native Bitmap removeWhiteBordersImpl(Bitmap bitmap);

    private static native Bitmap resizeAndCropBitmap(Bitmap bitmap, int width, int height,
                                                     boolean rotate, boolean crop, boolean filter);

    public static Bitmap resizeAndCropSafe(Bitmap bitmap, int width, int height,
                                           boolean crop, boolean filter)  {
        Bitmap result;
        if (bitmap.isRecycled()) {
            return null;
        }
        try {
            // rotate is always passed as false, and an Exception from the native call becomes a
            // null result, as a recycled input does.
            result = resizeAndCropBitmap(bitmap, width, height, false, crop, filter);
        } catch (Exception exception) {
            return null;
        }
        return result;
    }

    public static Bitmap cropBitmapSafe(Bitmap bitmap, int width, int height) {
        if (bitmap != null && !bitmap.isRecycled()) {
            return cropBitmap(bitmap, width, height);
        }
        return null;
    }

    static {
        try {
            // UnsatisfiedLinkError is caught along with Exception, so the class still initializes
            // when the library is absent.
            System.loadLibrary("KTSShared");
        } catch (Exception | UnsatisfiedLinkError e) {
            // Ignored; native calls fail later if the library is unavailable.
        }
    }
}
