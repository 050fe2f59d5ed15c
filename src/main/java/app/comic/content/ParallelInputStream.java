/*
 * Reads a jcifs SmbFile through eight SmbFileInputStreams opened on it, splitting each
 * read(byte[], int, int) into one range per stream and filling the ranges on separate threads with
 * mode-0 ReadTasks. Each task writes its stream's total to byteCounts and any error to failure.
 * After joining all threads, the read rethrows the error or returns the sum, or -1 if the sum is
 * zero. Closing closes every stream, ignoring their errors, and then source.
 */
package app.comic.content;

import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public final class ParallelInputStream extends InputStream {
    public final SmbFile source;
    public final SmbFileInputStream[] streams;
    public final int streamCount, maxChunk;
    public int[] byteCounts;
    // The error of a thread of the current read, which the read then throws.
    public Exception failure;

    public ParallelInputStream(SmbFile file, SmbFile smbFile) throws SmbException {
        this.source = smbFile;
        streamCount = 8;
        streams = new SmbFileInputStream[8];
        for (int i = 0; i < 8; i++) streams[i] = new SmbFileInputStream(file);
        // This is the largest piece a ReadTask asks one stream for at once, taken from the receive
        // buffer size minus 600.
        maxChunk = file.getTransportContext().getConfig().getReceiveBufferSize() - 600;
    }

    private void closeStreams() {
        for (SmbFileInputStream stream : streams) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void close() {
        closeStreams();
        source.close();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int chunk = len / streamCount;
        // Each thread reads whole multiples of the largest request size
        int adjustedChunk = maxChunk < chunk ? chunk - (chunk % maxChunk) : chunk;
        Thread[] threads = new Thread[streamCount];
        byteCounts = new int[streamCount];
        failure = null;

        for (int i = 0; i < streamCount; i++) {
            byteCounts[i] = 0;
            threads[i] = new Thread(new ReadTask(this, i, adjustedChunk, b, chunk, 0));
            threads[i].start();
        }

        for (Thread t : threads) {
            try {
                t.join(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }

        if (failure != null) throw new IOException(failure);
        int count = 0;
        for (int byteCount : byteCounts) count += byteCount;

        return count != 0 ? count : -1;
    }

    @Override
    public int read() {
        return 0;
    }
}
