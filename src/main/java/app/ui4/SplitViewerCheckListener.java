/*
 * Shared checked-change handler for four visibility checkboxes on the split viewer setup screen.
 * The changed box is matched by identity against the stored references. Its state is written as 1
 * or 0 into the matching activity field and saved under that field's preference key.
 * updateVisibility then runs on every call.
 */
package app.ui4;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;

public final class SplitViewerCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox pluginBarCheckBox;
    public final CheckBox selectionSliderCheckBox;
    public final CheckBox navBarCheckBox;
    public final CheckBox scrollPreviewCheckBox;
    public final SplitViewerSetupActivity activity;

    public SplitViewerCheckListener(SplitViewerSetupActivity activity, CheckBox pluginBarCheckBox,
                                     CheckBox selectionSliderCheckBox, CheckBox navBarCheckBox,
                                     CheckBox scrollPreviewCheckBox) {
        this.activity = activity;
        this.pluginBarCheckBox = pluginBarCheckBox;
        this.selectionSliderCheckBox = selectionSliderCheckBox;
        this.navBarCheckBox = navBarCheckBox;
        this.scrollPreviewCheckBox = scrollPreviewCheckBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SplitViewerSetupActivity a = activity;

        // The comparison is by identity: a box that is not one of the four skips all branches but
        // still reaches updateVisibility.
        if (buttonView == pluginBarCheckBox) {
            // Checked stores 1 and unchecked stores 0; for example, unticking the plugin bar box
            // saves 0 under reader_visibility_plugin_bar.
            a.pluginBarVisibility = isChecked ? 1 : 0;
            KuroReaderApp.getInstance().prefs.saveInt(a.pluginBarVisibility, "reader_visibility_plugin_bar");
        } else if (buttonView == selectionSliderCheckBox) {
            a.selectionSliderVisibility = isChecked ? 1 : 0;
            KuroReaderApp.getInstance().prefs.saveInt(a.selectionSliderVisibility, "reader_visibility_selection_slider");
        } else if (buttonView == navBarCheckBox) {
            a.navBarVisibility = isChecked ? 1 : 0;
            KuroReaderApp.getInstance().prefs.saveInt(a.navBarVisibility, "reader_visibility_nav_bar");
        } else if (buttonView == scrollPreviewCheckBox) {
            a.scrollPreviewVisibility = isChecked ? 1 : 0;
            KuroReaderApp.getInstance().prefs.saveInt(a.scrollPreviewVisibility, "reader_visibility_scroll_preview");
        }

        // The field is assigned before this call, so updateVisibility sees the new value.
        a.updateVisibility();
    }
}
