/*
 * Responds to a finished list filter by choosing which empty-state views the library fragment
 * shows. The target of the MultiTextWatcher host must be a LibraryFlexFragment. The mode given at
 * construction decides whether the filter's result count or the adapter's item count drives the
 * views, and the fragment's libraryMode decides which views take part.
 */
package app.reader.ui2;

import android.view.View;
import android.widget.Filter;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import app.comic.editor.MultiTextWatcher;

public final class FilterResultListener implements Filter.FilterListener {

    /**
     * Its target is cast to LibraryFlexFragment on every callback.
     */
    public final MultiTextWatcher host;

    /**
     * When non-zero, the filter's result count decides the filter-status view; zero falls back to
     * the adapter's item count.
     */
    public final int mode;

    public FilterResultListener(MultiTextWatcher host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final void onFilterComplete(int count) {
        KuroReaderApp kuroReaderApp = KuroReaderApp.getInstance();
        // The library is loaded before any view is updated.
        kuroReaderApp.ensureLoaded();
        kuroReaderApp.comicBooks.isEmpty();

        LibraryFlexFragment fragment = (LibraryFlexFragment) this.host.target;
        int libraryMode = fragment.libraryMode;
        int filterMode = this.mode;
        // Library modes 1 to 5 share the empty view and the filter-status view, mode 6 uses the
        // no-collections view instead, and any other mode changes nothing.
        if (libraryMode == 1 || libraryMode == 2 || libraryMode == 4 || libraryMode == 3 || libraryMode == 5) {
            if (filterMode != 0) {
                fragment.emptyView.setVisibility(View.GONE);
                fragment.filterStatusNone.setVisibility(count != 0 ? 8 : 0);
            } else if (fragment.adapter.getItemCount() == 0) {
                // With an empty adapter and mode 0, favoriteMode decides: 1 gives the empty view
                // the opposite state to the other values, and both 0 and 1 give the filter-status
                // view the same state.
                fragment.emptyView.setVisibility(fragment.favoriteMode == 1 ? 0 : 8);
                fragment.filterStatusNone.setVisibility((fragment.favoriteMode == 0 || fragment.favoriteMode == 1) ? 8 : 0);
            } else {
                fragment.emptyView.setVisibility(View.GONE);
                fragment.filterStatusNone.setVisibility(View.GONE);
            }
        } else if (libraryMode == 6) {
            fragment.emptyView.setVisibility(View.GONE);
            if (filterMode != 0) {
                fragment.noCollectionsView.setVisibility(View.GONE);
                fragment.filterStatusNone.setVisibility(count != 0 ? 8 : 0);
            } else {
                // In the collections mode without a filter, the no-collections view depends only
                // on whether the adapter has items.
                fragment.noCollectionsView.setVisibility(fragment.adapter.getItemCount() != 0 ? 8 : 0);
                fragment.filterStatusNone.setVisibility(View.GONE);
            }
        }
    }
}
