/*
 * Node of a circular doubly linked list, starting linked to itself.
 */
package app.bitmap;

public final class LinkedEntry {
    public final Object value;
    public LinkedEntry next = this;
    public LinkedEntry prev = this;

    public LinkedEntry(ArrayKey value) {
        this.value = value;
    }
}
