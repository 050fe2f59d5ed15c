/*
 * A fixed-size dialog that browses local directories and lets the user choose one, asking for
 * write access when the choice isn't writable. onViewCreated wires the buttons, breadcrumb and
 * single-choice list. It then opens either a folder set earlier through setCurrentDir or the first
 * storage volume. Each call to setCurrentDir rebuilds the adapter with the sorted subdirectories
 * of the given folder. Confirming runs confirmFolder, and a permission request comes back through
 * onActivityResult, which dismisses the dialog on success.
 */
package app.folder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.dialogs.MessageDialog;

import app.reader.ReaderUtils;
import app.reader.StorageInfo;
import app.reader.util.TaggedDispatcher;
import app.files.ComicFiles;
import app.ui2.BaseDialogFragment;
import app.pridatro.BackPressDialog;
import app.pridatro.SortComparator;
import smb.LocalStorageBackend;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbLayoutView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FolderPickerDialog extends BaseDialogFragment {
    public Button addButton;
    public View dialogContent;
    public PickerListAdapter adapter;
    public ListView folderList;
    public BreadcrumbLayoutView breadcrumb;
    /**
     * May be set before the view exists; onViewCreated then opens it instead of the first volume.
     */
    public File currentDir;
    public View rootView;

    @Override
    public final boolean isFixedSize() {
        return true;
    }

    @Override
    public final void onCreateContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        layoutInflater.inflate(R.layout.fragment_file_picker, viewGroup, true);
    }

    /**
     * With nothing checked the current folder is chosen; otherwise the single checked child is
     * chosen. A writable path, or one with a saved tree permission, calls dismiss(). Any
     * other path goes to PermissionManagerActivity with request code 812, and onActivityResult
     * finishes from there.
     */
    public final void confirmFolder() {
        String selectedPath;
        if (this.folderList.getCheckedItemCount() == 0) {
            selectedPath = this.currentDir.getAbsolutePath();
        } else {
            ListView listView = this.folderList;
            // The list is single-choice, so the one checked position identifies the chosen child.
            selectedPath = ((FileHeader)listView.getItemAtPosition(listView.getCheckedItemPosition())).path;
        }
        if (selectedPath != null) {
            if (new File(selectedPath).canWrite()) {
                dismiss();
            } else if (KuroReaderApp.getInstance().prefs.findGrantedUri(getContext(), selectedPath) == null) {
                Intent intent = new Intent(getContext(), PermissionManagerActivity.class);
                intent.putExtra("path", selectedPath);
                startActivityForResult(intent, 812, null);
            } else {
                dismiss();
            }
        }
    }

    /**
     * Clears the checks on the old adapter. Only once the view exists does it rebuild the
     * breadcrumb, list and path label; before that, only the folder is stored.
     */
    public final void setCurrentDir(File file) {
        this.currentDir = file;
        PickerListAdapter pickerListAdapter = this.adapter;
        if (pickerListAdapter != null) {
            for (int i = 0; i < this.adapter.getCount(); i++) {
                this.folderList.setItemChecked(i, false);
            }
        }
        if (this.rootView != null) {
            this.breadcrumb.setData(new LocalStorageBackend(0).getDetails(FileHeader.fromPath(file.getAbsolutePath(), true)));
            // A new adapter is made for each folder, so no rows from the previous folder remain.
            this.adapter = new PickerListAdapter(this, requireContext(), 0);
            this.folderList.setAdapter(this.adapter);
            this.adapter.clear();
            ArrayList arrayList = new ArrayList();
            // listFiles returns null for an unreadable path or a non-directory; that case and an
            // empty folder both give an empty list.
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                for (File file2 : listFiles) {
                    // Only subdirectories are listed; plain files are skipped.
                    if (file2.isDirectory()) {
                        arrayList.add(ComicFiles.toFileHeader(file2));
                    }
                }
            }
            Collections.sort(arrayList, new SortComparator(1));
            this.adapter.addAll(arrayList);
            ((TextView) this.rootView.findViewById(R.id.file_path)).setText(file.getAbsolutePath());
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int result, Intent intent) {
        if (requestCode == 812) {
            // -1 is RESULT_OK: the grant message shows and the dialog closes. Any other result
            // shows the error and keeps the dialog open for another choice.
            if (result == -1) {
                MessageDialog.show(getContext(), R.drawable.ic_save_loading, getString(R.string.permission_write_granted), null);
                dismiss();
                return;
            }
            MessageDialog.show(getContext(), R.drawable.ic_save_warning, getString(R.string.permission_write_error), null);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        return new BackPressDialog(this, requireContext(), getTheme(), 1);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Back presses and outside touches no longer cancel the dialog through the default path;
        // it closes through the buttons or dismiss().
        setCancelable(false);
        rootView = view;
        view.setClipToOutline(true);
        view.findViewById(R.id.dialog_content).setClipToOutline(true);
        rootView.findViewById(R.id.file_add_btn).setOnClickListener(new PickerButtonListener(this, 0));
        rootView.findViewById(R.id.file_finish_btn).setOnClickListener(new PickerButtonListener(this, 1));
        this.addButton = (Button) rootView.findViewById(R.id.file_add_btn);
        // Replaces the mode 0 listener attached above to the same button; modes 0 and 2 both run
        // confirmFolder.
        this.addButton.setOnClickListener(new PickerButtonListener(this, 2));
        this.dialogContent = rootView.findViewById(R.id.dialog_content);
        this.folderList = (ListView) rootView.findViewById(R.id.folder_add_list);
        this.dialogContent.setClipToOutline(true);
        this.folderList.setChoiceMode(1);
        this.breadcrumb = (BreadcrumbLayoutView) rootView.findViewById(R.id.filePickerBreadcrumb);
        this.breadcrumb.setListener(new TaggedDispatcher(20, this));
        ArrayList storageVolumes = ReaderUtils.getStorageVolumes(requireContext());
        rootView.findViewById(R.id.btn_internal).setOnClickListener(new StorageButtonListener(this, storageVolumes, 0));
        // The external button is shown only when a second volume exists, which
        // StorageButtonListener's non-zero mode needs.
        if (storageVolumes.size() >= 2) {
            rootView.findViewById(R.id.btn_external).setOnClickListener(new StorageButtonListener(this, storageVolumes, 1));
        } else {
            rootView.findViewById(R.id.btn_external).setVisibility(View.GONE);
        }
        // Assumes at least one storage volume; get(0) throws on an empty list.
        File file = this.currentDir;
        if (file != null) {
            setCurrentDir(file);
        } else {
            setCurrentDir(new File(((StorageInfo)storageVolumes.get(0)).path));
        }
    }
}
