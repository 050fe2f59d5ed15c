package app.comic.content;

import java.io.InputStream;

import app.folder.ServerLogin;

import zd.b0_2;
import zd.d0_2;

public final class StreamFactory {
    public ServerLogin auth;
    public com.hierynomus.smbj.auth.AuthenticationContext config;

    /**
     * lowOverhead selects the eight-stream parallel reader. Otherwise a single buffered stream is
     * used, which closes the file with it.
     */
    public final synchronized InputStream openStream(b0_2 file, boolean lowOverhead) {
        return lowOverhead ? new ParallelInputStream(file, file) :
                new ClosingBufferedStream(new d0_2(file, false), file, 0);
    }
}
