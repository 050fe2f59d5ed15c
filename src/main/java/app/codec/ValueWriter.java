package app.codec;

import app.packet.OutputBuffer;

/**
 * Writes an EntryValue into an OutputBuffer; implementations also report size().
 */
public interface ValueWriter {
    void writeValue(EntryValue source, OutputBuffer output);
    int size();
}
