/*
 * Click handler that carries an integer kind and up to four objects, for actions needing several
 * collaborators; the constructor only stores them and onClick casts them according to kind. Kind 0
 * starts a file download on a new thread and switches the update dialog to its downloading view.
 * Kind 1 checks an API key and base URL and starts a validation request. Any other kind opens a
 * folder-tree fragment over the content area, animated from the tapped cover.
 */
package app.reader;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import app.adapter.FolderAdapter;
import app.pridatro.EnableButtonRunnable;
import app.pridatro.VineApiDialog;
import app.model2.HeaderItem;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.LibraryFlexFragment;
import app.reader.ui2.LibraryHolder;
import app.ui.holder.CategoryViewHolder;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import net.zendezo.FileDownloadTask;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * The type of each slot depends on kind: for kind 1 they are the dialog, the key field layout,
     * the URL field layout and the validate button.
     */
    public final Object target;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;
    public final int kind;

    public MultiActionClickListener(Object target, Object secondary, Object tertiary, Object quaternary, int kind) {
        this.kind = kind;
        this.target = target;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                final TransferListener downloadListener = (TransferListener) secondary;
                final File targetFile = (File) tertiary;
                final View dialogView = (View) quaternary;
                // The download runs on its own thread. The dialog becomes non-cancelable and
                // trades its buttons for the progress layout right after start, without waiting
                // for it.
                new Thread(new FileDownloadTask(downloadListener, targetFile.getAbsolutePath(), downloadListener.downloadUrl, downloadListener.forceDownload)).start();
                ((UpdateDialog) target).setCancelable(false);
                dialogView.findViewById(R.id.downloading_layout).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.download_buttons).setVisibility(View.GONE);
                break;
            }
            case 1: {
                final VineApiDialog d = (VineApiDialog) target;
                final TextInputLayout k = (TextInputLayout) secondary;
                final TextInputLayout u = (TextInputLayout) tertiary;
                final MaterialButton validateButton = (MaterialButton) quaternary;

                final EditText apiKey = k.getEditText();
                final EditText urlBase = u.getEditText();

                if ((apiKey != null) && (urlBase != null)) {
                    String cleanedUrl = null;
                    String url = urlBase.getText().toString();

                    // Strip trailing slashes from the base URL
                    if (url != null) {
                        StringBuilder buffer = new StringBuilder(url);
                        // For example, "host/api//" becomes "host/api", so appending "/issues/"
                        // below yields a single slash.
                        while ((buffer.length() > 0) && (buffer.charAt(buffer.length() - 1) == '/')) {
                            buffer.deleteCharAt(buffer.length() - 1);
                        }
                        cleanedUrl = buffer.toString();
                    }

                    String key = apiKey.getText().toString();
                    // The URL is checked first: when both fields are blank only the URL field
                    // shows an error. The key, which is not trimmed, is checked only once the URL
                    // is non-empty.
                    if (TextUtils.isEmpty(cleanedUrl)) {
                        u.setError(d.getString(R.string.cloud_login_field_not_empty));
                    } else if (TextUtils.isEmpty(key)) {
                        u.setError(null);
                        k.setError(d.getString(R.string.cloud_login_field_not_empty));
                    } else {
                        k.setError(null);
                        k.setErrorEnabled(false);
                        u.setError(null);
                        u.setErrorEnabled(false);
                        // The button stays disabled with a validating label while the request
                        // runs.
                        validateButton.setEnabled(false);
                        validateButton.setText(R.string.metadata_vine_validating_key);
                        try {
                            // Base "host/api" and key "abc" give
                            // "host/api/issues/?api_key=abc&format=json&limit=2", asking for two
                            // issues as JSON.
                            TransferListener validationRequest = new TransferListener(d, cleanedUrl + "/issues/?api_key=" + key + "&format=json&limit=" + 2, validateButton, cleanedUrl, key);
                            validationRequest.start2();
                        } catch (Exception e) {
                            String message = (e.getMessage() != null ? e.getMessage() : "Unknown error");
                            app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.cloud_error_connect_host, d.getContext(), message);
                            validateButton.post(new EnableButtonRunnable(validateButton, 0));
                        }
                    }
                }
                break;
            }
            default: {
                FolderAdapter liveFA = ((FolderAdapter) target);
                CategoryViewHolder mFVH_Live = (CategoryViewHolder) secondary;
                HeaderItem rootFolder = (HeaderItem) tertiary;
                ArrayList knownFolders = (ArrayList) quaternary;

                LibraryHolder holder = liveFA.holderRef;

                View stackCover = mFVH_Live.itemView;
                ArrayList folderBooks = liveFA.folderBooks;
                LibraryFlexFragment fragmentRef = holder.owner;
                // The tag check keeps a second folder tree from stacking over one already shown,
                // so a repeated tap does nothing.
                if (fragmentRef.activity.getSupportFragmentManager().findFragmentByTag("ComicListFolderTreePred") == null) {
                    FragmentManager fm = fragmentRef.activity.getSupportFragmentManager();
                    Objects.requireNonNull(fm);
                    androidx.fragment.app.FragmentTransaction transactionF = fm.beginTransaction();
                    final ComicFolderFragment cff = new ComicFolderFragment();
                    cff.rootFolder = rootFolder;
                    cff.knownFolders = knownFolders;
                    cff.folderList = folderBooks;
                    // Pass the tapped view's screen bounds for the opening animation
                    final int[] location = new int[2];
                    // getLocationOnScreen fills x then y in screen pixels; with the view's width
                    // and height these become the fragment's starting bounds.
                    stackCover.getLocationOnScreen(location);
                    final int startX = location[0];
                    final int startY = location[1];
                    final int startWidth = stackCover.getWidth();
                    final int startHeight = stackCover.getHeight();
                    final Bundle args = new Bundle();
                    args.putInt("startX", startX);
                    args.putInt("startY", startY);
                    args.putInt("startWidth", startWidth);
                    args.putInt("startHeight", startHeight);
                    cff.setArguments(args);
                    // The fragment is added over android.R.id.content and pushed on the back stack
                    // under the same tag, so Back removes it and the check above finds it until
                    // then.
                    transactionF.add(android.R.id.content, cff, "ComicListFolderTreePred");
                    transactionF.addToBackStack("ComicListFolderTreePred");
                    transactionF.setReorderingAllowed(true);
                    transactionF.commit();
                }
                break;
            }
        }
    }
}
