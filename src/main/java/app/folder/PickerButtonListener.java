package app.folder;

import android.view.View;

/**
 * Routes a picker button click by mode: mode 1 calls dismiss(); mode 0 and any other value
 * confirm the folder.
 */
public final class PickerButtonListener implements View.OnClickListener {
    public final int mode; 
    public final FolderPickerDialog dialog;

    public PickerButtonListener(FolderPickerDialog folderPickerDialog, int mode) {
        this.mode = mode;
        this.dialog = folderPickerDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.dialog.confirmFolder();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.confirmFolder();
                return;
        }
    }
}
