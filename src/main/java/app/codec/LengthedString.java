/*
 * Pairs a string with its length, taken once at construction; null text throws.
 */
package app.codec;

public class LengthedString implements EntryValue {
    public final int length;
    public final String text;

    public LengthedString(String text) {
        this.length = text.length();
        this.text = text;
    }
}
