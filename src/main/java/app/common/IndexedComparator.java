package app.common;

import app.library3.ChapterKey;

import java.util.Comparator;

/**
 * Orders table-of-contents keys by page number, lowest first. kind names the order the caller
 * wants; the archives sort their tables of contents with kind 9.
 */
public final class IndexedComparator implements Comparator {
    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(((ChapterKey) a).number, ((ChapterKey) b).number);
    }
}
