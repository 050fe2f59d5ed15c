/*
 * Reads comic archive entries through native methods and keeps an opaque native handle in
 * m_instance, where 0 means nothing is open. extractEntry turns a FileHeader into a path and
 * passes it to authenticate, which opens that path natively. The path is either the file's own
 * path or a /proc/self/fd path for a descriptor opened through the ContentResolver. listEntries,
 * readEntry and getThumbnail then work against the handle. close releases the handle, the
 * descriptor and the entry list. listEntries, readEntry and authenticate check nativeLoaded before
 * any native call.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import android.graphics.Bitmap;
import android.os.Build;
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

public class CBTFile extends ArchiveHandler {

    /**
     * Native archive handle returned by openNativeFile; 0 means no archive is open, and readEntry
     * returns null in that state.
     */
    private long m_instance = 0;

    @Override
    public final void open() {

    }
    @Override
    public final void close() {
        // The native handle is released and zeroed before the descriptor is closed, and each step
        // swallows its own failure so an error in one cannot stop the other cleanup.
        try {
            if(this.m_instance != 0){
                this.closeNativeFile(this.m_instance);
            }
        }
        catch (Exception ignore){}
        this.m_instance = 0;

        try{
            if(  this.fileDescriptor != null  ){
                this.fileDescriptor.close();
            }
        }
        catch (IOException ignore){}

        this.entries = null;
    }

    @Override
    public final boolean isOpen() {
        return true;
    }

    @Override
    public final List listEntries() {
        // The native listing is fetched only while entries is empty, so a non-empty list is
        // returned as cached; a null result or any exception leaves the previous list in place.
        if( nativeLoaded && this.m_instance != 0 &&  this.entries.isEmpty() ){
            try {
                CBTEntry[] localEntries = getNativeEntries(this.m_instance);

                if(localEntries != null){
                    // Arrays.asList wraps the native array as a fixed-size list backed by that
                    // array.
                    this.entries = Arrays.asList(localEntries);
                }
            } catch (Exception ignore){}
        }
        return this.entries;
    }

    @Override
    public final byte[] readEntry(ArchiveEntry zipEntry) throws IOException {
        // Without the library or an open handle this returns null rather than throwing, so callers
        // must treat null as no data.
        if(!nativeLoaded) return null;
        if(this.m_instance == 0) return null;
        try{
            return this.getNativeEntry(this.m_instance, zipEntry.getName());
        }
        catch (OutOfMemoryError err){
            throw new IOException("OUT_OF_MEMORY");
        }
        catch (Exception err){
            throw new IOException(err);
        }
    }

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
            // unpackAndAllocateNative returns a native buffer address for the named entry, or 0 on
            // failure; the buffer and entry.size go to resizeAndCropFromMemory, which scales to
            // newWidth by newHeight with the ICC flag set, and any exception yields a null bitmap.
            long out_buffer = unpackAndAllocateNative(this.m_instance, entry.getName());
            if(out_buffer != 0){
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
        // The argument is the path handed to openNativeFile; a null value is reported as NO_FILE.
        if (password == null) {
            throw new IOException("NO_FILE");
        }
        if (!nativeLoaded){
            throw new IOException("LIBRARY_ERROR");
        }
        long instance = 0;
        try {
            instance = this.openNativeFile(password);

            if(instance != 0){
                this.m_instance = instance;
            }

            // true is returned even when openNativeFile gives 0, in which case m_instance keeps
            // whatever value it had before.
            return true;
        }
        catch (IOException err){
            // The native side reports failures as an IOException whose message is a numeric code,
            // so a message of "-5" becomes MinizipException(-5); a message-less IOException falls
            // through to return false.
            String tmp = err.getMessage();
            if( tmp != null ){
                int en = Integer.parseInt(tmp);
                throw new MinizipException(en);
            }
        }
        catch (Exception err){
            throw new IOException(err);
        }

        return false;
    }

    // Below Android 11 local files are opened by path, otherwise through a file descriptor
    @Override
    public final boolean extractEntry(FileHeader fileHeader) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && fileHeader.provider == 0) {
            return authenticate(fileHeader.path);
        }
        KuroReaderApp app = KuroReaderApp.getInstance();
        fileDescriptor = app.getApplicationContext().getContentResolver().openFileDescriptor(fileHeader.uri, "r");
        if (fileDescriptor == null) {
            throw new IOException("NO_FILE");
        }
        // /proc/self/fd/<n> lets native code open the already-open descriptor by path, so
        // descriptor 42 gives /proc/self/fd/42; the descriptor stays in fileDescriptor so close
        // can release it.
        return authenticate("/proc/self/fd/" + fileDescriptor.getFd());
    }

    public ParcelFileDescriptor fileDescriptor;

    private native long openNativeFile(String filename) throws IOException;

    private static native String getTarVersion();

    private native void closeNativeFile(long instance);

    /**
     * The synchronized native methods lock on this object, so extraction and entry reads on one
     * instance run one at a time.
     */
    private synchronized native long unpackAndAllocateNative(long instance, String name);

    private synchronized native byte[] getNativeEntry(long instance, String name);

    private native Bitmap resizeAndCropFromMemory
            (
                long instance,
                long sourceSize,
                int quality,
                int newWidth,
                boolean applyIccProfile,
                int newHeight
            );

    private native CBTEntry[] getNativeEntries(long instance);

    public static String getTarLibraryVersion() {
        // Returns the literal text "null" when the library is not loaded, so callers always get a
        // non-null string.
        if(!nativeLoaded)
            return "null";

        return getTarVersion();
    }

    @Override
    public final boolean openWithListener(String password, BookSelection listener) {
        return false;
    }
}
