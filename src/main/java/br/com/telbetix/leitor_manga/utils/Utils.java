/*
 * Static helpers for a comic reader: file-name and path string handling, cache and cover file
 * locations, screen orientation and display size, blurred cover bitmaps, localized size and title
 * text, and decryption of hex strings with a stored AES key. Most helpers reach the application
 * singleton for its context, resources and SharedPreferences, so they need that singleton to be
 * created first. The one shared mutable state in the class is the cached manufacturer check in
 * xiaomiLegacyState, which orientation and metrics helpers read to choose between the
 * WindowMetrics API and the older Display API. The decryption key is generated on first use and
 * reused from preferences afterwards, so decryptString can only read data made with that stored
 * key.
 */
package br.com.telbetix.leitor_manga.utils;

import app.reader.ActivityResults;
import app.reader.ReaderUtils;
import app.reader.StorageInfo;
import app.reader.TaggedAnimatorListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.files.ComicFiles;
import app.folder.FileHeader;

import app.library3.FileNameParser;

public final class Utils {
    /**
     * Lowercase extension lists without dots, compared against values such as the ones
     * getFileExtension returns.
     */
    public static final String[] compressedArchiveExtensions = new String[]{"zip", "rar", "tar", "7z"};
    public static final String[] comicArchiveExtensions = new String[]{"cbz", "cbr", "cbt", "cb7"};
    public static final String[] imageExtensions = new String[]{"jpg", "jpeg", "png", "webp", "bmp", "gif", "jxl"};
    /**
     * The Q list adds heif and heic, and the later S list also adds avif;
     * getSupportedImageExtensions picks one of the three by the running SDK.
     */
    public static final String[] imageExtensions29 = new String[]{"jpg", "jpeg", "png", "webp", "bmp", "gif", "heif", "heic", "jxl"};
    public static final String[] imageExtensions31 = new String[]{"jpg", "jpeg", "png", "webp", "bmp", "gif", "heif", "heic", "avif", "jxl"};

