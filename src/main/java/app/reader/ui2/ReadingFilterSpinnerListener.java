/*
 * Spinner listener that sets a comic's reading state from the chosen entry, writes that progress
 * to the database, updates the app's copy of the comic and broadcasts a library book-list update.
 * Position 0 is never applied: it moves the selection back to the saved reading filter. A shared
 * one-element flag array lets the owner make the listener skip a single selection event.
 */
package app.reader.ui2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.library2.LibraryUpdate;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class ReadingFilterSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ComicInfoFragment fragment;
    public final Spinner filterSpinner;
    /**
     * One-element array so the caller can share and set the flag; while it is true, the next
     * non-zero selection is swallowed and the flag is cleared.
     */
    public final boolean[] suppressSelectionFlags;

    public ReadingFilterSpinnerListener(ComicInfoFragment fragment, Spinner filterSpinner, boolean[] suppressSelectionFlags) {
        this.fragment = fragment;
        this.filterSpinner = filterSpinner;
        this.suppressSelectionFlags = suppressSelectionFlags;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == 0) {
            // Falls back to 1 when no filter has been saved.
            int currentReadingFilter = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("lib_reading_filter", 1);
            filterSpinner.setSelection(currentReadingFilter);
        } else if (!this.suppressSelectionFlags[0]) {
            ComicInfoFragment fragment = this.fragment;
            if(position == 1) {
                // Position 1 resets progress: both page counters go to 0, and addDate and lastRead
                // become now in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
                fragment.comic.addDate = System.currentTimeMillis() / 1000;
                fragment.comic.lastRead = System.currentTimeMillis() / 1000 ;
                fragment.comic.savedPage = 0;
                fragment.comic.maxPage = 0;
            } else if(position == 2) {
                fragment.comic.lastRead = System.currentTimeMillis() / 1000 ;
                // Position 2 keeps the saved page but raises it to at least 1, and maxPage follows
                // it, e.g. savedPage 0 gives savedPage = maxPage = 1.
                fragment.comic.savedPage = Math.max(1, fragment.comic.savedPage);
                fragment.comic.maxPage = fragment.comic.savedPage;
            } else if(position == 3) {
                fragment.comic.lastRead = System.currentTimeMillis() / 1000 ;
                fragment.comic.savedPage = Math.max(1, fragment.comic.savedPage);
                // Position 3 marks the comic as read through: maxPage jumps to numPages, while
                // savedPage keeps its value with a floor of 1.
                fragment.comic.maxPage = fragment.comic.numPages;
            }

            // Positions above 3 change no field but still write the current values and broadcast.
            KuroReaderApp.getInstance().database.updateComicProgress(fragment.comic.id, fragment.comic.lastRead, fragment.comic.addDate, fragment.comic.savedPage, fragment.comic.maxPage);
            KuroReaderApp.getInstance().updateComicBook(fragment.comic);

            Intent intent = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
            intent.putExtra("LibraryManagerService", LibraryUpdate.UPDATE_BOOK_LIST);
            LocalBroadcastManager.getInstance(fragment.fragmentManager).sendBroadcast(intent);
        } else {
            // A suppressed event only clears the flag and writes nothing, so each time the flag is
            // set exactly one selection is ignored.
            this.suppressSelectionFlags[0] = false;
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
