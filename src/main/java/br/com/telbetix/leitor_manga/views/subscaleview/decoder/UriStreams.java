package br.com.telbetix.leitor_manga.views.subscaleview.decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the image a decoder is given: "file:///android_asset/..." from the assets, "file://" and
 * plain paths from the file system, anything else (content://, android.resource://) through the
 * content resolver.
 */
final class UriStreams {
    static final String ASSET_PREFIX = "file:///android_asset/";

    private UriStreams() {
    }

    static InputStream open(Context context, Uri uri) throws IOException {
        String text = uri.toString();
        if (text.startsWith(ASSET_PREFIX)) {
            return context.getAssets().open(text.substring(ASSET_PREFIX.length()));
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Content resolver returned null stream. Unable to initialise with uri.");
        }
        return stream;
    }

    /** The file's length in bytes, or Long.MAX_VALUE when it cannot be told. */
    static long length(Context context, Uri uri) {
        try {
            String text = uri.toString();
            if (text.startsWith(ASSET_PREFIX)) {
                android.content.res.AssetFileDescriptor assetDescriptor = context.getAssets().openFd(text.substring(ASSET_PREFIX.length()));
                long assetLength = assetDescriptor.getLength();
                assetDescriptor.close();
                return assetLength;
            }
            if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return new java.io.File(uri.getPath()).length();
            }
            android.content.res.AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (descriptor != null) {
                long length = descriptor.getLength();
                descriptor.close();
                return length < 0 ? Long.MAX_VALUE : length;
            }
        } catch (Exception ignored) {
        }
        return Long.MAX_VALUE;
    }
}