    /**
     * Checks the newest level first, so a device on S or later gets the longest list and one below
     * Q gets the base list.
     */
    public static String[] getSupportedImageExtensions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) return imageExtensions31;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) return imageExtensions29;
        return imageExtensions;
    }

    public static String getMimeType(String file) {
        if (file == null) return "*/*";
        if (file.endsWith("jpg") || file.endsWith("jpeg")) return "image/jpeg";
        if (file.endsWith("png")) return "image/png";
        if (file.endsWith("webp")) return "image/webp";
        if (file.endsWith("gif")) return "image/gif";
        if (file.endsWith("bmp")) return "image/bmp";
        return "*/*";
    }

    /**
     * Size of the BufferedInputStream's internal buffer in zipFiles, kept apart from that method's
     * own read buffer.
     */
    private static final int COPY_BUFFER_SIZE = 4096;

    /**
     * Writes every existing input file as a flat entry named only by its file name, so directories
     * are lost and two inputs with the same name make putNextEntry throw a ZipException. Closing
     * the streams in try-with-resources writes the archive's central directory; an IOException
     * leaves a partial target file.
     */
    public static void zipFiles(File target, File... files) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(target);
             ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream))) {

            byte[] buffer = new byte[4096];

            for (File file : files) {
                // Missing inputs are skipped silently, so the archive may hold fewer entries than
                // were passed.
                if (!file.exists()) continue;
                String copyFileName = file.getName();

                zipOutputStream.putNextEntry(new ZipEntry(copyFileName));

                try(FileInputStream inputStream = new FileInputStream(file);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, COPY_BUFFER_SIZE)) {

                    int read;
                    while ((read = bufferedInputStream.read(buffer)) != -1) {
                        zipOutputStream.write(buffer, 0, read);
                    }
                }
                // Each entry must be closed before the next putNextEntry; the explicit flushes
                // below run before try-with-resources closes both streams.
                zipOutputStream.closeEntry();
            }
            zipOutputStream.flush();
            fileOutputStream.flush();
        }
    }


    /**
     * Returns the text after the last dot, in lowercase with Locale.ROOT, or an empty string for
     * null, a name shorter than two characters, or a name with no dot. Example: "Vol.01.CBZ" gives
     * "cbz".
     */
    public static String getFileExtension(String file) {
        if (file != null && file.length() >= 2) {
            // Dropping a leading dot first makes a hidden name such as ".nomedia" count as having
            // no extension, so it returns "".
            if (file.charAt(0) == '.') file = file.substring(1);
            int filePointPosition = file.lastIndexOf('.');
            if (filePointPosition == -1) return "";
            else return file.substring(filePointPosition + 1).toLowerCase(Locale.ROOT);
        } else return "";
    }

    /**
     * Returns 1 (portrait) when the window is not wider than it is tall, including a square
     * window, and 2 (landscape) otherwise. A null activity is replaced by the current activity
     * from ActivityResults.
     */
    public static int getScreenOrientation(Activity context) {
        if (context == null) {
            context = ActivityResults.getInstance().getCurrentActivity();
        }
        int width, height;
        try {
            WindowManager wm = context.getWindowManager();
            Point size = new Point();
            // WindowMetrics gives the current window bounds on R and later; the older Display path
            // is kept for devices that isLegacyXiaomi flags and for older SDKs.
            if (!isLegacyXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowMetrics metrics = wm.getCurrentWindowMetrics();
                size.x = metrics.getBounds().width();
                size.y = metrics.getBounds().height();
            } else {
                Display display = wm.getDefaultDisplay();
                display.getSize(size);
            }
            width = size.x;
            height = size.y;
        } catch (Exception e) {
            Configuration configuration = context.getResources().getConfiguration();
            return configuration.orientation;
        }
        if (width <= height) return 1;// Configuration.ORIENTATION_PORTRAIT
        else return 2;// Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Scales a speed by powers of 1024 and adds the unit from the speeds_count string array.
     * Example: 1536 gives log10(1536)/log10(1024) ≈ 1.06, so idx is 1 and the text is "1.5 "
     * followed by the second unit.
     */
    public static String formatSpeed(double speed) {
        final Resources res = KuroReaderApp.getInstance().getApplicationContext().getResources();
        String[] sizes = res.getStringArray(R.array.speeds_count);
        DecimalFormat dec = new DecimalFormat("#,##0.#");
        int idx = (int) (Math.log10(speed) / Math.log10(1024));
        // Values up to 1024, including 0 where the logarithm is not finite, are forced onto the
        // first unit, so 1024 prints as "1,024".
        if (speed <= 1024) idx = 0;
        return dec.format(speed / Math.pow(1024, idx)) + " " + sizes[idx];
    }

    /**
     * Reads the stream line by line and ends every line, the last one too, with the platform line
     * separator. Returns null only for a null stream; on a read error it logs, closes the stream
     * and returns whatever text was read so far.
     */
    public static String getStringFromStream(InputStream stream) {
        if (stream == null) return null;
        StringBuilder textBuilder = new StringBuilder();
        try {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = bReader.readLine()) != null) {
                textBuilder.append(line).append(System.lineSeparator());
            }
            // The caller's stream is closed here on success, so it cannot be reused after this
            // call.
            stream.close();
            bReader.close();
            return textBuilder.toString();
        } catch (Exception e) {
            KuroReaderApp.getInstance().broadcastLog("Utils -> static::getStringFromStream() : " + e.getMessage());
            ComicFiles.closeQuietly(stream);
            return textBuilder.toString();
        }
    }


    /**
     * Placed under the app cache root, so it follows whichever cache directory getCacheRootDir
     * chose.
     */
    public static String getTempComicDir() {
        return Utils.getCacheRootDir().concat("/tmp_comic/");
    }

    /**
     * The layout comes from the "volume_name_format" preference, which is read on every call;
     * "short" and any unknown value both use the short resource format.
     */
    public static String formatVolumeName(final String volume) {
        final Resources res = KuroReaderApp.getInstance().getApplicationContext().getResources();
        final String format = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("volume_name_format", "short");
        switch (format) {
            case "long":
                return String.format(res.getString(R.string.comic_format_volume_long), volume);
            case "short2":
                return String.format(res.getString(R.string.comic_format_volume_short2), volume);
            case "short":
            default:
                return String.format(res.getString(R.string.comic_format_volume_short), volume);
        }
    }

    /**
     * Picks the offline cache directory from the "cache_location" preference: 1 is a removable
     * secondary external cache, 2 a folder on shared external storage, 3 a custom path, and
     * anything else the app cache root. Each choice falls back to the app cache root when it
     * cannot be resolved.
     */
    public static String getOfflineCacheDir() {
        final SharedPreferences prefs = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
        final int cacheLocation = prefs.getInt("cache_location", 0);
        final String internalCache = Utils.getCacheRootDir().concat("/offline_file_cache/");
        if (cacheLocation == 1) {
            final File[] externalCache = KuroReaderApp.getInstance().getApplicationContext().getExternalCacheDirs();
            // With zero or one external cache directory there is no secondary volume to use, so
            // the app cache root is returned.
            if (externalCache == null || externalCache.length <= 1) return internalCache;

            // Index 0 is skipped as the primary external cache; the first later entry whose volume
            // is reported removable wins, and if none qualifies the code falls through to the app
            // cache root.
            for (int i = 0; i < externalCache.length; i++) {
                if (i == 0 || externalCache[i] == null) continue;
                final StorageInfo info = ReaderUtils.findVolumeForPath(KuroReaderApp.getInstance().getApplicationContext(), externalCache[i].getAbsolutePath());
                if (info != null && info.removable) return externalCache[i].getAbsolutePath().concat("/offline_file_cache/");
            }
        } else if (cacheLocation == 2) {
            // Unlike the other choices, this path lies outside the app-specific directories, on
            // shared external storage.
            return Environment.getExternalStorageDirectory().getAbsolutePath().concat("/Kuro Reader").concat("/cache/offline_file_cache/");
        } else if (cacheLocation == 3) {
            // The custom setting is stored in a form that FileHeader.parse reads, and its path is
            // returned as stored, without the "/offline_file_cache/" suffix added for the other
            // choices.
            String pref = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("cache_location_custom", null);
            if (pref != null) {
                FileHeader fh = FileHeader.parse(pref);
                if (fh.path != null) return fh.path;
            }
        }
        return internalCache;
    }

    /**
     * Lists every candidate offline cache location whether or not it is the selected one, in a
     * fixed order: the app cache root, at most one removable secondary cache, the shared storage
     * folder and, only when the setting is 3 and resolvable, the custom path.
     */
    public static ArrayList<String> getOfflineCacheDirs() {
        final SharedPreferences prefs = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
        final int cacheLocation = prefs.getInt("cache_location", 0);
        final ArrayList<String> caches = new ArrayList<>();
        caches.add(Utils.getCacheRootDir().concat("/offline_file_cache/"));
        final File[] externalCache = KuroReaderApp.getInstance().getApplicationContext().getExternalCacheDirs();
        if (externalCache != null && externalCache.length > 1) {
            for (int i = 0; i < externalCache.length; i++) {
                if (i == 0 || externalCache[i] == null) continue;
                final StorageInfo info = ReaderUtils.findVolumeForPath(KuroReaderApp.getInstance().getApplicationContext(), externalCache[i].getAbsolutePath());
                if (info != null && info.removable) {
                    caches.add(externalCache[i].getAbsolutePath().concat("/offline_file_cache/"));
                    // The loop stops after the first removable volume, so at most one secondary
                    // cache is added.
                    break;
                }
            }
        }
        caches.add(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/Kuro Reader").concat("/cache/offline_file_cache/"));

        if (cacheLocation == 3) {
            String pref = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("cache_location_custom", null);
            if (pref != null) {
                FileHeader fh = FileHeader.parse(pref);
                if (fh.path != null) caches.add(fh.path);
            }
        }
        return caches;
    }

    /**
     * Returns the name without the text after its last dot, and also drops a leading dot. Example:
     * "ch.01.cbz" gives "ch.01" and ".nomedia" gives "nomedia". Null or a name shorter than two
     * characters gives "".
     */
    public static String removeExtension(String file) {
        if (file != null && file.length() >= 2) {
            if (file.charAt(0) == '.') file = file.substring(1);
            int filePointPosition = file.lastIndexOf('.');
            if (filePointPosition == -1) return file;
            else return file.substring(0, filePointPosition);
        } else return "";
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits, used as file names by the cover and thumb helpers.
     */
    public static String MD5(String md5) {
        try {
            byte[] bytes = md5.getBytes();
            java.security.MessageDigest md = MessageDigest.getInstance("MD5");
            bytes = md.digest(bytes);
            StringBuffer hexString = new StringBuffer();
            // OR-ing with 0x100 forces three hex digits, and taking characters 1 to 3 keeps the
            // last two, so byte 0x0a becomes "10a" and then "0a", keeping a leading zero.
            for (byte aByte : bytes)
                hexString.append(Integer.toHexString((aByte & 0xff) | 0x100).substring(1, 3));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the input itself becomes the name, with slashes turned into dots so it
            // stays a single path segment.
            return md5.replace("/", ".");
        }
    }

    /**
     * Drops one trailing separator and cuts at the last one remaining. Example: "/a/b/" gives
     * "/a", "/a" gives "/", and "ab" gives null because it has no separator.
     */
    public static String getParentPath(String path) {
        final char mFileSeparatorChar = File.separatorChar;
        if (path == null || path.length() < 2) return null;
        if (path.charAt(path.length() - 1) == mFileSeparatorChar) {
            path = path.substring(0, path.length() - 1);
        }
        int pos = path.lastIndexOf(mFileSeparatorChar);
        if (pos == -1) return null;
        else if (pos == 0) return Character.toString(mFileSeparatorChar);
        else return path.substring(0, pos);
    }

    /**
     * Covers go under the persistent files directory, named by the MD5 of the comic path, so the
     * same path always maps to the same file. The directory is created when missing and the mkdirs
     * result is ignored.
     */
    public static File getCoverFile(String comicFile) {
        final File root = new File(KuroReaderApp.getInstance().getFilesDir().getAbsolutePath().concat("/cover/"));
        if (!root.exists()) root.mkdirs();
        return new File(KuroReaderApp.getInstance().getFilesDir().getAbsolutePath().concat("/cover/"), MD5(comicFile));
    }

    /**
     * Same MD5 naming as getCoverFile, but under the cache root, where the system may clear it.
     */
    public static File getCachedCoverFile(String comicFile) {
        final File root = new File(Utils.getCacheRootDir() + "/cover/");
        if (!root.exists()) root.mkdirs();
        return new File(Utils.getCacheRootDir() + "/cover/", MD5(comicFile));
    }

    public static File getThumbFile(String comicFile) {
        final File root = new File(Utils.getCacheRootDir() + "/thumb/");
        if (!root.exists()) root.mkdirs();
        return new File(Utils.getCacheRootDir() + "/thumb/", MD5(comicFile));
    }

    /**
     * Named by the index alone, so two callers using the same index share one file.
     */
    public static File getTempThumbFile(int index) {
        final File root = new File(Utils.getCacheRootDir() + "/tmp/thumb/");
        if (!root.exists()) root.mkdirs();
        return new File(Utils.getCacheRootDir() + "/tmp/thumb/", String.valueOf(index));
    }

    /**
     * Prefers the app's external cache directory and falls back to the internal cache directory
     * when it is null or its path reads "null".
     */
    public static String getCacheRootDir() {
        final File cache = KuroReaderApp.getInstance().getExternalCacheDir();
        if (cache != null && !cache.getAbsolutePath().equals("null")) {
            return cache.getAbsolutePath();
        } else {
            return KuroReaderApp.getInstance().getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Reports true only when an activity can be found and getScreenOrientation measures it as
     * landscape; any exception, or no activity at all, gives false.
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            try {
                Activity activity = ActivityResults.getInstance().getCurrentActivity();
                if (activity != null && getScreenOrientation(activity) == 2) return true;
            } catch (Exception ignored) {
            }
            return false;
        }
        try {
            Activity activity;
            // A context that wraps no Activity, such as the application context, falls back to the
            // current activity from ActivityResults.
            if ((activity = Utils.unwrapActivity(context)) == null) {
                activity = ActivityResults.getInstance().getCurrentActivity();
            }
            if (activity != null && getScreenOrientation(activity) == 2) return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Cache for isLegacyXiaomi: -1 is not yet computed, 0 is legacy and 1 is not. Being public,
     * setting it back to -1 forces a fresh check.
     */
    public static int xiaomiLegacyState = -1;

    /**
     * Legacy means the manufacturer string matches the name in the check, ignoring case, and the
     * SDK is below VANILLA_ICE_CREAM. The answer is computed once and then served from
     * xiaomiLegacyState.
     */
    public static boolean isLegacyXiaomi() {
        if (xiaomiLegacyState == -1) {
            if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                xiaomiLegacyState = 1;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                xiaomiLegacyState = 0;
                return true;
            } else {
                xiaomiLegacyState = 1;
            }
        }
        return xiaomiLegacyState == 0;
    }

    /**
     * True when the size bucket is LARGE or smaller and the smallest width is at least 600dp, so a
     * NORMAL-sized layout with a 600dp smallest width also counts.
     */
    public static boolean isTabletResources(final Resources res) {
        if (res == null) return false;
        try {
            Configuration configuration = res.getConfiguration();
            if (((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_LARGE) && (configuration.smallestScreenWidthDp >= 600))
                return true;
        } catch (Exception e) {
            //Ignore error
        }
        return false;
    }

    /**
     * True for an XLARGE size bucket or whatever isTabletResources accepts; a null context or null
     * resources gives false.
     */
    public static boolean isLargeScreen(final Context context) {
        if (context == null) return false;
        Resources res = context.getResources();
        if (res == null) return false;
        try {
            Configuration configuration = res.getConfiguration();
            return ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) || Utils.isTabletResources(res);
        } catch (Exception e) {
            //Ignore error
        }
        return false;
    }

    /**
     * Reads the secure setting "navigation_mode" with a default of 0, and returns true only when
     * it holds exactly 2.
     */
    public static boolean isGestureNavigation(FragmentActivity context) {
        return context != null && Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    /**
     * Fills the width and height from the activity's window and returns null when no Activity can
     * be unwrapped from the context. The second, fresh DisplayMetrics path runs only when the
     * first path throws.
     */
    public static DisplayMetrics getDisplayMetricsFromWindow(final Context context) {
        if (context == null) return null;
        try {
            final Activity activity = Utils.unwrapActivity(context);
            if (activity != null) {
                final WindowManager wm = activity.getWindowManager();
                // The object returned by getResources() is written in place rather than copied, so
                // the returned metrics and that object are the same instance.
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                if (!Utils.isLegacyXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final WindowMetrics wMetrics = wm.getCurrentWindowMetrics();
                    metrics.widthPixels = wMetrics.getBounds().width();
                    metrics.heightPixels = wMetrics.getBounds().height();
                } else {
                    final Display display = wm.getDefaultDisplay();
                    metrics.widthPixels = display.getWidth();
                    metrics.heightPixels = display.getHeight();
                }
                return metrics;
            }
        } catch (Exception e) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                return metrics;
            } catch (Exception e2) {
                return null;
            }
        }
        return null;
    }

    /**
     * Joins with exactly one slash when the path has at most one trailing slash and the file at
     * most one leading slash, as in ("/a", "/b") → "/a/b". Both strings must be non-empty, or the
     * charAt calls throw.
     */
    public static String joinPath(String path, String file) {
        if (!(path.charAt(path.length() - 1) == '/')) {
            path += "/";
        }
        if (file.charAt(0) == '/') file = file.substring(1);
        return path.concat(file);
    }

    /**
     * The result is truncated, not rounded: at density 2.75, 10dp gives 27.5 and then 27.
     */
    public static int dpToPixels(int dp) {
        return (int) (getDensity(KuroReaderApp.getInstance().getApplicationContext()) * dp);
    }

    public static int dpToPixelsFor(final Context context, int dp) {
        return (int) (getDensity(context) * dp);
    }

    /**
     * Returns 1.0 when the context is null or its resources throw, so dp conversions then return
     * the dp value unchanged.
     */
    public static float getDensity(final Context context) {
        try {
            return context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * Measures the window through the dialog's context: landscape only when the width is strictly
     * greater than the height, and portrait otherwise, including when the WindowManager is null. A
     * null dialog or any exception defers to getScreenOrientation(null), which uses the current
     * activity.
     */
    public static int getDialogOrientation(final Dialog dialog) {
        if (dialog == null) return getScreenOrientation(null);
        try {
            WindowManager wm = (WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Point size = new Point();
                if (!isLegacyXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final WindowMetrics metrics = wm.getCurrentWindowMetrics();
                    size.x = metrics.getBounds().width();
                    size.y = metrics.getBounds().height();
                } else {
                    Display d = wm.getDefaultDisplay();
                    d.getSize(size);
                }
                if (size.x > size.y) {
                    // landscape
                    return Configuration.ORIENTATION_LANDSCAPE;
                }
            }
            // portrait
            return Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception e) {
            return getScreenOrientation(null);
        }
    }

    /**
     * A null from getDisplayMetricsFromWindow, for example when no Activity is found, is returned
     * as is; the fresh-metrics fallback runs only when that call throws.
     */
    public static DisplayMetrics getDisplayMetricsSafe(final Context context) {
        if (context == null) return null;
        try {
            return getDisplayMetricsFromWindow(context);
        } catch (Exception e) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                return metrics;
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /** The path with its last occurrence of oldName replaced by newName; unchanged when oldName is absent. */
    public static String replaceLastName(String path, String oldName, String newName) {
        // Example: replaceLastName("/a/b/a", "a", "c") gives "/a/b/c", since only the match at the
        // highest index is replaced.
        int index = path.lastIndexOf(oldName);
        if (index < 0) {
            return path;
        }
        return path.substring(0, index) + newName + path.substring(index + oldName.length());
    }

    /**
     * Joins with a slash and then collapses every run of slashes into one. Example: ("/a/", "/b")
     * gives "/a///b" and then "/a/b"; an empty left side becomes root, so ("", "x") gives "/x".
     */
    public static String combinePath(String l, String r) {
        if (l.isEmpty()) l = "/";
        if (r.isEmpty()) return l;
        return Pattern.compile("/{2,}").matcher(l + "/" + r).replaceAll("/");
    }


    /**
     * Center-crops the source to a 533:800 ratio, blurs it with a radius that grows with the
     * cropped height, and bicubic-resizes it to 533x800 in the source's config. A source already
     * within 533x800 on both sides comes back unchanged and unblurred.
     */
    public static Bitmap createBlurredCover(Bitmap source) {
        // The RenderScript context is created before any checks and destroyed on every return path
        // below.
        final RenderScript rs = RenderScript.create(KuroReaderApp.getInstance().getApplicationContext());
        final Bitmap.Config config = source.getConfig();
        final int width = source.getWidth();
        final int height = source.getHeight();
        if (width <= 533 && height <= 800) {
            rs.destroy();
            return source;
        }
        // Example crops with desired = 0.66625: a 1000x1000 source is wider, so h = 1000, w = 666
        // and start_x = 167; an 800x2000 source is taller, so w = 800, h = 1200 and start_y = 400.
        final float desired = 533 / ((float) 800), source2 = width / ((float) height);
        Bitmap cropped = null;
        try {
            int start_x = 0, start_y = 0, w = 0, h = 0;
            if (source2 == desired) {
                start_x = start_y = w = h = 0; // no crop
            } else if (source2 >= desired) { // crop the x axis
                h = height;
                w = (int) (h * desired);
                start_x = (width - w) / 2;
                start_y = 0;
            } else {
                w = width;
                h = (int) (w / desired);
                start_x = 0;
                start_y = (height - h) / 2;
            }
            // The equal-ratio case leaves w and h at 0 and keeps the original bitmap instead of
            // copying it.
            if (w == 0 || h == 0) {
                cropped = source;
            } else {
                cropped = Bitmap.createBitmap(source, start_x, start_y, w, h, null, false);
                // The original is recycled only after a crop was made, so the source must not be
                // used by the caller afterwards.
                source.recycle();
            }
        } catch (Exception e) {
            //Do nothing
        }
        // If createBitmap throws, the catch above leaves cropped null and the original source is
        // used; it was not recycled on that path.
        if (cropped == null) cropped = source; // fall back to the uncropped image
        float target = (cropped.getHeight() / ((float) 800));
        // Radius examples: a 2400-high crop gives target 3 and eq ≈ 0.887; an 800-high crop gives
        // eq ≈ -0.70, which the clamp lifts to 0.0001. The clamp keeps the value above 0 and at
        // most 25, the range ScriptIntrinsicBlur accepts.
        float eq = target / 3.1415927f * 2.5f - 1.5f;
        float radius = Math.min(25, Math.max(0.0001f, eq));
        // RGBA_F16 bitmaps skip RenderScript and are only scaled to 533x800 with filtering,
        // without any blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.RGBA_F16) {
            rs.destroy();
            return Bitmap.createScaledBitmap(cropped, 533, 800, true);
        }
        rs.setPriority(RenderScript.Priority.NORMAL);
        // The blur runs at full cropped resolution first and the downscale follows, so the radius
        // acts on the larger image.
        final Allocation overlayAlloc = Allocation.createFromBitmap(rs, cropped);
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        final Allocation finalOut = Allocation.createTyped(rs, overlayAlloc.getType());
        blur.setRadius(radius);
        blur.setInput(overlayAlloc);
        blur.forEach(finalOut);
        overlayAlloc.destroy();
        blur.destroy();

        // The output bitmap takes the original source's config, so copyTo needs the allocation
        // element to match that config.
        final Bitmap blurredBMP = Bitmap.createBitmap(533, 800, config);
        Type outType = Type.createXY(rs, finalOut.getElement(), 533, 800);
        final Allocation smallDownOut = Allocation.createTyped(rs, outType);
        final ScriptIntrinsicResize scaler = ScriptIntrinsicResize.create(rs);
        scaler.setInput(finalOut);
        scaler.forEach_bicubic(smallDownOut);
        smallDownOut.copyTo(blurredBMP);

        outType.destroy();
        finalOut.destroy();
        smallDownOut.destroy();
        scaler.destroy();
        // Every RenderScript object is destroyed before the context itself, and the intermediate
        // cropped bitmap is recycled once its pixels have been copied out.
        cropped.recycle();
        rs.destroy();

        return blurredBMP;
    }

    /**
     * Scales the source to the given height, keeping its aspect ratio, and blurs it. The caller's
     * RenderScript is destroyed on every return, so it cannot be reused. The source is recycled unless
     * it is returned unchanged, either because it is shorter than the target height or because it
     * is RGBA_F16.
     */
    public static Bitmap createBlurredThumbnail(final RenderScript rs, Bitmap source, final int height) {
        final Bitmap.Config config = source.getConfig();
        final int width = source.getWidth();
        final int srcHeight = source.getHeight();

        if (srcHeight < height) {
            rs.destroy();
            return source;
        }

        // Keeps the aspect ratio: a 1200x1800 source with height 300 gives 1200/1800 × 300 = 200
        // pixels wide.
        final int desiredWidth = (int) (width / ((float) srcHeight) * height);

        float target = (srcHeight / ((float) height));
        float eq = target / 3.1415927f * 2.5f - 1.5f;
        // Same formula as the cover: srcHeight 1800 over 300 gives target 6 and eq ≈ 3.27, which
        // is within the 0.0001 to 25 clamp.
        float radius = Math.min(25, Math.max(0.0001f, eq));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.RGBA_F16) {
            rs.destroy();
            return Bitmap.createScaledBitmap(source, desiredWidth, height, true);
        }
        System.currentTimeMillis();
        rs.setPriority(RenderScript.Priority.NORMAL);
        final Allocation overlayAlloc = Allocation.createFromBitmap(rs, source);
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        final Allocation finalOut = Allocation.createTyped(rs, overlayAlloc.getType());
        blur.setRadius(radius);
        blur.setInput(overlayAlloc);
        blur.forEach(finalOut);
        overlayAlloc.destroy();
        blur.destroy();

        final Bitmap blurredBMP = Bitmap.createBitmap(desiredWidth, height, config);
        Type outType = Type.createXY(rs, finalOut.getElement(), desiredWidth, height);
        final Allocation smallDownOut = Allocation.createTyped(rs, outType);
        final ScriptIntrinsicResize scaler = ScriptIntrinsicResize.create(rs);
        scaler.setInput(finalOut);
        scaler.forEach_bicubic(smallDownOut);
        smallDownOut.copyTo(blurredBMP);

        outType.destroy();
        finalOut.destroy();
        smallDownOut.destroy();
        scaler.destroy();
        source.recycle();
        rs.destroy();

        return blurredBMP;
    }

    /**
     * Starts a 400 ms alpha animation on the view; a listener is attached only when a callback is
     * given.
     */
    public static void fadeViewTo(final View view, final float alpha, final Runnable callback) {
        ViewPropertyAnimator a = view.animate().alpha(alpha).setDuration(400);
        if (callback != null) a.setListener(new TaggedAnimatorListener(0, callback));
    }

    /**
     * Deletes children depth-first and ignores each child's result. Returns false unless
     * deleteRoot is set and the final delete succeeds, so deleteRoot false empties a directory but
     * always reports false. For a plain file, listFiles returns null and only the root delete can
     * apply.
     */
    public static boolean deleteRecursively(final File file, final boolean deleteRoot) {
        if (file == null || !file.exists()) return false;
        final File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isFile()) child.delete();
                else Utils.deleteRecursively(child, true);
            }
        }
        if (deleteRoot) return file.delete();
        return false;
    }

    /**
     * Strips one trailing separator, the directories and the last extension. Example:
     * "/books/One.Two.cbz" gives "One.Two"; null or a string shorter than two characters gives "".
     */
    public static String getBaseName(final String path) {
        String name = path;
        if (name == null || name.length() < 2) return "";
        if (name.charAt(name.length() - 1) == File.separatorChar) {
            name = name.substring(0, name.length() - 1);
        }
        int index = name.lastIndexOf(File.separatorChar);
        if (index != -1) name = name.substring(index + 1);
        index = name.lastIndexOf(".");
        if (index != -1) name = name.substring(0, index);
        return name;
    }

    /**
     * Example: "/books/series/" gives "series"; a string with no separator is returned whole.
     */
    public static String getFileName(final String path) {
        String name = path;
        if (name == null || name.length() < 2) return "";
        if (name.charAt(name.length() - 1) == File.separatorChar) {
            name = name.substring(0, name.length() - 1);
        }
        int index = name.lastIndexOf(File.separatorChar);
        if (index == -1) return name;
        return name.substring(index + 1);
    }


    /**
     * Collects the stream in 8 KiB reads and returns the bytes; the caller's stream is closed here
     * once the end is reached.
     */
    public static byte[] readAllBytes(final InputStream is) throws IOException {
        final byte[] outbuffer;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024 * 8];

            // read bytes from stream, and store them in buffer
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Writes bytes from byte array (buffer) into output stream.
                bos.write(buffer, 0, read);
            }
            is.close();
            bos.close();
            outbuffer = bos.toByteArray();
            return outbuffer;
        }
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until an Activity is found; ends with
     * null at a non-wrapper context, such as a base ContextImpl.
     */
    public static Activity unwrapActivity(final Context context) {
        if (context == null) return null;
        if (context instanceof Activity)
            return (Activity) context;
        if (context instanceof ContextWrapper) {
            return unwrapActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Splits on commas, trims each part and de-duplicates them through the set. Example: "a, b,,c"
     * gives {"a", "b", ",c"}, because in a run of commas only the first one splits. Null gives an
     * empty set and "" gives {""}.
     */
    public static HashSet<String> splitToSet(final String content) {
        HashSet<String> list = new HashSet<>();
        if (content != null) {
            char[] chars = content.toCharArray();
            int last = 0;
            char lastChar = 0;
            for (int i = 0; i < chars.length; i++) {
                final char currentChar = chars[i];
                if (currentChar == ',' && lastChar == ',') {
                    // a doubled ',' does not split again; the second one stays in the text
                    lastChar = currentChar;
                    continue;
                }
                if (currentChar == ',') {
                    list.add(content.substring(last, i).trim());
                    last = i + 1;
                }
                lastChar = currentChar;
            }
            // The text after the last split point is always added, so a trailing comma adds an
            // empty string to the set.
            list.add(content.substring(last).trim());
        }
        return list;
    }

    /**
     * Like splitToSet but keeps order, duplicates and surrounding spaces. Example with '|': "a||b"
     * gives ["a", "|b"]; null gives an empty list and "" gives [""].
     */
    public static ArrayList<String> splitToList(final String content, final char deli) {
        ArrayList<String> list = new ArrayList<>();
        if (content != null) {
            char[] chars = content.toCharArray();
            int last = 0;
            char lastChar = 0;
            for (int i = 0; i < chars.length; i++) {
                final char currentChar = chars[i];
                if (currentChar == deli && lastChar == deli) {
                    // a doubled delimiter does not split again; the second one stays in the text
                    lastChar = currentChar;
                    continue;
                }
                if (currentChar == deli) {
                    list.add(content.substring(last, i));
                    last = i + 1;
                }
                lastChar = currentChar;
            }
            list.add(content.substring(last));
        }
        return list;
    }

    /**
     * Ensures a leading and a trailing slash and then replaces each "//" pair. Example: "a/b"
     * gives "/a/b/", and "" becomes "/" and stays "/".
     */
    public static String toDirectoryPath(String path) {
        if (!path.endsWith("/")) path += "/";
        if (!path.startsWith("/")) path = "/" + path;
        return path.replace("//", "/");
    }

    /**
     * Only null or "" map to 0; any other non-numeric text, including text with spaces, throws
     * NumberFormatException.
     */
    public static int parseIntOrZero(final String val) {
        return (val == null || val.isEmpty()) ? 0 : Integer.parseInt(val);
    }

    public static String emptyToNull(final String str) {
        return (str == null || str.isEmpty()) ? null : str;
    }

    /**
     * Turns each pair of hex digits, in either case, into one byte. Example: "0aFF" gives {0x0a,
     * (byte) 0xff}. An odd length or a non-hex character throws, the latter through digit with its
     * index.
     */
    public static byte[] hexToBytes(String src) throws Exception {
        final char[] srcChars = src.toCharArray();
        final int len = srcChars.length;
        if ((len & 1) != 0) throw new Exception("Odd number of characters.");
        final byte[] out = new byte[len >> 1];
        for (int i = 0, j = 0; i < len; j++) {
            int c = digit(srcChars[i], i) << 4;
            i++;
            c |= digit(srcChars[i], i);
            i++;
            out[j] = (byte) (c & 0xff);
        }
        return out;
    }

    public static int digit(final char ch, final int index) throws Exception {
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new Exception("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }

    /**
     * On the first call, with no stored value, generates a 256-bit AES key, saves its hex form in
     * preferences and returns it; later calls rebuild the key from that hex. Null is returned when
     * AES is unavailable or the stored hex cannot be parsed.
     */
    public static SecretKey getOrCreateSecretKey() {
        final SharedPreferences prefs = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
        String uuidVersion = prefs.getString("kuro_uuid_version", null);
        if (uuidVersion == null) {
            try {
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                kgen.init(256);
                // use objSecretKey.getEncoded() to get the encoded key for encryption purposes
                SecretKey objSecretKey = kgen.generateKey();
                String oldKey = Utils.bytesToHex(objSecretKey.getEncoded());
                // The key has to be saved before it is used, so later calls rebuild this same key
                // and can decrypt what was encrypted under it.
                KuroReaderApp.getInstance().prefs.saveString("kuro_uuid_version", oldKey);
                return objSecretKey;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            final byte[] bytesKey = hexToBytes(uuidVersion);
            return new SecretKeySpec(bytesKey, 0, bytesKey.length, "AES");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects 32 hex characters of IV followed by hex ciphertext, and decrypts with
     * AES/CBC/PKCS5Padding under the key from getOrCreateSecretKey. Null or empty input, a text
     * under 32 characters, or any failure of padding, key or format returns null.
     */
    public static String decryptString(final String encryptedText) {
        try {
            if (encryptedText == null || encryptedText.length() == 0) return null;
            // 32 hex characters decode to the 16-byte IV that CBC mode requires.
            String ivHex = encryptedText.substring(0, 32);
            String encryptedHex = encryptedText.substring(32);
            SecretKey key = Utils.getOrCreateSecretKey();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Utils.hexToBytes(ivHex)));
            byte[] original = cipher.doFinal(Utils.hexToBytes(encryptedHex));
            // The plaintext is decoded with the platform default charset.
            return new String(original);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lowercase, two characters per byte by the same 0x100 trick as MD5, so hexToBytes reads the
     * result back into the same bytes.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (byte aByte : bytes)
            buffer.append(Integer.toHexString((aByte & 0xff) | 0x100).substring(1, 3));
        return buffer.toString();
    }

    /**
     * Same 1024-step scaling as formatSpeed, with units from the files_size array. Example:
     * 3,145,728 gives a log ratio of about 2.16, so idx is 2 and the text is "3 " followed by the
     * third unit.
     */
    public static String formatFileSize(long bytes) {
        final Resources res = KuroReaderApp.getInstance().getApplicationContext().getResources();
        String[] sizes = res.getStringArray(R.array.files_size);
        DecimalFormat dec = new DecimalFormat("#,##0.#");
        int idx = (int) (Math.log10(bytes) / Math.log10(1024));
        if (bytes <= 1024) idx = 0;
        return dec.format(bytes / Math.pow(1024, idx)) + " " + sizes[idx];
    }

    /**
     * A space always follows the compiled name, and the chapter brings its own leading space; with
     * neither volume nor chapter the title ends in that single trailing space.
     */
    public static String buildComicTitle(ComicBookData data) {
        boolean haveQuantity = (data.CHAPTER != null);
        final boolean hasVolume = (data.VOLUME != null);
        return data.COMPILED_NAME + " " + (hasVolume ? Utils.formatVolumeName(data.VOLUME) : "") + (haveQuantity ? (" " + Utils.formatChapterName(data.CHAPTER)) : "");
    }

    /**
     * Builds the title like buildComicTitle, but pads a one-character volume with a zero ("3"
     * becomes "03") before formatting.
     */
    public static String buildChapterTitle(final FileNameParser data, final File file) {
        boolean haveQuantity = (data.chapter != null);
        boolean hasVolume = (data.volume != null);
        String volume = hasVolume ? data.volume : null;
        if (hasVolume && volume.length() == 1) volume = "0" + data.volume;
        // An empty parsed title is overwritten on the caller's parser object with the parent
        // folder name, so the change lasts beyond this call.
        if (data.title.isEmpty()
                && file != null
                && file.getParentFile() != null)
            data.title = file.getParentFile().getName();
        return data.title + " " + (hasVolume ? Utils.formatVolumeName(volume) : "") + (haveQuantity ? (" " + Utils.formatChapterName(data.chapter)) : "");
    }

    /**
     * The layout comes from the "chapter_name_format" preference, read on every call; "short" and
     * unknown values both use the short resource format.
     */
    public static String formatChapterName(final String chapter) {
        final Resources res = KuroReaderApp.getInstance().getApplicationContext().getResources();
        final String format = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("chapter_name_format", "short");
        switch (format) {
            case "long":
                return String.format(res.getString(R.string.comic_format_chapter_long), chapter);
            case "short3":
                return String.format(res.getString(R.string.comic_format_chapter_short3), chapter);
            case "short2":
                return String.format(res.getString(R.string.comic_format_chapter_short2), chapter);
            case "short":
            default:
                return String.format(res.getString(R.string.comic_format_chapter_short), chapter);
        }
    }

    /**
     * Pads with zeros to at least two characters, counting a minus sign as one of them. Examples:
     * 5 gives "05", 0 gives "00", -5 gives "-5" with no padding, and 123 stays "123".
     */
    public static String formatTwoDigits(final int param) {
        int local_count = 0;
        int i = param;
        boolean is_minus = (i < 0);
        if (is_minus) {
            local_count++;
            i = -i;
        }
        final int absolute = i;
        if (i == 0) {
            local_count++;
        } else {
            // Counts the digits by dividing by ten until zero; 0 is counted as one digit in the
            // branch above because this loop would not run for it.
            for (; i != 0; local_count++)
                i /= 10;
        }
        final StringBuilder builder = new StringBuilder();
        if (is_minus) builder.append('-');
        for (int n = (2 - local_count); n > 0; --n)
            builder.append('0');
        builder.append(absolute);
        return builder.toString();
    }

    // Names the reader and history screens (app/reader/ui2) call these helpers by.
    public static int toPx(int dp) { return dpToPixels(dp); }
    public static int dpToPx(final Context context, int dp) { return dpToPixelsFor(context, dp); }
    public static boolean isTabletLayout(final Resources res) { return isTabletResources(res); }
    public static String getComicTitle(ComicBookData data) { return buildComicTitle(data); }
    public static String getFileTitle(final FileNameParser data, final File file) { return buildChapterTitle(data, file); }
    /**
     * getOfflineDir returns the currently selected offline cache directory, while getStoragePath
     * returns only the app cache root.
     */
    public static String getOfflineDir() { return getOfflineCacheDir(); }
    public static String getStoragePath() { return getCacheRootDir(); }
}
