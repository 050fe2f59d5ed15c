/*
 * Routes radio-group changes for two screens by mode. Mode 0 re-sorts the bookmark dialog's
 * adapter and stores the chosen order. Any other mode shows or hides a layout for the cache
 * setting and stores that choice. target is cast without a check, so it must be a BookmarksDialog
 * for mode 0 and a View otherwise.
 */
package app.dialogs;

import android.view.View;
import android.widget.RadioGroup;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.adapter.BookmarkAdapter;
import app.adapter.BookmarkComparator;

import java.util.Collections;

public final class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Selects the branch taken in onCheckedChanged.
     */
    public final int mode;
    /**
     * Host object whose type depends on mode.
     */
    public final Object target;
    public CheckedChangeListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (mode) {
            case 0: {
                BookmarksDialog dialog = (BookmarksDialog) target;
                if (checkedId == R.id.sort_page) {
                    BookmarkAdapter adapter = dialog.adapter;
                    if (adapter != null) {
                        // The reverse flag is read from preferences on each change, so the order
                        // follows whatever the reverse checkbox last saved.
                        boolean currentReverseSorting = KuroReaderApp.getInstance().prefs.getBooleanPreference("bookmark_sort_reverse", false);
                        int currentSortBy = 0;
                        adapter.sortMode = currentSortBy;
                        adapter.sortReverse = currentReverseSorting;
                        // The comparator is given the adapter itself after its sortMode and
                        // sortReverse have been set; refresh then redraws the reordered list.
                        Collections.sort(
                                adapter.items,
                                new BookmarkComparator(0, adapter)
                        );
                        adapter.refresh();
                    }
                    // The choice is saved even when the adapter is null, so onViewCreated still
                    // restores it the next time the dialog opens.
                    KuroReaderApp.getInstance().prefs.saveInt(0, "bookmark_sort");
                } else if (checkedId == R.id.sort_date) {
                    BookmarkAdapter adapter = dialog.adapter;
                    if (adapter != null) {
                        boolean currentReverseSorting = KuroReaderApp.getInstance().prefs.getBooleanPreference("bookmark_sort_reverse", false);
                        int currentSortBy = 1;
                        adapter.sortMode = currentSortBy;
                        adapter.sortReverse = currentReverseSorting;
                        Collections.sort(
                                adapter.items,
                                new BookmarkComparator(0, adapter)
                        );
                        adapter.refresh();
                    }
                    KuroReaderApp.getInstance().prefs.saveInt(1, "bookmark_sort");
                }
                break;
            }
            default: {
                View layout = (View) target;
                // Values stored in cache_enabled_type: 0 for all, 1 for none, 2 for custom; only
                // custom shows the target layout.
                if (checkedId == R.id.cache_enabled_all) {
                    layout.setVisibility(View.GONE);
                    KuroReaderApp.getInstance().prefs.saveInt(0, "cache_enabled_type");
                } else if (checkedId == R.id.cache_enabled_none) {
                    layout.setVisibility(View.GONE);
                    KuroReaderApp.getInstance().prefs.saveInt(1, "cache_enabled_type");
                } else if (checkedId == R.id.cache_enabled_custom) {
                    layout.setVisibility(View.VISIBLE);
                    KuroReaderApp.getInstance().prefs.saveInt(2, "cache_enabled_type");
                }
                break;
            }
        }
    }
}
