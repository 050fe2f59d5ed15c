/*
 * Encodes bytes as groups of four characters from a 64-character alphabet and decodes such groups
 * back into bytes. Full three-byte blocks are handled inline. A final one- or two-byte remainder
 * goes to encodePartialBlock, and input trimming and length validity come from the PaddedEncoding
 * base. The string constructor sets '=' as the padding character, but withAlphabet builds an
 * encoding with no padding.
 */
package encoding;

import java.io.IOException;

import app.files.ComicFiles;

/** Base64 {@link BaseEncoding} implementation. */
public final class Base64Encoding extends PaddedEncoding {

    public Base64Encoding(String name, String chars) {
        this(new Alphabet(name, chars.toCharArray()), /* paddingChar= */ '=');
    }

    public Base64Encoding(Alphabet alphabet, Character paddingChar) {
        super(alphabet, paddingChar);
        // Each output character carries six bits, so the alphabet must have exactly 64 entries.
        ComicFiles.checkArgument((alphabet.chars.length == 64));
    }

    @Override
    public final void encodeTo(Appendable target, byte[] bytes, int length) throws IOException {
        // Full 3-byte blocks are encoded here; a leftover of 1 or 2 bytes goes to encodePartialBlock.
        ComicFiles.checkPositionIndexes(0, length, bytes.length);
        int index = 0;
        // Each pass packs three bytes into 24 bits: bytes 0x4D 0x61 0x6E form 0x4D616E, whose
        // six-bit groups 19, 22, 5 and 46 give "TWFu" in the standard alphabet.
        for (int tail = length; tail >= 3; tail -= 3) {
            int combined = (0xFF & bytes[index++]) << 16;
            combined |= (0xFF & bytes[index++]) << 8;
            combined |= (0xFF & bytes[index++]);

            char[] encodeTable = alphabet.chars;
            // The top group needs no mask because combined holds only 24 bits.
            target.append(encodeTable[combined >>> 18]);
            target.append(encodeTable[combined >>> 12 & 0x3F]);
            target.append(encodeTable[combined >>> 6 & 0x3F]);
            target.append(encodeTable[combined & 0x3F]);
        }
        // For a length of 5, one full block consumes three bytes and the remaining two go to
        // encodePartialBlock.
        if (index < length) {
            encodePartialBlock(target, bytes, index, length - index);
        }
    }

    @Override
    public final int decodeTo(byte[] target, CharSequence chars)
            throws DecodingException {
        // After trimInput, the length modulo charsPerChunk must be one the alphabet marks valid,
        // so a truncated chunk is rejected before any byte is written.
        chars = trimInput(chars);
        if (!alphabet.validLengths[chars.length() % alphabet.charsPerChunk]) {
            throw new DecodingException("Invalid input length " + chars.length());
        }
        int bytesWritten = 0;
        for (int charIndex = 0; charIndex < chars.length(); ) {
            int combined = 0;
            // Two characters give 12 bits, which is enough for the first byte. Each further
            // character in the chunk completes one more byte, so a final chunk of two characters
            // yields one byte and a chunk of three yields two.
            combined |= alphabet.indexOf(chars.charAt(charIndex++)) << 18;
            combined |= alphabet.indexOf(chars.charAt(charIndex++)) << 12;
            target[bytesWritten++] = (byte) (combined >>> 16);
            // The last chunk may hold only two or three characters.
            if (charIndex < chars.length()) {
                combined |= alphabet.indexOf(chars.charAt(charIndex++)) << 6;
                target[bytesWritten++] = (byte) ((combined >>> 8) & 0xFF);
                if (charIndex < chars.length()) {
                    combined |= alphabet.indexOf(chars.charAt(charIndex++));
                    target[bytesWritten++] = (byte) (combined & 0xFF);
                }
            }
        }

        return bytesWritten;
    }

    @Override
    public final BaseEncoding withAlphabet(Alphabet alphabet) {
        // Unlike the string constructor, the rebuilt encoding has no padding character.
        return new Base64Encoding(alphabet, /* paddingChar= */ null);
    }
}
