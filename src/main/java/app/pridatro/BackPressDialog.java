/*
 * Routes the Back key for three dialog hosts, chosen by the integer mode given at construction.
 * Mode 0 steps back through a search fragment's open panels. Mode 1 closes the dialog and then
 * moves a folder picker to the parent directory. Any other mode closes it and then lets a
 * library-folders browser navigate up. Each branch casts owner to the fragment type its mode
 * expects, so mode and owner must be paired when the dialog is built, or the first Back press
 * throws ClassCastException.
 */
package app.pridatro;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.Objects;

import app.folder.FolderPickerDialog;
import app.dialogs.ManageLibraryFoldersFragment;

public final class BackPressDialog extends Dialog {

    /**
     * Selects the branch in onBackPressed: 0 and 1 are the only explicit values, and every other
     * value takes the library-folders branch.
     */
    public final int mode;
    public final androidx.fragment.app.DialogFragment owner;

    public BackPressDialog(androidx.fragment.app.DialogFragment owner, Context context, int themeId, final int mode) {
        super(context, themeId);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onBackPressed() {
        switch (mode) {
            // Back closes the innermost open panel first: the apply view, then volume details, and
            // only then the dialog itself.
            case 0: { // Search results dialog
                final SearchFragment searchFragment = (SearchFragment) this.owner;
                if (searchFragment.applyView != null && searchFragment.applyView.getVisibility() == View.VISIBLE) {
                    searchFragment.applyView.setVisibility(View.GONE);
                    if (searchFragment.helper != null) {
                        // Removing the helper fragment keeps the embedded editor in step with the
                        // hidden apply panel. The apply view's close button performs the same
                        // removal.
                        final FragmentManager fragmentManager = searchFragment.getChildFragmentManager();
                        // Throws NullPointerException if getChildFragmentManager() returned null.
                        Objects.requireNonNull(fragmentManager);
                        final androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(searchFragment.helper);
                        transaction.commit();
                    }
                } else if (searchFragment.volumeDetailsView != null
                        && searchFragment.volumeDetailsView.getVisibility() == View.VISIBLE) {
                    searchFragment.volumeDetailsView.setVisibility(View.GONE);
                } else {
                    super.onBackPressed();
                }
                return;
            }
            case 1: {
                // super.onBackPressed() runs before the directory change, so the picker's current
                // directory still moves up. At a root, where getParentFile() is null, nothing
                // further happens.
                super.onBackPressed();
                final FolderPickerDialog folderDialog = (FolderPickerDialog) this.owner;
                if (folderDialog.currentDir != null && folderDialog.currentDir.getParentFile() != null) {
                    final File parentFile = folderDialog.currentDir.getParentFile();
                    folderDialog.setCurrentDir(parentFile);
                    return;
                }
                return;
            }
            default: { // Manage library folders dialog
                super.onBackPressed();
                final ManageLibraryFoldersFragment folders = (ManageLibraryFoldersFragment) this.owner;
                // Only while the add-folder panel is visible: if navigateUp() returns false,
                // revealFolderAddPanel() is called. A null folderBrowser skips both.
                if (folders.folderAddView.getVisibility() == View.VISIBLE) {
                    if (folders.folderBrowser != null && !folders.folderBrowser.navigateUp()) {
                        folders.revealFolderAddPanel();
                    }
                }
            }
        }
    }
}
