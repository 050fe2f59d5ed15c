package app.comic.content;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import zd.b0_2;

/**
 * Wraps a stream in a 1 MiB buffer. Closing it also closes the owner: a b0_2 for kind 0, a yb.g
 * for any other kind.
 */
public final class ClosingBufferedStream extends BufferedInputStream {
    public final int kind;
    public final AutoCloseable owner;

    public ClosingBufferedStream(InputStream inputStream, AutoCloseable owner, int kind) {
        super(inputStream, 1024 * 1024);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void close() throws IOException {
        switch (kind) {
            default:
                super.close();
                ((yb.g) owner).close();
                return;
            case 0:
                super.close();
                ((b0_2) owner).close();
        }
    }
}
