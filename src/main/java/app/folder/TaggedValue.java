/*
 * Pairs an int type tag with an arbitrary value, both fixed at construction.
 */
package app.folder;

public final class TaggedValue {
    public final int type;
    public final Object value;

    public TaggedValue(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
