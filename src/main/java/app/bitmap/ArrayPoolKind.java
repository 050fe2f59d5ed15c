/*
 * Wraps an integer kind and names the matching array pool through describe, with every nonzero
 * kind going to the integer pool.
 */
package app.bitmap;

public final class ArrayPoolKind {
    public final int kind;    // 0 = ByteArrayPool, anything else = IntegerArrayPool

    public ArrayPoolKind(int kind) {
        this.kind = kind;
    }

    public final String describe() {
        switch (kind) {
            case 0: return "ByteArrayPool";
            default:     return "IntegerArrayPool";
        }
    }
}
