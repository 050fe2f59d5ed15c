/*
 * Stand-in for the image part of the native library KTSShared (not available here): decoding, scaling,
 * cropping, white-border removal and JPEG re-encoding, done with Android's BitmapFactory and Bitmap.
 */
package stubs.ktsshared;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

final class NativeImages {
    private NativeImages() {}

    static Bitmap decode(byte[] data, Bitmap.Config config, int sampleSize) {
        if (data == null || data.length == 0) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
        o.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }

    /** The sample size that keeps the decoded image at least as large as width x height. */
    static int sampleFor(byte[] data, int width, int height) {
        if (width <= 0 || height <= 0) return 1;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, o);
        int s = 1;
        while (o.outWidth / (s * 2) >= width && o.outHeight / (s * 2) >= height) s *= 2;
        return s;
    }

    /**
     * Scales to width x height. With crop the image fills the box and the overflow is cut evenly on both
     * sides; without it the image fits inside the box, keeping its aspect. A side of 0 or less keeps the
     * source's size on that side's scale.
     */
    static Bitmap resize(Bitmap src, int width, int height, boolean crop, boolean filter) {
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        if (width <= 0 && height <= 0) return src;
        if (width <= 0) width = Math.max(1, Math.round(w * (height / (float) h)));
        if (height <= 0) height = Math.max(1, Math.round(h * (width / (float) w)));
        float scale = crop ? Math.max(width / (float) w, height / (float) h) : Math.min(width / (float) w, height / (float) h);
        int sw = Math.max(1, Math.round(w * scale)), sh = Math.max(1, Math.round(h * scale));
        Bitmap scaled = (sw == w && sh == h) ? src : Bitmap.createScaledBitmap(src, sw, sh, filter);
        if (!crop || (sw <= width && sh <= height)) return scaled;
        int x = Math.max(0, (sw - width) / 2), y = Math.max(0, (sh - height) / 2);
        return Bitmap.createBitmap(scaled, x, y, Math.min(width, sw), Math.min(height, sh));
    }

    /** Cuts the centre width x height out of the bitmap (no scaling). */
    static Bitmap centerCrop(Bitmap src, int width, int height) {
        int w = Math.min(width, src.getWidth()), h = Math.min(height, src.getHeight());
        if (w <= 0 || h <= 0) return src;
        return Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
    }

    /** Cuts away the rows and columns at the edges whose pixels are all near white. */
    static Bitmap removeWhiteBorders(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int top = 0, bottom = h - 1, left = 0, right = w - 1;
        while (top < bottom && rowWhite(px, w, top, left, right)) top++;
        while (bottom > top && rowWhite(px, w, bottom, left, right)) bottom--;
        while (left < right && colWhite(px, w, left, top, bottom)) left++;
        while (right > left && colWhite(px, w, right, top, bottom)) right--;
        if (top == 0 && left == 0 && bottom == h - 1 && right == w - 1) return src;
        return Bitmap.createBitmap(src, left, top, right - left + 1, bottom - top + 1);
    }

    private static boolean white(int c) {
        return ((c >> 16) & 0xff) > 240 && ((c >> 8) & 0xff) > 240 && (c & 0xff) > 240;
    }

    private static boolean rowWhite(int[] px, int w, int y, int x0, int x1) {
        for (int x = x0; x <= x1; x++) if (!white(px[y * w + x])) return false;
        return true;
    }

    private static boolean colWhite(int[] px, int w, int x, int y0, int y1) {
        for (int y = y0; y <= y1; y++) if (!white(px[y * w + x])) return false;
        return true;
    }

    static byte[] jpeg(Bitmap b, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap opaque = b;
        if (b.hasAlpha()) {
            opaque = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(opaque);
            c.drawColor(0xFFFFFFFF);
            c.drawBitmap(b, null, new Rect(0, 0, b.getWidth(), b.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        opaque.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    static boolean isPng(byte[] d) {
        return d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G';
    }
}
