/*
 * Reads an smbj File by splitting each read(byte[], int, int) across up to streamCount threads,
 * each a ReadTask filling its own buffer slice and counts slot. The caller joins them all,
 * rethrows a recorded failure as IOException and returns the summed count, or -1 when closed or
 * nothing was read.
 */
package app.comic.content;

import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.File;

import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {
    public boolean closed;
    public int[] counts;
    // The error of a thread of the current read, which the read then throws.
    public Exception failure;
    public int streamCount;
    public File source;
    // File offset of the next read(byte[]) call.
    public long position;

    @Override
    public void close() {
        DiskEntry entry = source;
        if (entry != null) entry.close();
        closed = true;
    }

    @Override
    public int read() {
        return 0;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // One thread per requested byte at most: len 100 with streamCount 8 gives 8 threads of
        // chunk 12, and len 0 gives one thread of chunk 0, so the call returns -1.
        int threadCount = Math.min(streamCount, Math.max(len, 1));
        if (!closed) {
            int chunk = len / threadCount;
            Thread[] threads = new Thread[threadCount];
            counts = new int[threadCount];
            failure = null;
            for (int i = 0; i < threadCount; i++) {
                counts[i] = 0;
                threads[i] = new Thread(new ReadTask(this, i, chunk, b, off, 1));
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
            // Joining every thread first makes their writes to failure and counts visible here.
            if (failure != null) throw new IOException(failure);
            int bytesRead = 0;
            for (int count : counts) {
                bytesRead += count;
            }
            if (bytesRead != 0) return bytesRead;
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer) {
        // Reads straight from source on the calling thread, from position, without the closed
        // check.
        int read = source.read(buffer, position, 0, buffer.length);
        if (read > 0) position += read;
        return read;
    }
}
