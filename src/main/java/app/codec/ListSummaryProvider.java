package app.codec;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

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

import br.com.telbetix.kuro_reader_pro.open.R;

import java.io.File;

public class ListSummaryProvider implements ScrollDeltaCalculator, DiskCache, ProgressListener, SummaryProvider, ResourceDecoder,
        FieldEncoder, PacketReader, BitmapPool, StatusChecker {
    public static ListSummaryProvider instance;

    /**
     * Starts from 1, consumes shift 32 bits per round, then applies the remainder once. A shift of
     * 0 or below returns 1. Example: multiplier 10, input 7, shift 4 gives (7 * 10 + 1) >>> 4 = 4.
     */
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

    @Override
    public void clear() {

    }

    @Override
    public void delete(CacheKey s) {

    }

    /**
     * Short arrays give false; only the first signature byte differs from the other readers.
     */
    @Override
    public boolean canHandle(byte[] data) {
        return (data.length >= 4 && data[0] == -1 && data[1] == 83 && data[2] == 77
                && data[3] == 66);
    }

    @Override
    public void put(CacheKey s, ActivityLauncher ma) {

    }

    @Override
    public boolean isSuccess(long errorCode) {
        return (errorCode == 0 ||
                errorCode == 3221225489L);
    }

    /**
     * When the entry found through pref.L is missing or empty, the not_set string is shown.
     * Otherwise the same lookup runs again to return that entry.
     */
    @Override
    public CharSequence provideSummary(Preference preference) {
        final ListPreference pref = (ListPreference) preference;
        int prefIndex = pref.L(pref.s2);
        CharSequence prefEntry = prefIndex >= 0 && pref.q2 != null ? pref.q2[prefIndex] : null;
        if (TextUtils.isEmpty(prefEntry)) {
            return pref.a.getString(R.string.not_set);
        } else {
            int index = pref.L(pref.s2);
            CharSequence entry = null;
            if (index >= 0) {
                CharSequence[] entries = pref.q2;
                if (entries != null) {
                    entry = entries[index];
                }
            }
            return entry;
        }
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public void onProgress(int readSize) {
    }

    @Override
    public Resource decode(int x, int y, Object input) {
        File file = (File) input;
        return new FileResource(file);
    }

    /**
     * The result is always 12, a byte count rather than the next offset; factor is unused.
     */
    @Override
    public int encode(int idx, byte[] data, int factor) {
        ByteWriter.writeWord(idx, data);
        ByteWriter.writeWord(idx + 4, data);
        ByteWriter.writeWord(idx + 8, data);
        return idx + 12 - idx;
    }

    @Override
    public void onRangeChanged(int arg, int arg2) {

    }

    @Override
    public File get(CacheKey t) {
        return null;
    }

    public Signature[] getSignatures(PackageManager manager, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo;
        packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return packageInfo.signatures;
    }

    /**
     * This reader accepts no packets; every call throws.
     */
    @Override
    public PacketData read(byte[] data) throws UnsupportedProtocolException {
        throw new UnsupportedProtocolException();
    }
}
