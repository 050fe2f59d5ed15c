/*
 * A long press toggles a row's checked state in the folder picker dialog and updates the confirm
 * button's label to match.
 */
package app.folder;

import android.view.View;
import android.widget.AbsListView;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.io.File;

public final class FolderLongClickListener implements View.OnLongClickListener {
    public final PickerListAdapter adapter;
    public final int position;
    public final FileHeader item;

    public FolderLongClickListener(PickerListAdapter adapter, int position, FileHeader fileHeader) {
        this.adapter = adapter;
        this.position = position;
        this.item = fileHeader;
    }

    @Override
    public final boolean onLongClick(View view) {
        FolderPickerDialog dialog = (FolderPickerDialog) this.adapter.host;
        AbsListView absListView = dialog.folderList;
        int pos = this.position;
        absListView.setItemChecked(pos, !absListView.isItemChecked(pos));
        // The list is single-choice, so the count is 0 or 1. Unchecking moves into the pressed
        // folder and restores the plain label; checking shows the label followed by the count,
        // such as "(1)".
        if (dialog.folderList.getCheckedItemCount() == 0) {
            dialog.setCurrentDir(new File(this.item.path));
            dialog.addButton.setText(R.string.folder_pick_select);
        } else {
            dialog.addButton.setText(String.format("%s (%d)", dialog.getString(R.string.folder_pick_select), Integer.valueOf(dialog.folderList.getCheckedItemCount())));
        }
        return true;
    }
}
