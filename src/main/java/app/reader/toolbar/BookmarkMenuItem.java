/*
 * Toolbar button for page bookmarks in the reader. refreshBookmarkState looks up the current page,
 * and in double-page mode the page after it, stores the answer in bookmarked and swaps the icon.
 * onButtonClick reads that flag to choose between inserting a new row and opening BookmarkPopup
 * for the existing one. The popup calls back into this item after a remove, so the flag is
 * recomputed there as well.
 */
package app.reader.toolbar;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.reader.ui2.NewReaderFragment;
import app.library3.ReadingProgress;
import app.dialogs.BookmarksDialog;
import app.background.ActionHandler;
import app.reader.TaggedCallback;
import app.database.LibraryDatabase;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;
import java.util.Objects;

public class BookmarkMenuItem extends ToolbarButtonController {
    public BookmarkMenuItem(Context a, Boolean b) {
        super(a, b);
    }

    @Override
    public ButtonConfig getConfig() {
        ButtonConfig cfg2 = new ButtonConfig();
        cfg2.tag = 302;
        cfg2.group = 2;
        cfg2.tooltipRes = R.string.viewer_bookmark;
        cfg2.iconRes = R.drawable.ic_bookmark_outline;
        cfg2.longPressEnabled = true;
        cfg2.inactive = true;
        cfg2.shortcut = "Ctrl + B";
        cfg2.viewId = R.id.plg_btn_bookmark;
        return cfg2;
    }

    /**
     * Result of the last refreshBookmarkState call; it stays false until the first refresh, so a
     * click before then inserts a row.
     */
    public boolean bookmarked = false;

    @Override
	public boolean isEnabled() {
		// Each call to isEnabled also opens the bookmarks dialog before answering true.
		showBookmarkDialog();
		return true;
	}

	@Override
    public final void onButtonClick(View v) {
        // obtem referencia
        Fragment fragment = this.host;
        if (fragment == null) return;
        if (!(fragment instanceof NewReaderFragment)) return;
        NewReaderFragment handle = (NewReaderFragment) fragment;

        // Not bookmarked: insert a row for the saved page only, even in double-page mode, where
        // refreshBookmarkState also accepts the next page.
        if (! this.bookmarked) {
            // adiciona bookmark no db

                KuroReaderApp app = KuroReaderApp.getInstance();

                int targetComicId = handle.comicData.id;
                long date = System.currentTimeMillis();
                int pageNumber = handle.comicData.savedPage;
                LibraryDatabase database = app.database;
                Objects.requireNonNull(database);
                ContentValues values = new ContentValues();
                values.put("comic_id", targetComicId);
                values.put("date", date);
                values.put("page_number", pageNumber);
                values.put("page_notes", (String) null);
                SQLiteDatabase db = (SQLiteDatabase) database.bookmarksWriteDb;
                // Refreshing after the insert turns the icon filled and makes the next click open
                // the popup instead of adding another row.
                db.insert("bookmarks", "null", values);

                // atualiza flag
                refreshBookmarkState();

        } else {
            // exibe popup de bookmark
            Context themedContext = this.resolveContext();
            // The popup loads the matching row itself and is lifted by the button height plus 10
            // px, e.g. a 48 px button gives a y offset of -58.
            PopupWindow popup = new BookmarkPopup(this, themedContext, handle.comicData, handle);
            this.host.getActivity().getWindow().getDecorView();
            popup.showAsDropDown(v, 0, -v.getMeasuredHeight() - 10);
        }
    }

	@Override
	public final void onDetached() {
		refreshBookmarkState();
	}

	/**
	 * State 2: the reader moved to another page; the icon (and what a click does) follows whether
	 * that page is bookmarked.
	 */
	@Override
	public final void onStateChanged(int state) {
		if (state == 2) refreshBookmarkState();
	}

	public final void refreshBookmarkState() {
		Fragment nf = this.host;
		if (nf == null) return;
		if (!(nf instanceof NewReaderFragment)) return;

		NewReaderFragment handle = (NewReaderFragment) nf;
		// atualiza icon do bookmark
		ReadingProgress probe = new ReadingProgress();
		// ReadingProgress serves as the lookup key: pageNumber carries the comic id and totalPages
		// the page, the same mapping BookmarkPopup uses when it reads a row.
		probe.pageNumber = handle.comicData.id;
		probe.totalPages = handle.comicData.savedPage;

		KuroReaderApp app = KuroReaderApp.getInstance();
		bookmarked = app.database.hasBookmark(probe);
		// verificar contra next page (modo double)
		if (!bookmarked && handle.doublePageMode) {
			// Example: saved page 12 in double-page mode checks page 12, then page 13 only if 12
			// has no bookmark.
			probe.totalPages = handle.comicData.savedPage + 1;
			bookmarked = app.database.hasBookmark(probe);
		}		

		getButton().setIcon(bookmarked ? R.drawable.ic_bookmark_fill : R.drawable.ic_bookmark_outline);
	}

	public final void showBookmarkDialog() {
		Fragment nf = this.host;
		if (nf == null) return;
		if (!(nf instanceof NewReaderFragment)) return;
		NewReaderFragment handle = (NewReaderFragment) nf;
		// exibe overlay de select bookmark do sql
		BookmarksDialog dialog = new BookmarksDialog();
		dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog); // seta style
		// params
		dialog.bookmarkRepo = handle.archive;
		dialog.comicData = handle.comicData;
		dialog.optionsHelper = new ActionHandler(dialog, 16, handle);
		dialog.dismissHelper = new TaggedCallback(17, this);
		// The repository, comic and helpers are handed over as fields rather than arguments before
		// showing under the tag dialog_bookmark.
		dialog.show(this.host.getParentFragmentManager(), "dialog_bookmark");
	}
}
