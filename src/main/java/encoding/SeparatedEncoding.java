/*
 * Wraps a PaddedEncoding so that encoded output gets a newline after every 64 characters and
 * decoding ignores newlines. Trimming and maximum decoded size are delegated unchanged, and
 * encodedSize adds the separator count.
 */
package encoding;

import java.io.IOException;
import java.math.RoundingMode;

import com.google.common.math.IntMath;

/** Provides encoding and decoding functionality for in-line separated data */
public final class SeparatedEncoding extends BaseEncoding {

    public final PaddedEncoding encoding;

    @Override
    public final CharSequence trimInput(CharSequence chars) {
        return encoding.trimInput(chars);
    }

    @Override
    public final int maxDecodedSize(int chars) {
        return encoding.maxDecodedSize(chars);
    }

    @Override
    public final int encodedSize(int bytes) {
        // One separator follows each complete 64-character line except a line that ends the
        // output: 128 characters give 128 + floor(127/64) = 129, 64 give 64, and zero stays 0
        // through max(0, -1).
        int unpadded = encoding.encodedSize(bytes);
        return unpadded + IntMath.divide( Math.max(0,unpadded - 1), 64, RoundingMode.FLOOR);
    }

    public SeparatedEncoding(PaddedEncoding encoding) {
        this.encoding = encoding;
    }

    @Override
    public final void encodeTo(Appendable target, byte[] bytes, int length) throws IOException {
        // A new SeparatorAppendable is created on each call, so the 64-character count restarts
        // for every encoding.
        SeparatorAppendable separatorTarget = new SeparatorAppendable(target);
        encoding.encodeTo(separatorTarget, bytes, length);
    }

    @Override
    public final int decodeTo(byte[] target, CharSequence chars) throws DecodingException {
        // Only newlines are dropped here; any other stray character is passed on for the wrapped
        // encoding to reject.
        StringBuilder builder = new StringBuilder(chars.length());
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            if ("\n".indexOf(c) < 0) {
                builder.append(c);
            }
        }
        return encoding.decodeTo(target, builder);
    }

    @Override
    public final String toString() {
        return encoding + ".withSeparator(\"\n\", 64)";
    }
}
