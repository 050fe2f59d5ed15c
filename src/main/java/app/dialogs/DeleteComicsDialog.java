/*
 * Confirms deletion of the comics passed to newInstance. The list is restored in onCreate, with
 * the arguments overriding the saved state, and saved again in onSaveInstanceState. onViewCreated
 * wires cancel (0), accept (1) and cancel-action (2) to DeleteComicsClickListener and sets the
 * checkbox-dependent views. getDocumentFile turns a filesystem path into a DocumentFile under a
 * tree URI granted earlier. When there is no grant, it launches PermissionManagerActivity instead,
 * and onActivityResult either ends the wait or closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import listeners.CheckedChangeListener;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import app.ui2.BaseDialogFragment;
import app.ui2.DialogResultListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceCheckbox;

import java.util.ArrayList;

public class DeleteComicsDialog extends BaseDialogFragment {

    public View rootView;
    public TextView runningActionTitle;
    public ArrayList comics = new ArrayList();
    public DialogResultListener progressTracker;
    /**
     * Set by the cancel-action listener (index 2); nothing in this class reads it.
     */
    public boolean cancelRequested = false;
    /**
     * True from the moment the permission activity is launched until it returns RESULT_OK.
     */
    public boolean awaitingPermission = false;

    public static DocumentFile getDocumentFile(DeleteComicsDialog dialog, String path, Context context) {
        Uri treeUri = KuroReaderApp.getInstance().prefs.findGrantedUri(dialog.getContext(), path);

        if (treeUri == null) {
            dialog.awaitingPermission = true;

            Intent i = new Intent(dialog.getContext(), PermissionManagerActivity.class);
            i.putExtra("path", path);
            // Starting the activity from the fragment routes its result to this fragment's
            // onActivityResult, which matches request code 1021.
            dialog.startActivityForResult(i, 1021);
            return null;
        }

        DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
        String base = KuroReaderApp.getInstance().prefs.findGrantedUriPrefix(path);
        // Example: with root "/sd" and path "/sd/Comics/a.cbz", relative becomes "Comics/a.cbz"
        // once the leading slash is removed. Only the leading base prefix is removed.
        String relative = path.startsWith(base) ? path.substring(base.length()) : path.replace(base, "");

        // Removing the leading slash keeps split from producing an empty first segment.
        if (relative.startsWith("/"))
            relative = relative.substring(1);

        // A path with no slash left names an entry directly under the granted root and is handled
        // after the loop.
        if (relative.contains("/")) {
            String[] folderNames = relative.split("/");
            for (int i = 0; i < folderNames.length; i++) {
                DocumentFile nextDocument = documentFile.findFile(folderNames[i]);
                // A missing segment is created rather than reported. Because of this, a missing
                // target file ends the walk with a new empty file instead of null.
                if (nextDocument == null) {
                    if (i == folderNames.length - 1) {
                        documentFile = documentFile.createFile("*/*", folderNames[i]);
                    } else {
                        documentFile = documentFile.createDirectory(folderNames[i]);
                    }
                } else {
                    documentFile = nextDocument;
                }
            }
            return documentFile;
        }

        // A name directly under the root is looked up first and only created when missing.
        DocumentFile existing = documentFile.findFile(relative);
        if (existing != null)
            return existing;
        return documentFile.createFile("*/*", relative);
    }

    /**
     * The list travels in the arguments Bundle, so it survives the fragment being recreated.
     */
    public static DeleteComicsDialog newInstance(ArrayList mangas)
    {
        DeleteComicsDialog dialogFragment = new DeleteComicsDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);

        Bundle args = new Bundle();
        args.putParcelableArrayList("comics", mangas);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }


    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup root) {
        inflater.inflate(R.layout.dialog_delete_comics, root, true);

    }

    @Override
    public final boolean isFixedSize() {
        return true;
    }

    /**
     * The arguments are read after the saved state, so they win whenever both hold a non-null
     * list.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null)
        {
            if(savedInstanceState.getParcelableArrayList("comics") != null)
                comics = savedInstanceState.getParcelableArrayList("comics");
        }
        if(this.getArguments() != null)
        {
            if(this.getArguments().getParcelableArrayList("comics") != null)
                comics = this.getArguments().getParcelableArrayList("comics");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if(comics != null)
            outState.putParcelableArrayList("comics", comics);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;

        view.findViewById(R.id.btn_cancel).setOnClickListener(new DeleteComicsClickListener(this, 0));
        view.findViewById(R.id.btn_accept).setOnClickListener(new DeleteComicsClickListener(this, 1));
        view.findViewById(R.id.btn_cancel_action).setOnClickListener(new DeleteComicsClickListener(this,2));
        runningActionTitle = rootView.findViewById(R.id.running_action_title);

        // The dependent views are set once here from the checkbox's current state. Later toggles
        // are handled by CheckedChangeListener with code 5 on the root view. prevent_indexation is
        // enabled only while the box is unchecked, and the alert is visible only while it is
        // checked.
        PreferenceCheckbox realFile = view.findViewById(R.id.delete_real_file);
        realFile.setOnCheckedChangeListener(new CheckedChangeListener(5, view));
        view.findViewById(R.id.prevent_indexation).setEnabled(!realFile.isChecked());
        view.findViewById(R.id.deletion_alert).setVisibility(realFile.isChecked() ? View.VISIBLE : View.GONE);

        // A single comic switches to the singular title; for any other count, the layout's own
        // title stays.
        if(comics.size() == 1) {
            ((TextView) rootView.findViewById(R.id.title_text)).setText(R.string.delete_comic_title);
        }

    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request started by getDocumentFile is handled. On RESULT_OK the grant succeeded,
        // and awaitingPermission is cleared. Any other result shows a write error and calls dismiss.
        if(requestCode == 1021) {
            if(resultCode == Activity.RESULT_OK) {
                awaitingPermission = false;
                return;
            }
            app.dialogs.MessageDialog.show(getContext(), R.drawable.ic_save_warning, getString(R.string.permission_write_error), null);
            dismiss();
        }
    }

}
