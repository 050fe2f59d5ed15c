/*
 * Extends NamedKey's id and name with a FileTime and start and end values, all final and set once
 * in the constructor.
 */
package app.codec;

import com.hierynomus.msdtyp.FileTime;

public final class ComposedKey extends NamedKey {
    public final FileTime payload;
    public final long start;
    public final long end;

    public ComposedKey(long id, String string, FileTime payload, long start, long end) {
        super(id, string);

        this.payload = payload;
        this.start = start;
        this.end = end;
    }

    public final FileTime getPayload() {
        return this.payload;
    }

    public final long getStart() {
        return this.start;
    }

    public final long getEnd() {
        return this.end;
    }
}
