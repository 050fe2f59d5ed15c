package encoding;

import java.io.OutputStream;
import java.util.Objects;

import app.files.ComicFiles;

/**
 * An OutputStream that ignores all data written.
 */
public final class NullOutputStream extends OutputStream {
    /**
     * Checks the array and discards it.
     */
    @Override
    public final void write(byte[] b) {
        // A null array throws even though nothing is written.
        Objects.requireNonNull(b);
    }

    /**
     * Checks the array and range and discards them.
     */
    @Override
    public final void write(byte[] b, int off, int len) {
        // The range is still validated, so bad arguments are not silently accepted.
        Objects.requireNonNull(b);
        ComicFiles.checkPositionIndexes(off, off + len, b.length);
    }

    /** Does nothing. */
    @Override
    public final void write(int b) {}

    @Override
    public final String toString() {
        return "ByteStreams.nullOutputStream()";
    }
}
