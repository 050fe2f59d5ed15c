/*
 * Holds one LibraryFlexFragment in a final field set at construction.
 */
package app.ui4;

import app.reader.ui2.LibraryFlexFragment;

public final class ComicHolder {
    public final LibraryFlexFragment comic;

    public ComicHolder(LibraryFlexFragment comic) {
        this.comic = comic;
    }
}
