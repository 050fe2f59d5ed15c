package app.files;

import android.util.Log;

import app.folder.FileHeader;

import com.google.api.client.util.Types;
import com.google.common.base.Preconditions;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Static file helpers: FileHeader entries for local files, argument checks, and closing streams.
 */
public final class ComicFiles {

    private ComicFiles() {
    }

    /**
     * A local (provider 0) entry for file: name, absolute path, folder flag, hidden for names
     * starting with a dot, the lowercased extension for files (null without a dot), size in bytes
     * and last-modified time in milliseconds. uri is left null.
     */
    public static FileHeader fromFile(File file) {
        FileHeader fileHeader = FileHeader.fromPath(file.getAbsolutePath(), file.isDirectory());
        fileHeader.provider = 0;
        fileHeader.size = fileHeader.folder ? 0 : file.length();
        fileHeader.dateInt = file.lastModified();
        return fileHeader;
    }

    public static FileHeader toFileHeader(File file) {
        return fromFile(file);
    }

    public static FileHeader toHeader(File file) {
        return fromFile(file);
    }

    public static FileHeader headerFor(File file) {
        return fromFile(file);
    }

    public static void checkArgument(boolean expression) {
        Preconditions.checkArgument(expression);
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        Preconditions.checkPositionIndexes(start, end, size);
    }

    public static Object toArray(Collection collection, Class componentType) {
        return Types.toArray(collection, componentType);
    }

    /**
     * Closes closeable (null is allowed) and ignores any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Closes closeable; a failure is logged with resourceName and returned when no earlier
     * exception was collected, so that a chain of closes reports the first failure.
     */
    public static IOException closeCollecting(Closeable closeable, String resourceName, IOException initialException) {
        try {
            closeable.close();
        } catch (IOException ioe) {
            Log.w("ComicFiles", "Error closing " + resourceName, ioe);
            if (initialException == null) {
                return ioe;
            }
        }
        return initialException;
    }
}
