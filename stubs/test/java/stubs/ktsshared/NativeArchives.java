/*
 * Stand-in for the archive part of the native library KTSShared (not available here): what the four
 * archive shadows share. Opening maps failures to the numeric error codes that the app's archive classes
 * parse (minizip codes for zip and tar, unrar codes for rar, the 7z codes of app.archive.SevenZipException).
 */
package stubs.ktsshared;

import android.graphics.Bitmap;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

final class NativeArchives {
    private NativeArchives() {}

    interface Opener {
        NativeArchive open(File f) throws IOException;
    }

    /** Opens path; a missing file throws openError, a file the library can't read throws formatError. */
    static long open(String path, Opener opener, String openError, String formatError, String protectedError) throws IOException {
        File f = new File(path);
        if (!f.isFile() || !f.canRead()) throw new IOException(openError);
        NativeArchive a;
        try {
            a = opener.open(f);
        } catch (IOException | RuntimeException e) {
            throw new IOException(formatError);
        }
        if (protectedError != null && a.encrypted()) {
            a.close();
            throw new IOException(protectedError);
        }
        return NativeHeap.put(a);
    }

    static void close(long handle) {
        NativeArchive a = NativeHeap.take(handle);
        if (a != null) {
            try {
                a.close();
            } catch (IOException ignored) {
            }
        }
    }

    static <E extends ArchiveEntry> E[] entries(long handle, Supplier<E> make, java.util.function.IntFunction<E[]> array) {
        NativeArchive a = NativeHeap.get(handle);
        if (a == null) return null;
        List<NativeArchive.Item> items = a.items;
        E[] out = array.apply(items.size());
        for (int i = 0; i < items.size(); i++) {
            NativeArchive.Item it = items.get(i);
            E e = make.get();
            e.name = it.name;
            e._name = it.rawName;
            e.size = it.size;
            e.date = it.date;
            e.type = it.folder ? 1 : 0;
            out[i] = e;
        }
        return out;
    }

    static byte[] read(long handle, String name) throws IOException {
        NativeArchive a = NativeHeap.get(handle);
        NativeArchive.Item it = a == null ? null : a.find(name);
        return it == null ? null : a.read(it);
    }

    static byte[] readRaw(long handle, byte[] rawName) throws IOException {
        NativeArchive a = NativeHeap.get(handle);
        NativeArchive.Item it = a == null ? null : a.findRaw(rawName);
        return it == null ? null : a.read(it);
    }

    /** Unpacks one entry into a buffer and returns its handle (0 when nothing was unpacked). */
    static long unpack(long handle, byte[] data) {
        return data == null || data.length == 0 ? 0 : NativeHeap.put(data);
    }

    /** Decodes an unpacked buffer (and frees it) into a thumbnail of width x height. */
    static Bitmap thumbnail(long buffer, int width, int height) {
        byte[] data = NativeHeap.take(buffer);
        if (data == null) return null;
        Bitmap b = NativeImages.decode(data, Bitmap.Config.ARGB_8888, NativeImages.sampleFor(data, width, height));
        return NativeImages.resize(b, width, height, true, true);
    }

    static boolean encrypted(long handle) {
        NativeArchive a = NativeHeap.get(handle);
        return a != null && a.encrypted();
    }

    static boolean solid(long handle) {
        NativeArchive a = NativeHeap.get(handle);
        return a != null && a.solid();
    }

    static void cancel(long handle) {
        NativeArchive a = NativeHeap.get(handle);
        if (a != null) a.cancelled = true;
    }

    static boolean unpackAll(long handle, String dest, br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback cb) {
        NativeArchive a = NativeHeap.get(handle);
        return a != null && a.unpackAll(dest, cb);
    }
}
