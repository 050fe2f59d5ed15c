package app.reader3;

import androidx.fragment.app.Fragment;

import app.library2.LibraryMode;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

/**
 * What the BetaViewerActivity reader shows: its fragment, the mode it was opened in and the
 * library's own instance of the comic (BetaViewerActivity broadcasts it when a library reader
 * closes).
 */
public final class ReaderPresenter {
    public final Fragment fragment;
    public final LibraryMode mode;
    public ComicBookData book;

    public ReaderPresenter(Fragment fragment, LibraryMode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }
}
