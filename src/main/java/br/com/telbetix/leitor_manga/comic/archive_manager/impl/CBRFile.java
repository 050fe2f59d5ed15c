/*
 * Reads RAR comic archives through a native library addressed by a long handle, along the same
 * open, read and close path as the 7z handler. extractEntry or authenticate records the handle
 * with its solid and protected flags, and listEntries, readEntry, getThumbnail and
 * openWithListener pass it to native calls. open cancels a running native extraction rather than
 * doing nothing. readEntry, getThumbnail and close share this object's lock, so reads never
 * overlap with closing.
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
import app.archive.RarException;

public class CBRFile extends ArchiveHandler {

    public static String getLibraryVersion() {
        if (!nativeLoaded) {
            return "null";
        }
        return getRarVersion();
    }

    /**
     * volatile so open, which is not synchronized, sees the latest handle written by authenticate
     * or close.
     */
    private volatile long nativeInstance = 0;
    private boolean isSolid = false;
    private boolean isProtected = false;

    private native CBREntry[] getNativeEntries(long instance);
    private synchronized native byte[] getNativeEntry(long instance, String entryPath);
    private native void cancelExtractionNative(long instance);
    private synchronized native long unpackAndAllocateNative(long instance, String entryPath);
    private native Bitmap resizeAndCropFromMemory(long allocatedPixels, long fileSize, int width, int height, boolean isThumbnail, int quality);

    private native long openNativeFile(String path) throws IOException;
    private native void closeNativeFile(long instance);
    private native boolean isProtectedFile(long instance);
    private native boolean isSolidFile(long instance);
    private native boolean unpackWithCallback(long nativeInstance, String destinationPath, ArchiveUnpackCallback callback);

    private native static String getRarVersion();

    public ParcelFileDescriptor descriptor;

    @Override
    public final void open() {
        // Only a live handle is cancelled; with no archive open this does nothing.
        if (nativeInstance != 0) {
            cancelExtractionNative(nativeInstance);
        }
    }

    @Override
    public final synchronized void close() {
        try {
            if (nativeInstance != 0) {
                closeNativeFile(nativeInstance);
                // Cleared after closing so a later close, including the one from finalize, skips
                // the native call.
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

        // With the handle at 0, listEntries afterwards returns this null list without touching
        // native code.
        this.entries = null;
    }

    @Override
    public final boolean isOpen() {
        // Reports true unless the native library flagged the archive as solid.
        return !isSolid;
    }

    @Override
    public final List listEntries() {
        // Native listing runs only while the inherited list is empty, so the first successful
        // result is cached; a null result or an exception leaves the list as it was.
        if (nativeInstance != 0 && nativeLoaded && entries.isEmpty()) {
            try {
                CBREntry[] nativeEntries = getNativeEntries(nativeInstance);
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
    public final synchronized byte[] readEntry(ArchiveEntry entry) throws IOException
    {
        byte[] nativeEntry = null;

        if (nativeInstance != 0 && nativeLoaded) {
            try {
                // Unlike the 7z handler, solid archives are read here too.
                nativeEntry = getNativeEntry(nativeInstance, entry.getName());
            }
            catch (OutOfMemoryError error) {
                // OutOfMemoryError keeps its own message, while any other exception becomes
                // UNEXPECTED_ERROR without its cause attached.
                throw new IOException("OUT_OF_MEMORY");
            }
            catch (Exception e) {
                throw new IOException("UNEXPECTED_ERROR");
            }
        }

        return nativeEntry;
    }

    @Override
    public final boolean isSolid() {
        // While the encrypted_rar_detection preference is true this reports false; when it is
        // false it returns the protected flag set by authenticate.
        if (KuroReaderApp.getInstance().prefs.getBooleanPreference("encrypted_rar_detection", true)) {
            return false;
        }
        else {
            return isProtected;
        }
    }

    @Override
    public final boolean isEncrypted() {
        // Without the native library this is false; otherwise it returns the solid flag set by
        // authenticate.
        if (!nativeLoaded) {
            return false;
        }
        else {
            return isSolid;
        }
    }

    @Override
    public final synchronized Bitmap getThumbnail(ArchiveEntry entry, int width, int height, int quality)
    {
        if (nativeInstance != 0) {
            try {
                long result = unpackAndAllocateNative(nativeInstance, entry.getName());
                // A non-zero native result is resized and cropped as a thumbnail using entry.size;
                // zero gives null.
                return (result != 0) ? resizeAndCropFromMemory(result, entry.size, width, height, true, quality) : null;
            } catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }

        return null;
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
            // A zero handle leaves nativeInstance and both flags unchanged yet still returns true.
            if (result != 0) {
                nativeInstance = result;
                isSolid = isSolidFile(nativeInstance);
                isProtected = isProtectedFile(nativeInstance);
            }

            return true;
        }
        catch (IOException e) {
            // Native failures carry a numeric code as the IOException message, rethrown as
            // RarException; a null message falls through to return false.
            String errMsg = e.getMessage();
            if (errMsg != null) {
                throw new RarException(Integer.parseInt(errMsg));
            }
        }
        catch (Exception e) {
            throw new IOException(e);
        }

        return false;
    }

    @Override
    public final boolean extractEntry(FileHeader fh) throws IOException {
        // From Android R on, or for a non-zero provider, native code opens the content resolver's
        // descriptor through /proc/self/fd, and the descriptor stays in the field until close.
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
        if (nativeInstance != 0) {
            try {
                // The listener is handed to native code as its ArchiveUnpackCallback; without a
                // handle, or when the call throws, the result is false.
                return unpackWithCallback(nativeInstance, dstPath, listener);
            }
            catch (Exception e) {
                /// silent
            }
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
