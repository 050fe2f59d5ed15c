package app.codec;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/* Left out: used only with the library parts below:
import app.bitmap.BitmapPool;
import app.bytes.ByteWriter;
import app.diskcache.DiskCache;
import app.encoding.FieldEncoder;
import app.engine.Resource;
import app.fileresource.FileResource;
import app.imaging.CacheKey;
import app.imaging.ResourceDecoder;
import app.legacy.UnsupportedProtocolException;
import app.packet.PacketData;
import app.prefs.ActivityLauncher;
import app.preference.SummaryProvider;
import app.progress.ProgressListener;
import app.status.StatusChecker;
import app.transport.PacketReader;
*/

import br.com.telbetix.kuro_reader_pro.open.R;

import java.io.File;

public class ListSummaryProvider implements Preference.SummaryProvider, BaseTransientBottomBar.ContentViewCallback {
    public static ListSummaryProvider instance;

    /**
     * Starts from 1, consumes shift 32 bits per round, then applies the remainder once. A shift of
     * 0 or below returns 1. Example: multiplier 10, input 7, shift 4 gives (7 * 10 + 1) >>> 4 = 4.
     */
    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    public static int computeHash(int multiplier, int input, int shift) {
        int hash = 1;
        while (shift >= 32) {
            hash = (int) (((0xffffffffL & input * hash) * multiplier + hash) >>> 32);
            shift -= 32;
        }

        if (shift > 0) {
            return (int) (((0xffffffffL & (input * hash & -1 >>> -shift)) * multiplier + hash)
                    >>> shift);
        }

        return hash;
    }
    */

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static ListSummaryProvider getInstance() {
        // Created on the first call; later calls return that same object.
        if (instance == null) {
            instance = new ListSummaryProvider();
        }

        return instance;
    }

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public void clear() {

    }
    */

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public void delete(CacheKey s) {

    }
    */

    /**
     * Short arrays give false; only the first signature byte differs from the other readers.
     */
    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public boolean canHandle(byte[] data) {
        return (data.length >= 4 && data[0] == -1 && data[1] == 83 && data[2] == 77
                && data[3] == 66);
    }
    */

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public void put(CacheKey s, ActivityLauncher ma) {

    }
    */

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public boolean isSuccess(long errorCode) {
        return (errorCode == 0 ||
                errorCode == 3221225489L);
    }
    */

    /**
     * When the entry found through findIndexOfValue is missing or empty, the not_set string is shown.
     * Otherwise the same lookup runs again to return that entry.
     */
    @Override
    public CharSequence provideSummary(Preference preference) {
        final ListPreference pref = (ListPreference) preference;
        int prefIndex = pref.findIndexOfValue(pref.getValue());
        CharSequence prefEntry = prefIndex >= 0 && pref.getEntries() != null ? pref.getEntries()[prefIndex] : null;
        if (TextUtils.isEmpty(prefEntry)) {
            return pref.getContext().getString(R.string.not_set);
        } else {
            int index = pref.findIndexOfValue(pref.getValue());
            CharSequence entry = null;
            if (index >= 0) {
                CharSequence[] entries = pref.getEntries();
                if (entries != null) {
                    entry = entries[index];
                }
            }
            return entry;
        }
    }

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public String getId() {
        return "";
    }
    */

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public void onProgress(int readSize) {
    }
    */

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public Resource decode(int x, int y, Object input) {
        File file = (File) input;
        return new FileResource(file);
    }
    */

    /**
     * The result is always 12, a byte count rather than the next offset; factor is unused.
     */
    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public int encode(int idx, byte[] data, int factor) {
        ByteWriter.writeWord(idx, data);
        ByteWriter.writeWord(idx + 4, data);
        ByteWriter.writeWord(idx + 8, data);
        return idx + 12 - idx;
    }
    */

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public void onRangeChanged(int arg, int arg2) {

    }
    */

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public File get(CacheKey t) {
        return null;
    }
    */

    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    public Signature[] getSignatures(PackageManager manager, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo;
        packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return packageInfo.signatures;
    }
    */

    /**
     * This reader accepts no packets; every call throws.
     */
    /* Left out: library part (smbj/Glide/BouncyCastle roles merged here); the app uses this class only as a list summary provider and a snackbar content callback.
    @Override
    public PacketData read(byte[] data) throws UnsupportedProtocolException {
        throw new UnsupportedProtocolException();
    }
    */

    // TipSnackbar's default content callback: the content is not animated.
    @Override
    public void animateContentIn(int delay, int duration) {
    }

    @Override
    public void animateContentOut(int delay, int duration) {
    }
}
