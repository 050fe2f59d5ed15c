/*
 * Handles the column-size radio group in the library customization dialog. Choosing the relative
 * option saves true to a boolean preference, enables the slider and disables both size inputs;
 * choosing the fixed option does the reverse. Mode 0 writes "use_relative_column_size" and then
 * refreshes the list fragments of the host activity that match the dialog's listMode. Any other
 * mode writes the "lib_cat_" key and refreshes only LibraryFlexFragment instances. In both paths
 * the preference is saved before any fragment is refreshed.
 */
package app.reader.ui2;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.prefs.AppSettings;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.slider.Slider;

import java.util.List;

public final class ColumnSizeModeListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * Mode 0 uses "use_relative_column_size" and the listMode-aware refresh. Any other value uses
     * "lib_cat_use_relative_column_size" and refreshes only LibraryFlexFragment.
     */
    public final int mode;
    public final LibraryCustomizationDialog settings;
    public final Slider slider;
    public final EditText widthInput;
    public final EditText heightInput;

    public ColumnSizeModeListener(LibraryCustomizationDialog viewPagerSettings, Slider slider, EditText editText, EditText editText2, int i) {
        this.mode = i;
        this.settings = viewPagerSettings;
        this.slider = slider;
        this.widthInput = editText;
        this.heightInput = editText2;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (this.mode) {
            case 0:
                AppSettings appSettings = this.settings.settings;
                Slider slider = this.slider;
                View editText = this.widthInput;
                View editText2 = this.heightInput;
                if (i == R.id.radio_relative) {
                    appSettings.saveBoolean("use_relative_column_size", true);
                    slider.setEnabled(true);
                    editText.setEnabled(false);
                    editText2.setEnabled(false);
                } else if (i == R.id.radio_fixed) {
                    appSettings.saveBoolean("use_relative_column_size", false);
                    slider.setEnabled(false);
                    editText.setEnabled(true);
                    editText2.setEnabled(true);
                }
                // With no host activity the choice is saved but no fragment is refreshed. Each
                // fragment is tested together with listMode. With listMode 0 only
                // LibraryFlexFragment gets setColumnCount(1). With listMode 2
                // ComicCategoryExpandedFragment and ComicFolderFragment get -1. Any other listMode
                // refreshes nothing.
                LibraryCustomizationDialog dialog = this.settings;
                FragmentActivity hostActivity = dialog.hostActivity;
                if (hostActivity != null) {
                    for (Fragment fragment : hostActivity.getSupportFragmentManager().getFragments()) {
                        if ((fragment instanceof LibraryFlexFragment) && dialog.listMode == 0) {
                            ((LibraryFlexFragment) fragment).setColumnCount(1);
                        } else if ((fragment instanceof ComicCategoryExpandedFragment) && dialog.listMode == 2) {
                            ((ComicCategoryExpandedFragment) fragment).updateColumnCount(-1);
                        } else if ((fragment instanceof ComicFolderFragment) && dialog.listMode == 2) {
                            ((ComicFolderFragment) fragment).updateSpanCount(-1);
                        }
                    }
                    return;
                }
                return;
            default:
                AppSettings appSettings2 = this.settings.settings;
                Slider slider2 = this.slider;
                View editText3 = this.widthInput;
                View editText4 = this.heightInput;
                if (i == R.id.radio_relative) {
                    appSettings2.saveBoolean("lib_cat_use_relative_column_size", true);
                    slider2.setEnabled(true);
                    editText3.setEnabled(false);
                    editText4.setEnabled(false);
                }
                if (i == R.id.radio_fixed) {
                    appSettings2.saveBoolean("lib_cat_use_relative_column_size", false);
                    slider2.setEnabled(false);
                    editText3.setEnabled(true);
                    editText4.setEnabled(true);
                }
                // Unlike mode 0, this path refreshes every LibraryFlexFragment whatever the
                // dialog's listMode is.
                for (Fragment fragment2 : this.settings.hostActivity.getSupportFragmentManager().getFragments()) {
                    if (fragment2 instanceof LibraryFlexFragment) {
                        ((LibraryFlexFragment) fragment2).setColumnCount(1);
                    }
                }
                return;
        }
    }
}
