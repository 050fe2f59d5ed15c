/*
 * Menu entries for a single comic that run one of four actions when clicked, chosen by actionType:
 * open the cover selector (0), open the collection picker (1), flip the favourite flag (2), or
 * open the comic editor for a file (any other value). Each constructor fixes the type, the target
 * object and the icon and title resources. The favourite constructor also supplies default and
 * alternate icon and title pairs and sets alternating. The target is held as Object and cast in
 * onClick, so the constructor used decides which branch can run: types 0 to 2 expect a
 * ComicBookData, and the default branch expects a FileHeader.
 */
package app.comic.browser;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.CollectionPickerDialog;
import app.dialogs.CoverSelectorFragment;
import app.folder.FileHeader;
import app.reader.ActivityResults;
import app.ui4.ActionDispatcher;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

public final class ComicActionItem extends MenuItemView {
    /**
     * Either a ComicBookData or a FileHeader, depending on the constructor; each use casts it to
     * the type its branch expects.
     */
    public final Object target;
    public final int actionType;

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            case 0:
                super.onClick(view);
                // The current activity must be a FragmentActivity for this cast.
                FragmentManager fragmentManager = ((FragmentActivity) ActivityResults.getInstance().getCurrentActivity()).getSupportFragmentManager();
                // super.onClick runs before the action in every branch. The dialog is shown on the
                // support fragment manager of the current activity, not one tied to this view,
                // under the tag cover_selector.
                CoverSelectorFragment.newInstance((ComicBookData) this.target).show(fragmentManager, "cover_selector");
                return;
            case 1:
                super.onClick(view);
                FragmentManager fragmentManager2 = ((FragmentActivity) ActivityResults.getInstance().getCurrentActivity()).getSupportFragmentManager();
                CollectionPickerDialog.newInstance((ComicBookData) this.target).show(fragmentManager2, "manage_collection_dialog");
                return;
            case 2:
                super.onClick(view);
                toggleFavorite();
                return;
            default:
                super.onClick(view);
                // Reached for type 3, the only constructor that stores a FileHeader. The header is
                // passed as the file_header extra, so FileHeader must be a type that an Intent
                // extra can carry.
                Intent intent = new Intent(view.getContext(), ComicEditorNewActivity.class);
                intent.putExtra("file_header", (FileHeader) this.target);
                view.getContext().startActivity(intent);
                return;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (this.actionType) {
            case 2:
                // A long press on the favourite entry swaps the title through toggleTitle before
                // the flag flips, then returns true so the press is consumed; other types fall
                // back to MenuItemView's handling.
                toggleTitle();
                toggleFavorite();
                super.onLongClick(view);
                return true;
            default:
                return super.onLongClick(view);
        }
    }

    public ComicActionItem(ViewGroup group, ComicBookData comicData) {
        super(group.getContext());
        this.actionType = 2;
        this.target = comicData;
        this.iconRes = R.drawable.ic_favorite_outline;
        this.titleRes = R.string.toolbar_favorite;
        // Together with the alt and default resources below, alternating gives the favourite entry
        // two states: the outline icon with the add title, and the filled icon with the remove
        // title.
        this.alternating = true;
        this.titleAltRes = R.string.comic_info_remove_favorite;
        this.titleDefaultRes = R.string.comic_info_add_favorite;
        this.iconAltRes = R.drawable.ic_favorite_fill;
        this.iconDefaultRes = R.drawable.ic_favorite_outline;
    }

    public void toggleFavorite() {
        // The flag is flipped and lastRead is set before saving, so the database row and the
        // object passed to replaceComicBook carry the new state. lastRead is in whole seconds,
        // e.g. 5999 ms becomes 5.
        ComicBookData target = (ComicBookData) this.target;
        target.favorite = !target.favorite;
        target.lastRead = System.currentTimeMillis() / 1000;
        KuroReaderApp.getInstance().database.updateComic(target);
        KuroReaderApp.getInstance().replaceComicBook(target);
    }

    public ComicActionItem(ViewGroup group, ComicBookData comicData, ActionDispatcher listener, int type) {
        super(group.getContext());
        this.actionType = type;
        this.target = comicData;
        this.menuListener = listener;
        // Type 1 gets the collection icon and title; every other type, including 0, gets the
        // cover-edit ones.
        switch (type) {
            case 1:
                this.iconRes = R.drawable.ic_bookshelf;
                this.titleRes = R.string.library_collection_title;
                return;
            default:
                this.iconRes = R.drawable.ic_image_edit_outline;
                this.titleRes = R.string.comic_info_cover_edit;
                return;
        }
    }

    public ComicActionItem(ViewGroup group, FileHeader fileHeader, ActionDispatcher listener) {
        super(group.getContext());
        this.actionType = 3;
        this.target = fileHeader;
        this.menuListener = listener;
        this.iconRes = R.drawable.ic_pencil_outline;
        this.titleRes = R.string.comic_info_edit;
    }
}
