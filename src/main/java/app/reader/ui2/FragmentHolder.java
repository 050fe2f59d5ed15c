/*
 * Holds a final reference to a LibraryFlexFragment and has no other behaviour.
 */
package app.reader.ui2;

public final class FragmentHolder {
    public final LibraryFlexFragment owner;

    public FragmentHolder(LibraryFlexFragment owner) {
        this.owner = owner;
    }

}
