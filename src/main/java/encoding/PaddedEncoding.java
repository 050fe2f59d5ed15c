package encoding;

import java.io.IOException;
import java.math.RoundingMode;

import com.google.common.math.IntMath;

import app.files.ComicFiles;

/**
 * A base-n encoding over an alphabet, with an optional padding character that fills the last
 * chunk (base32 and base32Hex use it directly; Base64Encoding and Base16Encoding refine it).
 */
public class PaddedEncoding extends BaseEncoding {
    public final Alphabet alphabet;
    public final Character paddingChar;

    public PaddedEncoding(String name, String alphabetChars) {
        this(new Alphabet(name, alphabetChars.toCharArray()), '=');
    }

    public PaddedEncoding(Alphabet alphabet, Character paddingChar) {
        this.alphabet = alphabet;
        this.paddingChar = paddingChar;
    }

    @Override
    public int encodedSize(int bytes) {
        return alphabet.charsPerChunk * IntMath.divide(bytes, alphabet.bytesPerChunk, RoundingMode.CEILING);
    }

    @Override
    public int maxDecodedSize(int chars) {
        return (int) ((alphabet.bitsPerChar * (long) chars + 7L) / 8L);
    }

    /** Drops the trailing padding characters. */
    @Override
    public CharSequence trimInput(CharSequence chars) {
        if (paddingChar == null) {
            return chars;
        }
        char padChar = paddingChar.charValue();
        int l;
        for (l = chars.length() - 1; l >= 0; l--) {
            if (chars.charAt(l) != padChar) {
                break;
            }
        }
        return chars.subSequence(0, l + 1);
    }

    @Override
    public void encodeTo(Appendable target, byte[] bytes, int length) throws IOException {
        ComicFiles.checkPositionIndexes(0, length, bytes.length);
        for (int i = 0; i < length; i += alphabet.bytesPerChunk) {
            encodePartialBlock(target, bytes, i, Math.min(alphabet.bytesPerChunk, length - i));
        }
    }

    /**
     * Encodes up to one chunk (len bytes from off) and pads it to a whole chunk when a padding
     * character is set.
     */
    public final void encodePartialBlock(Appendable target, byte[] bytes, int off, int len) throws IOException {
        ComicFiles.checkPositionIndexes(off, off + len, bytes.length);
        ComicFiles.checkArgument(len <= alphabet.bytesPerChunk);
        long bitBuffer = 0;
        for (int i = 0; i < len; ++i) {
            bitBuffer |= bytes[off + i] & 0xFF;
            bitBuffer <<= 8;
        }
        // The first char starts at the top of the len bytes read plus the 8 extra shifted bits.
        int bitOffset = (len + 1) * 8 - alphabet.bitsPerChar;
        int bitsProcessed = 0;
        while (bitsProcessed < len * 8) {
            int charIndex = (int) (bitBuffer >>> (bitOffset - bitsProcessed)) & alphabet.mask;
            target.append(alphabet.encode(charIndex));
            bitsProcessed += alphabet.bitsPerChar;
        }
        if (paddingChar != null) {
            while (bitsProcessed < alphabet.bytesPerChunk * 8) {
                target.append(paddingChar.charValue());
                bitsProcessed += alphabet.bitsPerChar;
            }
        }
    }

    @Override
    public int decodeTo(byte[] target, CharSequence chars) throws DecodingException {
        chars = trimInput(chars);
        if (!alphabet.validLengths[chars.length() % alphabet.charsPerChunk]) {
            throw new DecodingException("Invalid input length " + chars.length());
        }
        int bytesWritten = 0;
        for (int charIdx = 0; charIdx < chars.length(); charIdx += alphabet.charsPerChunk) {
            long chunk = 0;
            int charsProcessed = 0;
            for (int i = 0; i < alphabet.charsPerChunk; i++) {
                chunk <<= alphabet.bitsPerChar;
                if (charIdx + i < chars.length()) {
                    chunk |= alphabet.indexOf(chars.charAt(charIdx + charsProcessed++));
                }
            }
            int minOffset = alphabet.bytesPerChunk * 8 - charsProcessed * alphabet.bitsPerChar;
            for (int offset = (alphabet.bytesPerChunk - 1) * 8; offset >= minOffset; offset -= 8) {
                target[bytesWritten++] = (byte) ((chunk >>> offset) & 0xFF);
            }
        }
        return bytesWritten;
    }

    /** The same encoding over another alphabet, with this padding character. */
    public BaseEncoding withAlphabet(Alphabet alphabet) {
        return new PaddedEncoding(alphabet, paddingChar);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("BaseEncoding.");
        builder.append(alphabet);
        if (8 % alphabet.bitsPerChar != 0) {
            if (paddingChar == null) {
                builder.append(".omitPadding()");
            } else {
                builder.append(".withPadChar('").append(paddingChar).append("')");
            }
        }
        return builder.toString();
    }
}
