/*
 * Abstract contract for comic archive readers: open by path with a BookSelection, list entries,
 * read or extract them, make thumbnails, authenticate with a password and close. A static block
 * loads the KTSShared native library once, when the class initializes, and records the outcome
 * instead of failing.
 */
package app.archive;

import android.graphics.Bitmap;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.folder.FileHeader;

import app.ui4.BookSelection;

public abstract class ArchiveHandler {

    /**
     * True only if System.loadLibrary returned normally, so code can check it before calling into
     * the native library.
     */
    public static final boolean nativeLoaded;
    public List entries = new ArrayList();

    // Loads the native archive library shared by all handlers
    static {
        boolean loaded;
        try {
            System.loadLibrary("KTSShared");
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
        }
        nativeLoaded = loaded;
    }

    public abstract void close();

    public abstract boolean extractEntry(FileHeader fileHeader) throws IOException;

    public abstract Bitmap getThumbnail(ArchiveEntry archiveEntry, int targetWidth, int targetHeight, int options);

    public abstract boolean isOpen();

    public abstract List listEntries();

    public abstract void open();

    public abstract boolean openWithListener(String path, BookSelection bookSelection);

    public abstract byte[] readEntry(ArchiveEntry archiveEntry) throws IOException;

    public abstract boolean authenticate(String password) throws IOException;

    /**
     * Both flags default to false; a subclass has to override them to report an encrypted or solid
     * archive.
     */
    public boolean isEncrypted() {
        return false;
    }

    public boolean isSolid() {
        return false;
    }
}
