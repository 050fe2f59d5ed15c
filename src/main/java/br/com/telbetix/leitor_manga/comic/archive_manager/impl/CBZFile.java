/*
 * Reads zip-based comic archives through native methods, keeping the native handle in
 * nativeInstance, where 0 means nothing is open. extractEntry resolves a FileHeader to a path and
 * authenticate opens it, and listEntries, readEntry and getThumbnail work against the handle
 * afterwards. Entry names cross to native code as raw bytes rather than Strings. A failed open
 * with message "-106" sets isProtected, which isSolid reports; close releases the handle, the
 * descriptor and the entry list.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import app.folder.FileHeader;

import app.ui4.BookSelection;

import app.archive.ArchiveHandler;
import app.archive.MinizipException;

public class CBZFile extends ArchiveHandler {

    /**
     * Native archive handle from openNativeFile; 0 means no archive is open and readEntry then
     * returns null.
     */
    private long nativeInstance = 0;

    @Override
    public final void open() {

    }

    @Override
    public final void close() {
        try {
            // The handle is zeroed only after closeNativeFile returns, so if that call throws, the
            // old value stays in nativeInstance.
            if (nativeInstance != 0) {
                closeNativeFile(nativeInstance);
                nativeInstance = 0;
            }
        } catch (Exception ignore) {
        }
        try {
            if(fileDescriptor != null){
                fileDescriptor.close();
            }
        } catch (Exception ignore){}
        entries = null;
    }

    @Override
    public final boolean isOpen() {
        return true;
    }

    @Override
    public final List listEntries() {
        // Needs entries to be non-null and empty; after close has set it to null, this returns
        // null without any native call, and a non-empty list is returned as cached.
        if (nativeLoaded && entries != null && entries.isEmpty()) {
            try {
                if (nativeInstance != 0) {
                    CBZEntry[] localEntries = getNativeEntries(nativeInstance);
                    if (localEntries != null) {
                        entries = Arrays.asList(localEntries);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return entries;
    }

    @Override
    public final byte[] readEntry(ArchiveEntry zipEntry) throws IOException {
        if (!nativeLoaded) return null;
        if (nativeInstance == 0) return null;
        try {
            // Names go to native code as their raw bytes; a null or empty name returns null
            // without a native call.
            if (zipEntry._name == null || zipEntry._name.length == 0) {
                return null;
            }
            return getNativeEntryEncoded(nativeInstance, zipEntry._name);
        } catch (OutOfMemoryError err) {
            throw new IOException("OUT_OF_MEMORY");
        } catch (Exception ignore) {
            // Other failures surface as IOException with the original message.
            throw new IOException(ignore.getMessage());
        }
    }


    @Override
    public final boolean isSolid() {
        // Reports isProtected, which authenticate sets to true when opening fails with "-106";
        // nothing in this class sets it back to false.
        return this.isProtected;
    }

    private boolean isProtected = false;

    @Override
    public final void finalize() throws Throwable {
        try {
            this.close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public final Bitmap getThumbnail(ArchiveEntry entry, int quality, int newWidth, int newHeight) {

        Bitmap bmp = null;

        try {
            // Passes the entry's name bytes straight to native code; a returned address of 0 gives
            // no bitmap, and any exception is printed and a null bitmap returned.
            long out_buffer = unpackAndAllocateNative(this.nativeInstance, entry._name);

            if (out_buffer != 0) {
                bmp = resizeAndCropFromMemory(out_buffer, entry.size, quality, newWidth, true, newHeight);
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

        return bmp;
    }

    @Override
    public final boolean authenticate(String password) throws IOException {
        if (password == null) {
            throw new IOException("NO_FILE");
        }

        if( !nativeLoaded ){
            throw new IOException("LIBRARY_ERROR");
        }

        long instance = 0;
        // Outcomes: a non-zero handle is stored and true returned; an IOException with message
        // "-106" sets isProtected and returns false; any other numeric message becomes
        // MinizipException with that code; a message-less IOException returns false; other
        // exceptions are wrapped in IOException.
        try {
            instance = this.openNativeFile(password);
            if( instance != 0 ){
                this.nativeInstance = instance;
            }
        }
        catch (IOException err){
            String tmp = err.getMessage();
            if( tmp != null ){

                if( tmp.equals("-106") ){
                    // the archive is protected: keep the flag and report failure
                    this.isProtected = true;
                }
                else{
                    int en = Integer.parseInt(tmp);
                    throw new MinizipException(en);
                }
            }
            return false;
        }
        catch (Exception err){
            throw new IOException(err);
        }

        return true;
    }

    public ParcelFileDescriptor fileDescriptor;

    @Override
    public final boolean extractEntry(FileHeader fileHeader) throws IOException {
        // provider 0 is opened by its path on every Android version, unlike CBTFile which does so
        // only below Android 11; other providers go through the ContentResolver and a
        // /proc/self/fd/<n> path, e.g. descriptor 42 gives /proc/self/fd/42.
        if (fileHeader.provider == 0) {
            return authenticate(fileHeader.path);
        }
        KuroReaderApp app = KuroReaderApp.getInstance();
        fileDescriptor = app.getApplicationContext().getContentResolver().openFileDescriptor(fileHeader.uri, "r");
        if (fileDescriptor == null) {
            throw new IOException("NO_FILE");
        }
        return authenticate("/proc/self/fd/" + fileDescriptor.getFd());
    }

    /**
     * synchronized native methods lock on this object, so opening, unpacking, listing and reading
     * entries on one instance never overlap; closeNativeFile and resizeAndCropFromMemory are not
     * synchronized.
     */
    private synchronized native long openNativeFile(String filename) throws IOException;

    private static native String getZipVersion();

    private native void closeNativeFile(long instance);

    private synchronized native long unpackAndAllocateNative(long instance, byte[] name);

    private synchronized native CBZEntry[] getNativeEntries(long instance);

    private synchronized native byte[] getNativeEntryEncoded(long instance, byte[] utf8_encoded_filename);

    private native Bitmap resizeAndCropFromMemory
            (
                    long instance,
                    long sourceSize,
                    int qualityFlags,
                    int newWidth,
                    boolean applyIccProfile,
                    int newHeight);

    public static String getZipLibraryVersion() {
        // Returns "null" as text when the library is not loaded, so the result is never a null
        // reference.
        if (!nativeLoaded)
            return "null";
        return getZipVersion();
    }

    @Override
    public final boolean openWithListener(String password, BookSelection listener) {
        return false;
    }
}
