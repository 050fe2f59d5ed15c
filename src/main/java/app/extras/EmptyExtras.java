/*
 * DataHolder with no extra members; EMPTY is one shared instance built with kind 4.
 */
package app.extras;

import app.reader.DataHolder;

public final class EmptyExtras extends DataHolder {
    public static final EmptyExtras EMPTY = new EmptyExtras(4);

    public EmptyExtras(int kind) {
        super(kind);
    }
}
