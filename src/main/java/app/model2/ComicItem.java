/*
 * List row for one comic book, with type 0 to tell it apart from HeaderItem (type 1) and a mutable
 * index.
 */
package app.model2;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

public final class ComicItem extends ListItem {
    public ComicBookData comicBook;
    public int index;

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final int getType() {
        return 0;
    }
}
