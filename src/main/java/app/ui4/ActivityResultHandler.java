/*
 * Handles activity results returned to the comic editor, with the mode fixed at construction
 * choosing the branch. Mode 0 takes a picked document URI and runs a backup task under a loading
 * dialog. Any other mode opens the picked URI as a stream and parses it into ComicInfo metadata,
 * then shows either an apply dialog or a decode error. A result that is not RESULT_OK, or a result
 * with no intent, ends silently in both branches.
 */
package app.ui4;

import androidx.fragment.app.DialogFragment;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;

import app.reader.ResultCallback;
import app.reader.DataHolder;
import app.dialogs.LoadingDialogFragment;
import app.comic.editor.ApplyMetadataDialog;
import app.comicinfo2.ComicInfo;

import java.io.InputStream;

/**
 * Result callback for an activity-result launcher; each instance serves one mode.
 */
public final class ActivityResultHandler implements ResultCallback {
    public final int mode;
    public final ComicEditorNewActivity activity;

    public ActivityResultHandler(ComicEditorNewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object rawResult) {
        int currentMode = this.mode;
        ComicEditorNewActivity editor = this.activity;
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) rawResult;
        switch (currentMode) {
            case 0: {
                int ignored = ComicEditorNewActivity.DEFAULT_VALUE;
                // Only RESULT_OK continues. A missing intent ends with nothing shown,
                // while a missing data URI shows an invalid-file error.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent resultIntent = result.getData();
                    if (resultIntent != null) {
                        Uri data = resultIntent.getData();
                        if (data == null) {
                            app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.error_invalid_file, editor, null);
                            return;
                        }
                        // The task keeps the dialog in its payload and the dialog is configured
                        // with the task, so each refers to the other. The dialog is then shown
                        // with the backup-creating message under the tag creating_backup.
                        LoadingDialogFragment dialog = LoadingDialogFragment.newInstance();
                        DataHolder task = new BackupTask2(editor, data, 1);
                        task.payload = dialog;
                        dialog.configure(R.string.backup_data_creating_backup, task);
                        dialog.show(editor.getSupportFragmentManager(), "creating_backup");
                        return;
                    }
                    return;
                }
                return;
            }
            // Every mode other than 0 imports metadata. Unlike mode 0, a missing data URI here
            // ends with no error dialog.
            default: {
                int ignored = ComicEditorNewActivity.DEFAULT_VALUE;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent resultIntent = result.getData();
                    if (resultIntent != null) {
                        Uri data2 = resultIntent.getData();
                        if (data2 != null) {
                            // Try-with-resources closes the stream on every path out of the block.
                            // If the resolver returns a null stream, nothing is shown.
                            try (InputStream inputStream = editor.getContentResolver().openInputStream(data2)) {
                                if (inputStream != null) {
                                    ComicInfo comicInfo = null;
                                    // Parse failures are caught here and leave comicInfo null,
                                    // which leads to the decode-error dialog below rather than to
                                    // the outer catch.
                                    try {
                                        comicInfo = new ComicInfo(inputStream);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (comicInfo != null) {
                                        ApplyMetadataDialog dialog = new ApplyMetadataDialog();
                                        dialog.metadata = comicInfo;
                                        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                                        dialog.show(editor.getSupportFragmentManager(), "apply_xml_dialog");
                                    } else {
                                        String message = editor.getString(R.string.metadata_editor_decode_error);
                                        app.dialogs.MessageDialog errorDialog = new app.dialogs.MessageDialog(editor);
                                        errorDialog.iconRes = R.drawable.ic_error_outline;
                                        errorDialog.title = message;
                                        errorDialog.messageRes = R.string.error_invalid_file;
                                        errorDialog.show();
                                    }
                                }
                            } catch (Exception e2) {
                                String message = editor.getString(R.string.metadata_editor_decode_error);
                                app.dialogs.MessageDialog errorDialog = new app.dialogs.MessageDialog(editor);
                                errorDialog.iconRes = R.drawable.ic_error_outline;
                                errorDialog.title = message;
                                errorDialog.messageRes = R.string.error_invalid_file;
                                errorDialog.show();
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
