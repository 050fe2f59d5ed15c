/*
 * Runs one thread's share of a parallel read, writing into a slice of a shared buffer and
 * recording its byte count and any error on the owning stream. Mode 0 casts source to
 * ParallelInputStream and reads through that stream's own SmbFileInputStream. Any other mode casts
 * it to ChunkedInputStream and issues one positioned read on the shared smbj File. Each task
 * writes only count slot index, but all tasks share the failure field, so the last to fail wins.
 */
package app.comic.content;

import com.hierynomus.smbj.share.File;

import java.io.InputStream;

import jcifs.smb.SmbFileInputStream;

public final class ReadTask implements Runnable {
    public final int mode;
    public final InputStream source;
    public final int index, chunkSize, length;
    public final byte[] buffer;

    public ReadTask(InputStream source, int index, int chunkSize, byte[] buffer, int length, int mode) {
        this.mode = mode;
        this.source = source;
        this.index = index;
        this.chunkSize = chunkSize;
        this.buffer = buffer;
        this.length = length;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ParallelInputStream smbStream = (ParallelInputStream) source;
                SmbFileInputStream[] streams = smbStream.streams;
                // Stream index skips from the round's start to its own range, which begins at
                // index times chunkSize.
                int offset = index * chunkSize;

                try {
                    streams[index].skip(offset);
                    int bytesRead = 0;
                    int currentRead;

                    // Reads chunkSize bytes in pieces of at most maxChunk bytes. A negative result
                    // stops the loop early.
                    for (int bytesReadList = 0, maxChunk = smbStream.maxChunk;
                         (long) bytesReadList * maxChunk < chunkSize; bytesReadList++) {
                        currentRead = streams[index].readDirect(buffer, offset + (bytesReadList * maxChunk),
                                Math.min(maxChunk, chunkSize - bytesReadList * maxChunk));
                        if (currentRead < 0) break;
                        bytesRead += currentRead;
                    }

                    // After a full read the stream sits at offset plus chunkSize. The skip below
                    // adds streamCount-1 times chunkSize minus offset, so every stream ends at
                    // streamCount times chunkSize, where the next round begins.
                    smbStream.byteCounts[index] = Math.max(0, bytesRead);
                    // Moves past the ranges the other streams read in this round
                    streams[index].skip((smbStream.streamCount - 1L) * chunkSize - offset);
                } catch (Exception e) {
                    // On failure, this stream's count stays zero and the read reports the error.
                    e.printStackTrace();
                    smbStream.failure = e;
                }
                break;
            default:
                ChunkedInputStream chunkedInputStream = (ChunkedInputStream) source;
                int offset2 = index * chunkSize;

                try {
                    File smbRandomAccessFile = chunkedInputStream.source;
                    int bytesRead2 = smbRandomAccessFile.read(buffer, offset2 + length,
                            offset2, chunkSize);
                    chunkedInputStream.counts[index] = Math.max(0, bytesRead2);
                } catch (Exception e) {
                    e.printStackTrace();
                    chunkedInputStream.failure = e;
                }
        }
    }
}
