package app.drawer;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class SideSheetHideListener implements AccessibilityViewCommand {
    public final SideSheetBehavior behavior;
    public final int state;

    public SideSheetHideListener(SideSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    /**
     * Passes the state captured at construction to behavior.setState and always reports the action as
     * handled.
     */
    @Override
    public boolean perform(View view, CommandArguments arguments) {
        behavior.setState(state);
        return true;
    }
}
