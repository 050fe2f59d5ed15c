/*
 * Runs one update on a LibraryFlexFragment, chosen by kind, so one Runnable type can be posted for
 * several jobs. Kind 0 refreshes the empty-state views. Kind 1 refreshes the selection counter and
 * the action-mode buttons. Kinds 2 to 5 leave action mode. Any other kind rebuilds the adapter's
 * list from the favorite comics.
 */
package app.reader.ui2;

import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import app.adapter.ComicLibraryAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runnable that updates a LibraryFlexFragment; the kind selects which update runs.
 */
public final class ActionModeRefreshTask implements Runnable {
    /**
     * Picks the branch in run(); values 2 to 5 share one behaviour, and values above 5 or below 0
     * take the favorites rebuild.
     */
    public final int kind;
    public final LibraryFlexFragment owner;

    public ActionModeRefreshTask(LibraryFlexFragment owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                owner.updateEmptyViews();
                break;
            // Shows the count as "selected/total": 3 picked out of 12 comics gives "3/12". Delete,
            // favorite, collection and status are enabled only while at least one comic is
            // selected.
            case 1:
                ((TextView) owner.rootView.findViewById(R.id.selectionText)).setText(String.format(Locale.getDefault(), "%d/%d", ((ComicLibraryAdapter) owner.adapter).selectedComics.size(), ((ComicLibraryAdapter) owner.adapter).comics.size()));
                owner.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(!((ComicLibraryAdapter) owner.adapter).selectedComics.isEmpty());
                owner.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(!((ComicLibraryAdapter) owner.adapter).selectedComics.isEmpty());
                owner.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(!((ComicLibraryAdapter) owner.adapter).selectedComics.isEmpty());
                owner.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(!((ComicLibraryAdapter) owner.adapter).selectedComics.isEmpty());
                break;
            // Kinds 2 to 5 all just call setActionMode(false).
            case 2:
                owner.setActionMode(false);
                break;
            case 3:
                owner.setActionMode(false);
                break;
            case 4:
                owner.setActionMode(false);
                break;
            case 5:
                owner.setActionMode(false);
                break;
            // Refills the adapter's own comics list in place. It keeps, in their original order,
            // only the comics with favorite set from the app-wide list.
            default:
                ((ComicLibraryAdapter) owner.adapter).comics.clear();
                ArrayList<ComicBookData> data = KuroReaderApp.getInstance().getComicBooks();
                for (ComicBookData item : data) {
                    if (item.favorite) {
                        ((ComicLibraryAdapter) owner.adapter).comics.add(item);
                    }
                }
                // The list was changed in place without per-item notifications, so a full data-set
                // change is needed before the rows redraw.
                owner.adapter.notifyDataSetChanged();
                break;
        }
    }
}
