package br.com.telbetix.leitor_manga.views.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import br.com.telbetix.leitor_manga.KuroReaderApp;

/**
 * Decodes a whole image with BitmapFactory, for images small enough not to need tiles.
 */
public final class SkiaImageDecoder {
    public SkiaImageDecoder() {
    }

    public Bitmap decode(Context context, Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = KuroReaderApp.getInstance().prefs.is32BitsEnabled() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap;
        try (InputStream stream = UriStreams.open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        }
        if (bitmap == null) {
            throw new RuntimeException("Skia image region decoder returned null bitmap - image format may not be supported");
        }
        return bitmap;
    }
}
