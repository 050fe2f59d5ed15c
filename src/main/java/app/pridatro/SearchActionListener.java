/*
 * Starts the owning fragment's search when the editor action id is 3, and returns true for every
 * editor action, so each one counts as handled.
 */
package app.pridatro;

import android.view.KeyEvent;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {

    public final SearchFragment owner;

    public SearchActionListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId,
            KeyEvent event) {
        final SearchFragment searchFragment = this.owner;
        if (actionId == 3) {
            searchFragment.performSearch();
        }
        return true;
    }
}
