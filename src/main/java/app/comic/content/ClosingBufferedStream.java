package app.comic.content;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.hierynomus.smbj.share.File;

import jcifs.smb.SmbFile;

/**
 * Wraps a stream in a 1 MiB buffer. Closing it also closes the owner: an SmbFile for kind 0, an smbj File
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
                ((File) owner).close();
                return;
            case 0:
                super.close();
                ((SmbFile) owner).close();
        }
    }
}
