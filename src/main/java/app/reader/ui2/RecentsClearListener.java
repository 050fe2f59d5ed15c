/*
 * Clears the reading history when its dialog button is pressed, whichever button it is. Every row
 * of the recents table is deleted, the app's recentBooks list is reloaded and then emptied, and
 * the HistoryFragment's list is refreshed.
 */
package app.reader.ui2;

import android.content.DialogInterface;

import app.database.LibraryDatabase;
import app.db.DatabaseHelper;

import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class RecentsClearListener implements DialogInterface.OnClickListener {
    public final HistoryFragment owner;

    public RecentsClearListener(HistoryFragment hist) {
        this.owner = hist;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HistoryFragment that = this.owner;
        // clear the stored recents, then the in-memory list, then refresh the screen
        LibraryDatabase db = LibraryDatabase.getInstance(that.activity);
        ((DatabaseHelper) db.recentsHelper).getWritableDatabase().delete("recents", null, null);
        KuroReaderApp app = KuroReaderApp.getInstance();
        app.loadRecentBooks();
        app.recentBooks.clear();
        that.refreshList();
    }
}
