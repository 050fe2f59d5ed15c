/*
 * Lets the user swipe rows to the right to delete entries from either the reading history or a
 * bookmarks dialog, chosen by kind. Dragging is disabled and both kinds return the same movement
 * flags. Kind 0 deletes the book from the "recents" table, removes it from the HistoryFragment
 * adapter and updates the count label and the empty view. Any other kind treats the fragment as a
 * BookmarksDialog, deletes the bookmark and refreshes its list. The fragment must match the kind,
 * because onSwiped casts it without checking.
 */
package app.reader.ui2;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.adapter.BookmarkAdapter;
import app.database.LibraryDatabase;
import app.dialogs.BookmarksDialog;
import app.library3.ReadingProgress;
import app.tasks.BaseViewHolder;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

public final class HistorySwipeCallback extends ItemTouchHelper.Callback {

    /**
     * 0 handles HistoryFragment rows; any other value handles BookmarksDialog rows.
     */
    public final int kind;
    public final Fragment fragment;

    public HistorySwipeCallback(int i, Fragment fragment) {
        this.kind = i;
        this.fragment = fragment;
    }

    // Rows are not dragged.
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    // 2056 = makeMovementFlags(0, ItemTouchHelper.RIGHT): a row is only swiped to the right.
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        switch (this.kind) {
            case 0:
                return 2056;
            default:
                return 2056;
        }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int i = this.kind;
        Fragment fragment = this.fragment;
        switch (i) {
            case 0 -> {
                // The book is read at this position before it is removed from the adapter list.
                // Removing it first would shift the list and delete a different entry from the
                // database.
                int actualPosition = viewHolder.getPosition();
                HistoryFragment historyFragment = (HistoryFragment) fragment;
                LibraryDatabase database = historyFragment.app.database;
                ComicBookData cb = (ComicBookData) historyFragment.adapter.comics.get(actualPosition);
                // Books with serieId 0 are matched by file path, quoted by sqlEscapeString
                // (it's.cbz becomes 'it''s.cbz'). Other books are matched by their library id.
                String whereClause = cb.serieId == 0
                        ? "path= " + DatabaseUtils.sqlEscapeString(cb.filepath)
                        : "lib_id= " + cb.id;
                ((SQLiteDatabase) database.recentsWriteDb).delete("recents", whereClause, null);
                historyFragment.adapter.comics.remove(actualPosition);
                // notifyItemRemoved animates only that row, which keeps the adapter in step with
                // the list that was just shortened.
                historyFragment.adapter.notifyItemRemoved(actualPosition);
                int numFiles = historyFragment.adapter.comics.size();
                // numFiles both selects the plural form and fills the placeholder. When it reaches
                // 0 the label is cleared right after.
                historyFragment.setFileCountText(historyFragment.getResources().getQuantityString(R.plurals.book_count, numFiles, Integer.valueOf(numFiles)));
                if (numFiles == 0) {
                    historyFragment.setFileCountText("");
                    historyFragment.historyList.setVisibility(View.GONE);
                    historyFragment.emptyView.setVisibility(View.VISIBLE);
                    // The loading view is hidden as well, so only the empty view remains.
                    historyFragment.loadingView.setVisibility(View.GONE);
                } else {
                    historyFragment.historyList.setVisibility(View.VISIBLE);
                    historyFragment.emptyView.setVisibility(View.GONE);
                }
            }
            default -> {
                LibraryDatabase bookmarkDb = KuroReaderApp.getInstance().database;
                BookmarksDialog bookmarksDialog = (BookmarksDialog) fragment;
                BookmarkAdapter bookmarkAdapter = bookmarksDialog.adapter;
                // The bookmark to delete is identified by the chapterNumber of the item at the
                // swiped position, read before the item is removed.
                int removePosition = viewHolder.getPosition();
                bookmarkDb.deleteBookmark(((ReadingProgress) bookmarkAdapter.items.get(removePosition)).chapterNumber);
                BookmarkAdapter bookmarkAdapter1 = bookmarksDialog.adapter;
                int removePosition1 = viewHolder.getPosition();
                bookmarkAdapter1.items.remove(removePosition1);
                // The whole list is rebound. noBookmarksView is shown once the list is empty and
                // is never hidden here.
                bookmarksDialog.adapter.notifyDataSetChanged();
                if (bookmarksDialog.adapter.items.size() == 0) {
                    bookmarksDialog.noBookmarksView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
