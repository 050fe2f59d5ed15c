/*
 * Keeps a final reference to its owning LibraryFlexFragment and has no other behaviour.
 */
package app.reader.ui2;

public final class LibraryHolder {
    public final LibraryFlexFragment owner;

    public LibraryHolder(LibraryFlexFragment owner) {
        this.owner = owner;
    }

}
