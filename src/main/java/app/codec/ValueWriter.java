/*
 * Contract for writing an EntryValue into a Buffer, plus a size.
 */
package app.codec;

import com.hierynomus.protocol.commons.buffer.Buffer;

public interface ValueWriter {
    void writeValue(EntryValue source, Buffer output);
    int size();
}
