/*
 * Encodes each byte as two characters from a 16-character alphabet and decodes character pairs
 * back into bytes. Encoding reads a lookup table built once in the constructor, and decoding uses
 * the alphabet's indexOf.
 */
package encoding;

import java.io.IOException;

import app.files.ComicFiles;

/** Base16 (hexadecimal) {@link BaseEncoding} implementation. */
public final class Base16Encoding extends PaddedEncoding {

    public Base16Encoding(Alphabet alphabet) {
        super(alphabet, /* paddingChar= */ null);
        // The table has 512 slots: slot b holds the high-nibble character of byte b and slot
        // b|0x100 holds its low-nibble character; with "0123456789ABCDEF", byte 0xAB puts 'A' at
        // 0xAB and 'B' at 0x1AB.
        this.encodeTable = new char[1 << 9];
        ComicFiles.checkArgument((alphabet.chars.length == (1 << 4)));

        for (int i = 0; i < 256; ++i) {
            this.encodeTable[i] = alphabet.chars[i >>> 4];
            this.encodeTable[i | 0x100] = alphabet.chars[i & 0xF];
        }
    }

    public final char[] encodeTable;

    @Override
    public final void encodeTo(Appendable target, byte[] bytes, int length)
            throws IOException {
        // The range check rejects a length larger than the array before any character is appended.
        ComicFiles.checkPositionIndexes(0, length, bytes.length);
        for (int i = 0; i < length; i++) {
            int b = bytes[i] & 0xFF;
            target.append(encodeTable[b]);
            target.append(encodeTable[0x100 | b]);
        }
    }

    @Override
    public final int decodeTo(byte[] target, CharSequence chars) throws DecodingException {
        // Each byte needs exactly two characters, so an odd length cannot decode; target must hold
        // at least half of chars.length() bytes.
        if (chars.length() % 2 == 1) {
            throw new DecodingException("Invalid input length " + chars.length());
        }
        int bytesWritten = 0;
        for (int i = 0; i < chars.length(); i += 2) {
            // The first character of the pair supplies the high four bits and the second supplies
            // the low four.
            target[bytesWritten++] =
                    (byte) (alphabet.indexOf(chars.charAt(i)) << 4 | alphabet.indexOf(chars.charAt(i + 1)));
        }
        return bytesWritten;
    }

    @Override
    public final BaseEncoding withAlphabet(Alphabet alphabet) {
        return new Base16Encoding(alphabet);
    }
}
