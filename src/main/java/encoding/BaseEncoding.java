package encoding;

import java.io.IOException;

/**
 * Base class for base-n encodings: Base64, Base64Url, Base32, Base32Hex and Base16
 * (hexadecimal).
 */
public abstract class BaseEncoding {

    /**
     * Base64 encoding with the standard alphabet and '=' padding.
     */
    public static final Base64Encoding BASE64 =
            new Base64Encoding("base64()", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789" + "+/");

    /**
     * URL-safe Base64 encoding, using '-' and '_' instead of '+' and '/', with '=' padding.
     */
    public static final Base64Encoding BASE64_URL =
            new Base64Encoding(
                    "base64Url()", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789" + "-_");

    static {
        // Base32, Base32 (extended hex) and Base16 (hexadecimal) encodings, built but not kept.
        new PaddedEncoding(
                "base32()", "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");
        // These constructors run during class initialization. An exception in any of them makes
        // BaseEncoding, including BASE64 and BASE64_URL, unusable.
        new PaddedEncoding(
                "base32Hex()", "0123456789ABCDEFGHIJKLMNOPQRSTUV");
        new Base16Encoding(new Alphabet("base16()", "0123456789ABCDEF".toCharArray()));
    }

    /**
     * @param target the appendable to encode into
     * @param bytes the byte array containing the data to be encoded.
     * @param len   the number of bytes to encode. Must be non-negative.
     */
    public abstract void encodeTo(Appendable target, byte[] bytes, int len) throws IOException;

    // Decoding

    /**
     * Decodes the specified character sequence, and returns the resulting {@code byte[]}.
     */
    public final byte[] decode(CharSequence chars) {
        try {
            // Base64Encoding.decodeTo trims again, so trimInput must return the same result when
            // applied twice.
            chars = trimInput(chars);
            // maxDecodedSize must be at least the decoded byte count, or decodeTo writes past the
            // array end.
            byte[] tmp = new byte[maxDecodedSize(chars.length())];
            int len = decodeTo(tmp, chars);
            // When the bound was exact, the array is returned without copying.
            if (len == tmp.length) {
                return tmp;
            } else {
                byte[] out = new byte[len];
                System.arraycopy(tmp, 0, out, 0, len);
                return out;
            }
        } catch (DecodingException e) {
            // Callers of decode see only the unchecked IllegalArgumentException. decodeTo still
            // throws the checked DecodingException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param target the array into which to write decoded bytes
     * @param chars  the character sequence from which to read encoded chars
     * @return the number of bytes written to {@code target}
     * @throws DecodingException if the character sequence contains invalid chars or lengths, as
     *                           specified by the encoding alphabet
     */
    public abstract int decodeTo(byte[] target, CharSequence chars) throws DecodingException;

    // Utility methods.

    /**
     * Returns the maximum number of bytes that will be decoded for the specified number of input
     * characters. This is used to allocate an array that is later trimmed to the correct size.
     */
    public abstract int maxDecodedSize(int chars);

    /**
     * Returns the number of chars that will be output when encoding the specified number of
     * ({@code bytes}). This is used to pre-allocate buffers.
     */
    public abstract int encodedSize(int bytes);

    /**
     * Prepares the input for decoding.
     *
     * @param chars the character sequence to trim
     * @return the character sequence to decode
     */
    public abstract CharSequence trimInput(CharSequence chars);
}
