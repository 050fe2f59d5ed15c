package encoding;

import java.io.IOException;

/**
 * Exception indicating invalid input data during decoding.
 */
public final class DecodingException extends IOException {
    /**
     * This is a checked IOException. BaseEncoding.decode rethrows it as IllegalArgumentException.
     */
    public DecodingException(String message) {
        super(message);
    }
}
