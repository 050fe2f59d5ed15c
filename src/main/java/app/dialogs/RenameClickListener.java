/*
 * Handles the buttons of FileActionDialog. For a rename, it trims the text from renameLayout and
 * checks three rules in order: it is not empty, it differs from the first FileHeader's filename,
 * and it has no reserved characters. The first failing rule shows its error and stops. On success
 * it locks the dialog, shows the running-action layout and hides the buttons. It then sets the
 * progress maximum to the number of file paths and starts a FileActionThread with code 1.
 */
package app.dialogs;

import android.text.TextUtils;
import android.view.View;

import app.folder.FileHeader;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class RenameClickListener implements View.OnClickListener {
    public final int index;
    public final FileActionDialog owner;

    public RenameClickListener(FileActionDialog dialog, int index) {
        this.index = index;
        this.owner = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Index 0 calls dismiss, and indexes 1 and 2 both run startFileAction. Any other index
        // validates the new name and starts a rename.
        switch (this.index) {
            case 0:
                this.owner.dismiss();
                break;
            case 1:
                this.owner.startFileAction();
                break;
            case 2:
                this.owner.startFileAction();
                break;
            default:
                FileActionDialog thisDialog = this.owner;
                // Trimming makes an input of only spaces, such as "   ", count as empty.
                if (TextUtils.isEmpty(thisDialog.renameLayout.getEditText().getText().toString().trim())) {
                    thisDialog.renameLayout.setError(thisDialog.getString(R.string.cloud_login_field_not_empty));
                    return;
                } else if (thisDialog.renameLayout.getEditText().getText().toString().trim().equals(((FileHeader) thisDialog.filePaths.get(0)).filename)) {
                    thisDialog.renameLayout.setError(thisDialog.getString(R.string.error_file_invalid_name_same));
                    return;
                } else {
                    String newName = thisDialog.renameLayout.getEditText().getText().toString().trim();
                    // Any one of these characters rejects the name; for example, "vol:1" fails
                    // because of ":".
                    String[] invalidValues = {"<", ">", ";", ":", "\"", "/", "\\", "|", "?", "*"};
                    boolean hasInvalidChar = false;
                    for (String character : invalidValues) {
                        if (newName.contains(character)) {
                            hasInvalidChar = true;
                            break;
                        }
                    }
                    if (hasInvalidChar) {
                        thisDialog.renameLayout.setError(thisDialog.getString(R.string.error_file_invalid_name));
                        return;
                    }
                    // Disabling the error after clearing it also removes the space the error text
                    // took up.
                    thisDialog.renameLayout.setError(null);
                    thisDialog.renameLayout.setErrorEnabled(false);
                    thisDialog.setCancelable(false);
                    thisDialog.rootView.findViewById(R.id.running_action_layout).setVisibility(View.VISIBLE);
                    thisDialog.rootView.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
                    thisDialog.renameLayout.setEnabled(false);
                    ((LinearProgressIndicator)thisDialog.rootView.findViewById(R.id.deletion_progress)).setMax(thisDialog.filePaths.size());
                    new FileActionThread(thisDialog, 1).start();
                    break;
                }
        }
    }

}
