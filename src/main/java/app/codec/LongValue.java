/*
 * EntryValue holding a single public, mutable long.
 */
package app.codec;

public final class LongValue implements EntryValue {
    public long length;
}
