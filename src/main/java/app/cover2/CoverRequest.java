/*
 * Holds the inputs for loading one cover image, which ComicModelLoader kind 0 receives as its
 * model. One form is a ComicBookData with a File (sourceType 1, fromFile true, cached false). The
 * other is a BaseArchive with a caller-chosen cached flag (sourceType 2, fromFile false). Both
 * carry a page index.
 */
package app.cover2;

import android.content.Context;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.io.File;

import app.archive.BaseArchive;

public final class CoverRequest {
    public final boolean cached;
    public final Context context;
    public ComicBookData comicBook;
    public BaseArchive source;
    public final int pageIndex;
    public final boolean fromFile;
    public File file;
    public final int sourceType;

    public CoverRequest(Context context, ComicBookData comicBook, int pageIndex, File file) {
        this.cached = false;
        this.context = context;
        this.sourceType = 1;
        this.comicBook = comicBook;
        this.pageIndex = pageIndex;
        this.fromFile = true;
        this.file = file;
    }

    /**
     * comicBook and file stay null in this form, just as source stays null in the other
     * constructor.
     */
    public CoverRequest(Context context, BaseArchive source, int pageIndex, boolean cached) {
        this.context = context;
        this.sourceType = 2;
        this.source = source;
        this.pageIndex = pageIndex;
        this.fromFile = false;
        this.cached = cached;
    }
}
