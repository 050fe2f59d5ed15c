/*
 * Dialog that confirms and runs a delete or rename on a list of FileHeader entries. newInstance
 * puts the action code and entries in the arguments, and onCreate reads them back, with arguments
 * applied after saved state. onViewCreated then sets the title, accept button and rename field for
 * the action. startFileAction hides the buttons, shows progress and starts a FileActionThread.
 * While that thread runs, resolveDocumentFile maps a path to a DocumentFile through a granted tree
 * URI, or sets cancelled and opens PermissionManagerActivity; onActivityResult then clears
 * cancelled on approval or dismisses on refusal.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.BaseActivity;
import androidx.documentfile.provider.DocumentFile;
import app.folder.FileHeader;
import app.reader.ActivityResults;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class FileActionDialog extends BaseDialogFragment {
    public View rootView;
    /**
     * Entries to act on; onCreate replaces this list with the one from saved state or arguments
     * when present.
     */
    public ArrayList filePaths = new ArrayList<FileHeader>();
    public TextInputLayout renameLayout;
    /**
     * Action code as configured in onViewCreated: 0 folder deletion, 1 file deletion, 2 rename;
     * defaults to 1.
     */
    public int actionType = 1;
    public LinearProgressIndicator progressBar;
    /**
     * Set by resolveDocumentFile while write permission is requested and cleared by
     * onActivityResult on approval; the worker thread waits as long as it is true.
     */
    public boolean cancelled = false;
    public static FileActionDialog newInstance(ArrayList filePaths, int actionType) {
        FileActionDialog fragment = new FileActionDialog();
        // The style is applied here, before the fragment creates its dialog.
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
        // Create a new Bundle and add the data to pass to the dialog
        Bundle arguments = new Bundle();
        arguments.putInt("action", actionType);
        arguments.putParcelableArrayList("filepath", filePaths);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first and arguments second, so a non-null list in the arguments
        // overwrites a restored one.
        if (savedInstanceState != null) {
            if (savedInstanceState.getParcelableArrayList("filepath") != null) {
                filePaths = savedInstanceState.getParcelableArrayList("filepath");
            }
        }
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            if (arguments.getParcelableArrayList("filepath") != null) {
                filePaths = arguments.getParcelableArrayList("filepath");
            }
        }
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 for an absent key, so only an explicitly stored -1 is
            // skipped; the arguments check below runs last and wins.
            int tempAction = savedInstanceState.getInt("action");
            if (tempAction != -1) {
                this.actionType = tempAction;
            }
        }
        if (arguments != null) {
            int tempAction = arguments.getInt("action");
            if (tempAction != -1) {
                this.actionType = tempAction;
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the entries are saved; the action comes back from the arguments in onCreate.
        if (filePaths != null) {
            outState.putParcelableArrayList("filepath", filePaths);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean isFixedSize() {
        return false;
    }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup rootContainer) {
        inflater.inflate(R.layout.alert_dialog_file_action, rootContainer, true);
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        MaterialButton acceptButton;
        renameLayout = view.findViewById(R.id.file_rename_edit);
        view.findViewById(R.id.btn_cancel_dialog).setOnClickListener(new RenameClickListener(this, 0));
        acceptButton = view.findViewById(R.id.btn_accept_dialog);
        progressBar = (LinearProgressIndicator) rootView.findViewById(R.id.deletion_progress);
        // Action 1, file deletion: the title switches between singular and plural by entry count,
        // and the accept button is tinted with the alert accent.
        if(this.actionType == 1)
        {
            TextView actionTitle = rootView.findViewById(R.id.action_title);
            actionTitle.setText(this.filePaths.size()==1?R.string.file_popup_delete_file:R.string.file_popup_delete_file_multiple);
            acceptButton.setOnClickListener(new RenameClickListener(this, 1));
            acceptButton.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
            acceptButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
            acceptButton.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
            ((TextView) rootView.findViewById(R.id.file_name)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_file_outline, 0, 0, 0);
            // One entry shows its filename, while several show a plural count; for example, 3
            // entries show the file_count quantity string for 3.
            if(filePaths.size() == 1){
                ((TextView) rootView.findViewById(R.id.file_name)).setText(((FileHeader) this.filePaths.get(0)).filename);
            }
            else{
                ((TextView) rootView.findViewById(R.id.file_name)).setText(getResources().getQuantityString(R.plurals.file_count, filePaths.size(), filePaths.size()));
            }
        }
        else if(this.actionType == 0){
            // Action 0, folder deletion: same button styling and name display as action 1, but
            // without the file icon.
            TextView actionTitle = rootView.findViewById(R.id.action_title);
            actionTitle.setText(this.filePaths.size()==1?R.string.file_popup_delete_folder:R.string.file_popup_delete_folder);
            acceptButton.setOnClickListener(new RenameClickListener(this, 2));
            acceptButton.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
            acceptButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
            acceptButton.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.alert_box_accent)));
            if(filePaths.size() == 1){
                ((TextView) rootView.findViewById(R.id.file_name)).setText(((FileHeader) this.filePaths.get(0)).filename);
            }
            else{
                ((TextView) rootView.findViewById(R.id.file_name)).setText(getResources().getQuantityString(R.plurals.file_count, filePaths.size(), filePaths.size()));
            }
        }
        else if(this.actionType == 2){
            // Action 2, rename: only the first entry is used; the deletion warning is hidden, and
            // the edit field is filled with the current name and focused.
            TextView actionTitle = rootView.findViewById(R.id.action_title);
            actionTitle.setText(R.string.file_popup_rename);
            acceptButton.setOnClickListener(new RenameClickListener(this, 3));
            acceptButton.setText(R.string.file_popup_rename);
            acceptButton.setIconResource(R.drawable.ic_pencil_outline);
            rootView.findViewById(R.id.deletion_alert).setVisibility(View.GONE);
            renameLayout.setVisibility(View.VISIBLE);
            renameLayout.getEditText().setText(((FileHeader) this.filePaths.get(0)).filename);
            renameLayout.getEditText().requestFocus();
            ((TextView) rootView.findViewById(R.id.file_name)).setText(((FileHeader) this.filePaths.get(0)).filename);
            ((TextView) rootView.findViewById(R.id.running_action_title)).setText(R.string.file_popup_renaming);
            // Folders keep the default icon, and files get the file outline icon.
            if(!((FileHeader)this.filePaths.get(0)).folder){
                ((TextView) rootView.findViewById(R.id.file_name)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_file_outline, 0, 0, 0);
            }
        }
    }
    public final void startFileAction() {
        // Made non-cancelable so back presses or outside touches cannot close the dialog while the
        // worker runs.
        this.setCancelable(false);
        rootView.findViewById(R.id.running_action_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
        ((LinearProgressIndicator)rootView.findViewById(R.id.deletion_progress)).setMax(filePaths.size());
        // Mode 0 of FileActionThread is the deletion loop.
        Thread t = new FileActionThread(this, 0);
        t.start();
    }

    public final FileManagerFlexFragment findFileManagerFragment(){
        // Encontra o Activity pai
        FragmentActivity context;
        // Falls back to the activity tracked by ActivityResults when this fragment has no
        // activity; both are cast to BaseActivity.
        if(this.getActivity() != null) {
            context = (BaseActivity) this.getActivity();
        } else {
            context = (BaseActivity) ActivityResults.getInstance().getCurrentActivity();
        }
        // Verifica se o Activity pai é o FlexActivity
        if(context instanceof FlexMainActivity){
            for(Fragment fragment : context.getSupportFragmentManager().getFragments()){
                if(fragment instanceof FileManagerFlexFragment){
                    return (FileManagerFlexFragment) fragment;
                }
            }
        }
        return null;
    }

    public static DocumentFile resolveDocumentFile(FileActionDialog fragment, String path, Context context) {
        // use the access framework
        DocumentFile document = null;
        // A null URI means no granted tree covers this path, so the permission screen is launched
        // with request code 1021 and cancelled is set, making the worker wait.
        Uri targetUri = KuroReaderApp.getInstance().prefs.findGrantedUri(fragment.getContext(), path);
        if(targetUri == null){
            fragment.cancelled = true;
            Intent returnIntent = new Intent(fragment.getContext(), PermissionManagerActivity.class);
            returnIntent.putExtra("path", path);
            fragment.startActivityForResult(returnIntent,1021,null);
            return null;
        }
        else {
            document = DocumentFile.fromTreeUri(context, targetUri);
            // Walks the path below the granted prefix. For prefix /sdcard/Comics and path
            // /sdcard/Comics/a/b.cbz, the relative path is a/b.cbz, so directory a is found or
            // created, then file b.cbz.
            String relativePath = path.substring(KuroReaderApp.getInstance().prefs.findGrantedUriPrefix(path).length());
            if (relativePath.startsWith("/")) {
                relativePath = relativePath.substring(1);
            }
            if (relativePath.contains("/")) {
                String[] parts = relativePath.split("/");
                for (int i = 0; i < parts.length; i++) {
                    DocumentFile child = document.findFile(parts[i]);
                    if (child == null) {
                        // A missing last segment is created as a file with a wildcard MIME type,
                        // and missing middle segments become directories.
                        if (i == parts.length - 1) {
                            document = document.createFile("*/*", parts[i]);
                        } else {
                            document = document.createDirectory(parts[i]);
                        }
                    } else {
                        document = child;
                    }
                }
                return document;
            }
            // Single-segment path: returns the existing child or creates a file with that name.
            DocumentFile existing = document.findFile(relativePath);
            return existing != null ? existing : document.createFile("*/*", relativePath);
        }
    }
    /**
     * Called from the worker thread, so the update is posted to the UI thread; any exception,
     * including a null activity after detach, is printed and ignored.
     */
    public final void updateProgress(int progress){
        try {
            getActivity().runOnUiThread(new app.runnables.IntRunnable(progress, 14, this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1021 matches the request sent in resolveDocumentFile. Refusal shows a write-permission
        // error and dismisses, while approval clears cancelled so the worker resumes with the same
        // entry.
        if(requestCode == 1021) {
            if (resultCode != Activity.RESULT_OK) {
                // sem permissão de escrita
                app.dialogs.MessageDialog.show(getContext(), R.drawable.ic_save_warning, this.getString(R.string.permission_write_error), null);
                dismiss();
            } else{
                // permissão concedida, retoma a ação
                cancelled = false;
            }
        }
    }
}
