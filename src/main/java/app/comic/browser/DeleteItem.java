/*
 * Delete menu entry for one comic. On click it opens a delete confirmation dialog for either the
 * comic's library record or its file, depending on the flag given at construction.
 */
package app.comic.browser;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.DeleteComicsDialog;
import app.dialogs.FileActionDialog;
import app.folder.FileHeader;
import app.reader.ActivityResults;
import app.ui4.ActionDispatcher;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.util.ArrayList;
import java.util.Collections;

public final class DeleteItem extends MenuItemView {
    public final ComicBookData comicData;
    public final FileHeader comicFile;
    public final boolean useComicData;

    public DeleteItem(ViewGroup parent, ComicBookData comicBook, FileHeader comicFile, ActionDispatcher listener, boolean useComicData) {
        super(parent.getContext());
        this.comicData = comicBook;
        this.comicFile = comicFile;
        this.useComicData = useComicData;
        this.menuListener = listener;
        this.iconRes = R.drawable.ic_delete_outline;
        this.titleRes = R.string.file_popup_delete;
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        FragmentManager fragmentManager = ((FragmentActivity) ActivityResults.getInstance().getCurrentActivity()).getSupportFragmentManager();
        // With useComicData set, the library record goes to DeleteComicsDialog; otherwise the file
        // goes to FileActionDialog with mode 1, and when there is no file nothing opens. Each
        // single item is copied into a mutable one-element ArrayList, and both dialogs use the tag
        // batch_delete.
        if (this.useComicData) {
            DeleteComicsDialog.newInstance(new ArrayList<>(Collections.singletonList(this.comicData))).show(fragmentManager, "batch_delete");
        } else if (this.comicFile != null) {
            FileActionDialog.newInstance(new ArrayList<>(Collections.singletonList(this.comicFile)), 1).show(fragmentManager, "batch_delete");
        }
    }
}
