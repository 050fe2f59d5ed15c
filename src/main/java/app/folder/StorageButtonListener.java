/*
 * Switches the folder picker to a storage volume root. Mode 0 opens the first volume and any other
 * mode opens the second, which needs at least two volumes in the list.
 */
package app.folder;

import android.view.View;

import app.reader.StorageInfo;

import java.io.File;
import java.util.ArrayList;

public final class StorageButtonListener implements View.OnClickListener {
    public final int mode; 
    public final FolderPickerDialog dialog;
    public final ArrayList files;

    public StorageButtonListener(FolderPickerDialog folderPickerDialog, ArrayList volumes, int mode) {
        this.mode = mode;
        this.dialog = folderPickerDialog;
        this.files = volumes;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The path is wrapped in a File and applied through setCurrentDir, which also
                // clears any checked row.
                File file = new File(((StorageInfo) this.files.get(0)).path);
                this.dialog.setCurrentDir(file);
                return;
            default:
                File file2 = new File(((StorageInfo) this.files.get(1)).path);
                this.dialog.setCurrentDir(file2);
                return;
        }
    }
}
