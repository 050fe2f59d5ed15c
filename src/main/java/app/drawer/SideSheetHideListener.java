package app.drawer;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.accessibility.PageAdvanceListener;

public final class SideSheetHideListener implements PageAdvanceListener {
    public final SideSheetBehavior behavior;
    public final int state;

    public SideSheetHideListener(SideSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    /**
     * Passes the state captured at construction to behavior.v and always reports the click as
     * handled.
     */
    @Override
    public boolean onClick(View view) {
        behavior.v(state);
        return true;
    }
}
