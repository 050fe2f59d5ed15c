/*
 * Passes every write and close straight to the wrapped stream. Overriding the array write avoids
 * FilterOutputStream's default of writing one byte at a time. The override of close skips the
 * flush that FilterOutputStream.close performs first.
 */
package encoding;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that forwards each method to another.
 *
 */
public final class ForwardingOutputStream extends FilterOutputStream {

    @Override
    public final void close() throws IOException {
        out.close();
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public final void write(int b) throws IOException {
        out.write(b);
    }

    public ForwardingOutputStream(OutputStream out) {
        super(out);
    }
}
