package app.jobs;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import app.cover.ImageSize;
import app.reader.ImageSettings;

import br.com.telbetix.leitor_manga.KuroReaderApp;

/**
 * Background jobs. Kind 3 (re)loads the thumbnail settings of ImageSettings from the preferences
 * (at start and after any preference change): the size from "thumb_resolution" ("0" to "3",
 * LARGE otherwise), the colour depth from "thumb_color_depth" (0 16-bit, 1 32-bit, 2 hardware;
 * 2 by default from Android 9, 0 before), the cache file format from "thumb_format" (1 JPEG, 2
 * PNG) and the JPEG quality from "thumb_quality" (90). sampleSize and useCache keep their
 * defaults.
 */
public final class JobRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public JobRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (this.kind != 3) return;
        ImageSettings settings = (ImageSettings) this.target;
        SharedPreferences prefs = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
        String resolution = prefs.getString("thumb_resolution", "3");
        ImageSize size = ImageSize.LARGE;
        if ("0".equals(resolution)) size = ImageSize.THUMBNAIL;
        else if ("1".equals(resolution)) size = ImageSize.SMALL;
        else if ("2".equals(resolution)) size = ImageSize.MEDIUM;
        int depth = prefs.getInt("thumb_color_depth", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 2 : 0);
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (depth == 1) config = Bitmap.Config.ARGB_8888;
        else if (depth == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) config = Bitmap.Config.HARDWARE;
        String format = prefs.getString("thumb_format", "1");
        int quality = prefs.getInt("thumb_quality", 90);
        synchronized (settings) {
            settings.mode = size;
            settings.bitmapConfig = config;
            settings.pageWidth = "2".equals(format) ? 2 : 1;
            settings.quality = quality;
        }
    }
}
