package app.adapter;

import app.library3.ReadingProgress;

import java.util.Comparator;

/**
 * Orders the bookmarks of a BookmarkAdapter by its sortMode: 0 by page, 1 by date; sortReverse
 * turns the order round.
 */
public final class BookmarkComparator implements Comparator {
    public final int kind;
    public final BookmarkAdapter adapter;

    public BookmarkComparator(int kind, BookmarkAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object a, Object b) {
        ReadingProgress first = (ReadingProgress) a;
        ReadingProgress second = (ReadingProgress) b;
        int result = adapter.sortMode == 1
                ? Long.compare(first.updatedAt, second.updatedAt)
                : Integer.compare(first.totalPages, second.totalPages);
        return adapter.sortReverse ? -result : result;
    }
}
