/*
 * Handles the error-dialog buttons of the cover selector. Both action codes do the same thing:
 * they play the reveal animation of the page selector from the clicked view.
 */
package app.dialogs;

import android.view.View;

public final class ReaderDismissListener implements View.OnClickListener {

    public final int action;
    public final CoverSelectorFragment fragment;

    public ReaderDismissListener(CoverSelectorFragment fragment, int observeLifecycle) {
        this.action = observeLifecycle;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CoverSelectorFragment.revealView(this.fragment.pageSelectorView, view);
                return;
            default:
                CoverSelectorFragment.revealView(this.fragment.pageSelectorView, view);
        }
    }
}
