/*
 * Chooses the stream for a jcifs SmbFile. With lowOverhead it returns a ParallelInputStream
 * reading through eight streams at once. Otherwise it returns a 1 MiB buffered stream that also
 * closes the file.
 */
package app.comic.content;

import java.io.InputStream;

import app.folder.ServerLogin;

import jcifs.CIFSContext;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public final class StreamFactory {
    public CIFSContext auth;
    public ServerLogin config;

    public final synchronized InputStream openStream(SmbFile file, boolean lowOverhead) throws SmbException {
        return lowOverhead ? new ParallelInputStream(file, file) :
                new ClosingBufferedStream(new SmbFileInputStream(file), file, 0);
    }
}
