/*
 * Handles clicks on a QuickReaderSettingsFragment tab: mode 0 selects tab 0 and any other mode
 * selects tab 1, then the stored anchor view is handed to setupTabs.
 */
package app.reader.ui2;

import android.view.View;

public final class FolderModeClickListener implements View.OnClickListener {
    public final int mode;
    public final QuickReaderSettingsFragment owner;
    public final View anchorView;

    public FolderModeClickListener(QuickReaderSettingsFragment owner, View anchorView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @Override
    public final void onClick(View view) {
        QuickReaderSettingsFragment s = this.owner;
        switch (this.mode) {
            case 0: {
                s.selectedTab = 0;
                s.setupTabs(this.anchorView);
                return;
            }
            default: {
                s.selectedTab = 1;
                s.setupTabs(this.anchorView);
                return;
            }
        }
    }
}
