/*
 * Contract for reading one FileInformation from a Buffer, failing with BufferException;
 * implementations also report a size.
 */
package app.codec;

import com.hierynomus.msfscc.fileinformation.FileInformation;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Buffer.BufferException;

public interface SourceDecoder {
    FileInformation decode(Buffer input) throws BufferException;

    int size();
}
