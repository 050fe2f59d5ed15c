package encoding;

import java.math.RoundingMode;
import java.util.Arrays;

import com.google.common.math.IntMath;

/**
 * The characters of a base-n encoding (n a power of two) and the sizes derived from them: bits per
 * character, characters and bytes per chunk, and which input lengths (mod chars per chunk) can be
 * decoded.
 */
public final class Alphabet {
    public final String name;
    public final char[] chars;
    public final int mask;
    public final int bitsPerChar;
    public final int charsPerChunk;
    public final int bytesPerChunk;
    public final byte[] decodabet;
    public final boolean[] validLengths;

    public Alphabet(String name, char[] chars) {
        this.name = name;
        this.chars = chars;
        this.bitsPerChar = IntMath.log2(chars.length, RoundingMode.UNNECESSARY);
        // e.g. base64: 6 bits per char, 4 chars per chunk, 3 bytes per chunk; base32: 5, 8, 5
        int gcd = Math.min(8, Integer.lowestOneBit(bitsPerChar));
        this.charsPerChunk = 8 / gcd;
        this.bytesPerChunk = bitsPerChar / gcd;
        this.mask = chars.length - 1;

        byte[] decodabet = new byte[128];
        Arrays.fill(decodabet, (byte) -1);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= 128 || decodabet[c] != -1) {
                throw new IllegalArgumentException("Non-ASCII or duplicate character: " + c);
            }
            decodabet[c] = (byte) i;
        }
        this.decodabet = decodabet;

        boolean[] validLengths = new boolean[charsPerChunk];
        for (int i = 0; i < bytesPerChunk; i++) {
            validLengths[IntMath.divide(i * 8, bitsPerChar, RoundingMode.CEILING)] = true;
        }
        this.validLengths = validLengths;
    }

    public char encode(int bits) {
        return chars[bits];
    }

    /** The value of an alphabet character; any other character is a DecodingException. */
    public int indexOf(char ch) throws DecodingException {
        if (ch >= 128 || decodabet[ch] == -1) {
            throw new DecodingException("Unrecognized character: " + ch);
        }
        return decodabet[ch];
    }

    @Override
    public String toString() {
        return name;
    }
}
