/*
 * Persists a column count typed into a field of the library customization dialog and then
 * refreshes the open library fragments. The mode fixed at construction picks the settings key: 0
 * category portrait, 1 category landscape, 2 portrait, and any other value landscape. Only
 * onTextChanged does work. It saves through owner.settings and then walks every fragment of the
 * dialog's host activity. The category modes refresh every LibraryFlexFragment, while the other
 * two modes choose which fragment types to refresh from the dialog's listMode.
 */
package app.reader.ui2;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.List;

public final class ColumnSizeWatcher
        implements TextWatcher
{
    /**
     * Set once in the constructor. Only 0, 1 and 2 name their own keys, and any other value uses
     * the landscape key.
     */
    public final int mode;
    public final LibraryCustomizationDialog owner;

    public ColumnSizeWatcher(LibraryCustomizationDialog dialog, int mode)
    {
        this.mode = mode;
        owner = dialog;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    /**
     * Runs on every edit, not once the field is done, so typing "1" then "2" in a category field
     * saves 1 and then 12, refreshing fragments each time.
     */
    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        switch (mode)
        {
            case 0:
                saveCategoryPortraitColumns(charsequence);
                break;
            case 1:
                saveCategoryLandscapeColumns(charsequence);
                break;
            case 2:
                savePortraitColumns(charsequence);
                break;
            default:
                saveLandscapeColumns(charsequence);
                break;
        }
    }

    private void saveCategoryPortraitColumns(CharSequence charSequence)
    {
        // Empty text and text made only of zeros skip the save and keep the stored value, but the
        // fragments are still refreshed.
        // Non-digit text makes parseInt throw NumberFormatException.
        if (charSequence.length() != 0 && !charSequence.toString().matches("0+")) {
            // The value comes first and the key second in this saveInt call.
            owner.settings.saveInt(
                    Integer.parseInt(charSequence.toString()),
                    "lib_cat_portrait_column_size"
            );
        }

        // Every LibraryFlexFragment among the host activity's current fragments gets
        // setColumnCount(0), whatever the dialog's listMode is.
        for (androidx.fragment.app.Fragment fragment :
                owner.hostActivity.getSupportFragmentManager().getFragments()) {

            if (fragment instanceof LibraryFlexFragment lff) {
                lff.setColumnCount(0);
            }
        }
    }

    /**
     * Same rules as the portrait category path, using the landscape category key.
     */
    private void saveCategoryLandscapeColumns(CharSequence charSequence)
    {
        if (charSequence.length() != 0 && !charSequence.toString().matches("0+")) {
            owner.settings.saveInt(
                    Integer.parseInt(charSequence.toString()),
                    "lib_cat_landscape_column_size"
            );
        }

        for (androidx.fragment.app.Fragment fragment :
                owner.hostActivity.getSupportFragmentManager().getFragments()) {

            if (fragment instanceof LibraryFlexFragment lff) {
                lff.setColumnCount(0);
            }
        }
    }

    private void savePortraitColumns(CharSequence charSequence)
    {
        // Unlike the category variants, empty or all-zero text still saves, using a default of 3.
        int columnSize = 3;
        // "0+" matches only text made entirely of zeros, so "000" saves 3 while "007" parses to 7.
        if (charSequence.length() != 0 && !charSequence.toString().matches("0+")) {
            columnSize = Integer.parseInt(charSequence.toString());
        }

        // Saved before the fragment loop, so the refreshed fragments run after the new value is
        // stored.
        owner.settings.saveInt(columnSize, "portrait_column_size");

        for (androidx.fragment.app.Fragment fragment :
                owner.hostActivity.getSupportFragmentManager().getFragments()) {

            // With listMode 0 only LibraryFlexFragment is refreshed, and with listMode 2 only the
            // expanded category and folder fragments are, each given -1. Any other listMode saves
            // the value but refreshes nothing.
            if (fragment instanceof LibraryFlexFragment lff && owner.listMode == 0) {
                lff.setColumnCount(0);
            }
            else if (fragment instanceof ComicCategoryExpandedFragment cef && owner.listMode == 2) {
                cef.updateColumnCount(-1);
            }
            else if (fragment instanceof ComicFolderFragment cff && owner.listMode == 2) {
                cff.updateSpanCount(-1);
            }
        }
    }

    private void saveLandscapeColumns(CharSequence charSequence)
    {
        // Empty or all-zero text falls back to 6 columns, and that value is saved.
        int columnSize = 6;
        // Typing "0" saves 6, and typing "12" saves 12.
        if (charSequence.length() != 0 && !charSequence.toString().matches("0+")) {
            columnSize = Integer.parseInt(charSequence.toString());
        }

        owner.settings.saveInt(columnSize, "landscape_column_size");

        for (androidx.fragment.app.Fragment fragment :
                owner.hostActivity.getSupportFragmentManager().getFragments()) {

            // Same fragment selection by listMode as the portrait path.
            if (fragment instanceof LibraryFlexFragment lff && owner.listMode == 0) {
                lff.setColumnCount(0);
            }
            else if (fragment instanceof ComicCategoryExpandedFragment cef && owner.listMode == 2) {
                cef.updateColumnCount(-1);
            }
            else if (fragment instanceof ComicFolderFragment cff && owner.listMode == 2) {
                cff.updateSpanCount(-1);
            }
        }
    }

    private void afterCategoryPortraitText(Editable editable) {}

    private void afterCategoryLandscapeText(Editable editable) {}

    private void afterPortraitText(Editable editable) {}

    private void afterLandscapeText(Editable editable) {}

    private void beforeLandscapeText(int start, int before, int count, CharSequence s) {}

    private void beforePortraitText(int start, int before, int count, CharSequence s) {}

    private void beforeCategoryLandscapeText(int start, int before, int count, CharSequence s) {}

    private void beforeCategoryPortraitText(int start, int before, int count, CharSequence s) {}
}
