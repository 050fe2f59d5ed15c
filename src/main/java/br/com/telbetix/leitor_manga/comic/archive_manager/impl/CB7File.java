/*
 * Reads 7z comic archives through a native library addressed by a long handle. extractEntry, or
 * authenticate directly, opens the archive and records the handle with its solid and protected
 * flags. listEntries, readEntry, getThumbnail and openWithListener then pass that handle to native
 * calls. close releases the handle and any ParcelFileDescriptor, and finalize calls close as a
 * fallback.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import app.folder.FileHeader;

import app.ui4.BookSelection;

import app.archive.ArchiveHandler;
import app.archive.SevenZipException;

public class CB7File extends ArchiveHandler
{
    /**
     * Returns the text "null" rather than a null reference when the native library did not load.
     */
    public static String getLibraryVersion() {
        if (!nativeLoaded) {
            return "null";
        }
        return get7zVersion();
    }

    /**
     * Zero means no archive is open; instance native calls receive this value.
     */
    private long nativeInstance = 0;

    private native CB7Entry[] getNativeEntries(long instance);
    /**
     * Declared synchronized, so a native read holds this object's lock and cannot overlap with
     * close, which takes the same lock.
     */
    private synchronized native byte[] getNativeEntry(long instance, String entryPath);
    private synchronized native long unpackAndAllocateNative(long instance, String entryPath);
    private native Bitmap resizeAndCropFromMemory(long allocatedPixels, long fileSize, int width, int height, boolean isThumbnail, int quality);

    private native static String get7zVersion();
    private native long openNativeFile(String path) throws IOException;
    private native void closeNativeFile(long instance);
    private native boolean isProtectedFile(long instance);
    private native boolean isSolidFile(long instance);
    private native boolean unpackWithCallback(long nativeInstance, String destinationPath, ArchiveUnpackCallback callback);

    private boolean isProtected = false;
    private boolean isSolid = false;

    /**
     * Must stay open while the native side reads through its /proc/self/fd path; close releases
     * it.
     */
    public ParcelFileDescriptor descriptor;

    @Override
    public final void open() {
        // No-op for 7z archives
    }

    @Override
    public final synchronized void close()
    {
        try {
            if (nativeInstance != 0) {
                closeNativeFile(nativeInstance);
                // Resetting to 0 keeps a second close, such as the one from finalize, from closing
                // the native handle again.
                nativeInstance = 0;
            }
        }
        catch (Exception e) {
            /// silent
        }

        if (descriptor != null) {
            try {
                descriptor.close();
            }
            catch (Exception e) {
                /// silent
            }
        }

        // With nativeInstance now 0, listEntries skips its native branch and returns this null
        // list.
        this.entries = null;
    }

    @Override
    public final boolean isOpen() {
        // Reports true unless the native library flagged the archive as solid.
        return !isSolid;
    }

    @Override
    public final List listEntries()
    {
        // Entries are fetched from native code only while the inherited list is empty, and later
        // calls return that cached list; a null native result or an exception leaves the list
        // unchanged.
        if (nativeInstance != 0 && nativeLoaded && entries.isEmpty()) {
            try {
                CB7Entry[] nativeEntries = getNativeEntries(nativeInstance);
                if (nativeEntries != null) {
                    entries = Arrays.asList(nativeEntries);
                }
            }
            catch (Exception e) {
                /// silent
            }
        }
        return entries;
    }

    @Override
    public final byte[] readEntry(ArchiveEntry entry) throws IOException
    {
        byte[] nativeEntry = null;

        if (nativeInstance != 0 && nativeLoaded) {
            // Solid archives return null here instead of reading a single entry.
            if (isSolid) {
                return null;
            }
            else {
                try {
                    nativeEntry = getNativeEntry(nativeInstance, entry.getName());
                } catch (OutOfMemoryError error) {
                    throw new IOException("OUT_OF_MEMORY");
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }

        return nativeEntry;
    }

    @Override
    public final boolean isEncrypted() {
        return isSolid;
    }

    @Override
    public final Bitmap getThumbnail(ArchiveEntry entry, int width, int height, int quality)
    {
        Bitmap bmp = null;
        try {
            long result = unpackAndAllocateNative(nativeInstance, entry.getName());

            // A non-zero result is passed with entry.size to the native resize-and-crop as a
            // thumbnail; zero or any exception leaves bmp null.
            if (result != 0) {
                bmp = resizeAndCropFromMemory(result, entry.size, width, height, true, quality);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return bmp;
    }

    @Override
    public final boolean authenticate(String path) throws IOException
    {
        if (path == null) {
            throw new IOException("NO_FILE");
        }
        if (!nativeLoaded) {
            throw new IOException("LIBRARY_ERROR");
        }

        try {
            long result = openNativeFile(path);
            // A zero handle leaves nativeInstance and both flags unchanged yet still returns true;
            // only exceptions change the outcome.
            if (result != 0) {
                nativeInstance = result;
                isSolid = isSolidFile(nativeInstance);
                isProtected = isProtectedFile(nativeInstance);
            }

            return true;
        }
        catch (IOException e) {
            // Native failures arrive as an IOException whose message is a numeric code, turned
            // into SevenZipException; a null message falls through to return false.
            String errMsg = e.getMessage();
            if (errMsg != null) {
                throw new SevenZipException(Integer.parseInt(errMsg));
            }
        }
        catch (Exception e) {
            throw new IOException(e);
        }

        return false;
    }

    @Override
    public final boolean extractEntry(FileHeader fh) throws IOException {
        // From Android R on, or for a non-zero provider, the archive is opened through the content
        // resolver and native code reads the descriptor's /proc/self/fd path; otherwise fh.path is
        // opened directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || fh.provider != 0) {
            Context context = KuroReaderApp.getInstance().getApplicationContext();
            descriptor = context.getContentResolver().openFileDescriptor(fh.uri, "r");
            if (descriptor == null) {
                throw new IOException("NO_FILE");
            }
            return authenticate("/proc/self/fd/" + descriptor.getFd());
        }
        else {
            return authenticate(fh.path);
        }
    }

    @Override
    public final boolean openWithListener(String dstPath, BookSelection listener) {
        if (nativeInstance == 0) {
            return false;
        }
        try {
            // BookSelection is passed where the native call takes an ArchiveUnpackCallback, so the
            // unpack reports its progress and result to the listener.
            return unpackWithCallback(nativeInstance, dstPath, listener);
        }
        catch (Exception e) {
            /// silent
        }
        return false;
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }
}
