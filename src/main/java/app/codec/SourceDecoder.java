package app.codec;

import app.buffer.Buffer;
import app.buffer.BufferException;

/**
 * Reads one value from a Buffer; read failures surface as BufferException.
 */
public interface SourceDecoder {
    ScrollDeltaCalculator decode(Buffer input) throws BufferException;

    int size();
}
