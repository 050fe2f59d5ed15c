/*
 * Click handler for the comic editor, where the action code fixed at construction chooses the
 * behaviour: close, back, open the save view, save, show the menu, switch tabs, or hide the saving
 * overlay. The save action reads the choices in the save view and resets the saving overlay to its
 * in-progress state. It builds one ComicEditorUiUpdater to drive that overlay, then starts a save
 * to a named file in a chosen folder, hands off to the system document picker, or writes a
 * temporary file beside the opened comic. Finally it fades in the overlay and wires the overlay's
 * cancel and close buttons back to this class with codes 8 and 0.
 */
package app.ui4;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.TipCardView;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

import app.reader.ReaderUtils;
import app.files.FileManager;
import app.folder.FileHeader;
import app.codec.AccountUtil;
import androidx.documentfile.provider.DocumentFile;
import app.background.ActionHandler;

public final class EditorActionListener implements View.OnClickListener {
    public final int action;
    public final ComicEditorNewActivity activity;

    public EditorActionListener(ComicEditorNewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Action codes: 0 finishes the activity, 1 runs back handling, 2 opens the save view, 3
        // saves, 4 shows the menu, and 5 to 7 select tabs 0 to 2. Any other code, including the 8
        // given to the cancel button, hides the saving overlay.
        int mode = this.action;
        ComicEditorNewActivity editor = this.activity;
        switch (mode) {
            case 0: {
                int ignored = ComicEditorNewActivity.DEFAULT_VALUE;
                editor.finish();
                return;
            }
            case 1: {
                int ignored = ComicEditorNewActivity.DEFAULT_VALUE;
                editor.handleBackPressed();
                return;
            }
            case 2: {
                int ignored = ComicEditorNewActivity.DEFAULT_VALUE;
                editor.toggleSaveView(true);
                return;
            }
            // Save. The overlay's child views are used straight after lookup, so the finish_saving
            // layout must contain each of these ids.
            case 3:
                final String error_internal_app = "Unexpected error, try restarting the editor";
                final int saving_duration = 1;
                final int noNameError = R.string.metadata_editor_save_file_no_name;
                final CheckableViewGroup checkableViewGroup = (CheckableViewGroup)editor.saveView.findViewById(R.id.file_save_selector);
                final FolderSelectorView folderSelectorView = (FolderSelectorView)editor.saveView.findViewById(R.id.folder_selector);
                final CheckBox backupCheckBox = (CheckBox)editor.saveView.findViewById(R.id.edit_comic_backup);
                final CheckBox resyncCheckBox = (CheckBox)editor.saveView.findViewById(R.id.edit_comic_resync_file);
                final View finishSaving = editor.findViewById(R.id.finish_saving);
                final TextView titleText = (TextView)finishSaving.findViewById(R.id.saving_title);
                final LinearProgressIndicator linearProgressIndicator = (LinearProgressIndicator)finishSaving.findViewById(R.id.save_task_progress);
                final TextView statusText = (TextView)finishSaving.findViewById(R.id.saving_status_text);
                final TextView sizeText = (TextView)finishSaving.findViewById(R.id.saving_status_size);
                final TextView progressText = (TextView)finishSaving.findViewById(R.id.process_file_progress_text);
                final CircularProgressIndicator circularProgressIndicator = (CircularProgressIndicator)editor.findViewById(R.id.process_file_progress_indicator);
                final ImageView processIcon = (ImageView)editor.findViewById(R.id.process_file_icon);
                final TextView finalStatTitle = (TextView)finishSaving.findViewById(R.id.saved_final_stat_title);
                final ImageView finalStatIcon = (ImageView)finishSaving.findViewById(R.id.saved_final_stat_icon);
                final TextView finalStatValue = (TextView)finishSaving.findViewById(R.id.saved_final_stat_value);
                // The cancel button is relabelled and the close button and error tip are hidden,
                // which clears any state left from an earlier save.
                final MaterialButton cancelButton = (MaterialButton)finishSaving.findViewById(R.id.btn_cancel);
                cancelButton.setText(R.string.dialog_cancel);
                final MaterialButton closeButton = (MaterialButton)finishSaving.findViewById(R.id.btn_close_finish);
                closeButton.setVisibility(View.GONE);
                final TipCardView errorTip = (TipCardView)finishSaving.findViewById(R.id.error_tip);
                errorTip.setVisibility(View.GONE);
                // The page count is passed to the updater as the total for its progress display.
                final int pageCount = editor.comicArchive.getPageCount();
                titleText.setText(R.string.edit_comic_save_saving);
                final View savingLayout = finishSaving.findViewById(R.id.saving_layout);
                // The saving and progress sections are expanded before the save starts. The
                // final-stat views are hidden and preloaded with the saved-at title and the save
                // icon.
                ReaderUtils.expandViewWithDuration(savingLayout, 1);
                ReaderUtils.expandViewWithDuration(finishSaving.findViewById(R.id.saving_progress_view), 1);
                statusText.setText(R.string.edit_comic_save_saving);
                sizeText.setText("");
                finalStatTitle.setVisibility(View.GONE);
                finalStatTitle.setText(R.string.edit_comic_save_at);
                finalStatIcon.setVisibility(View.GONE);
                finalStatIcon.setImageResource(R.drawable.ic_save_outline);
                finalStatValue.setVisibility(View.GONE);
                finalStatValue.setText("");
                cancelButton.setVisibility(View.VISIBLE);
                circularProgressIndicator.setVisibility(View.VISIBLE);
                processIcon.setVisibility(View.INVISIBLE);
                processIcon.setImageResource(R.drawable.ic_done);
                // Shows this placeholder until the updater reports progress.
                progressText.setText("?/?");
                linearProgressIndicator.setProgressCompat(0, false);
                linearProgressIndicator.setMax(100);
                // Index 2 is the branch that writes a temporary file beside the opened comic. This
                // flag and the two checkbox states are read once here and handed to the updater.
                final boolean savingSelector = checkableViewGroup.getSelectedIndex() == 2;
                final boolean backupChecked = backupCheckBox.isChecked();
                final boolean resyncChecked = resyncCheckBox.isChecked();
                // The same updater serves whichever branch runs: it becomes the FileManager
                // callback, or it is passed to the picker's result handler.
                final ComicEditorUiUpdater saveWorker = new ComicEditorUiUpdater(editor, linearProgressIndicator, statusText, sizeText, progressText, (long)pageCount, circularProgressIndicator, processIcon, savingSelector, backupChecked, resyncChecked, finalStatTitle, finalStatIcon, titleText, finalStatValue, cancelButton, closeButton, finishSaving, errorTip);
                final TextInputLayout textInputLayout = (TextInputLayout)editor.saveView.findViewById(R.id.edit_comic_save_name_input);
                // Index 0 saves under a typed name into the folder chosen in the folder selector.
                // A name that is blank after trimming focuses the field, sets its error and shows
                // a dialog without starting anything. Every early return skips the fade-in below,
                // so the overlay stays hidden.
                if (checkableViewGroup.getSelectedIndex() == 0) {
                    if (textInputLayout == null) {
                        app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.error_internal_app, editor, error_internal_app);
                        return;
                    }
                    final EditText editText = textInputLayout.getEditText();
                    if (editText == null) {
                        app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.error_internal_app, editor, error_internal_app);
                        return;
                    }
                    final String fileName = editText.getText().toString();
                    if (fileName.trim().isEmpty()) {
                        editText.requestFocus();
                        textInputLayout.setError(editor.getString(noNameError));
                        app.dialogs.MessageDialog.show(editor, R.drawable.ic_error_outline, R.string.error, noNameError);
                        return;
                    }
                    (editor.unsavedState = new FileManager(editor, editor.comicArchive, editor.comicMetadata, folderSelectorView.getSelectedFolder(), fileName)).callback = saveWorker;
                    new WorkerThread(saving_duration, editor.unsavedState).start();
                }
                else if (checkableViewGroup.getSelectedIndex() == 1) {
                    if (textInputLayout == null) {
                        app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.error_internal_app, editor, error_internal_app);
                        return;
                    }
                    final EditText editText = textInputLayout.getEditText();
                    if (editText == null) {
                        app.dialogs.MessageDialog.show(R.drawable.ic_error_outline, R.string.error_internal_app, editor, error_internal_app);
                        return;
                    }
                    final String fileName = editText.getText().toString();
                    if (fileName.trim().isEmpty()) {
                        editText.requestFocus();
                        textInputLayout.setError(editor.getString(noNameError));
                        app.dialogs.MessageDialog.show(editor, R.drawable.ic_error_outline, R.string.error, noNameError);
                        return;
                    }
                    final Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("application/x-cbz");
                    intent.putExtra("android.intent.extra.TITLE", fileName);
                    editor.fragmentController.launch(intent, new ActionHandler(editor, 6, saveWorker));
                }
                else if (checkableViewGroup.getSelectedIndex() == 2) {
                    // Index 2 writes beside the opened comic under a fixed temporary name,
                    // deleting any leftover file of that name first. Provider 5 is handled through
                    // document URIs; every other provider is handled as a plain file, with checks
                    // that the file exists and that its folder is writable.
                    final FileHeader fileHeader = editor.fileHeader;
                    if (fileHeader.provider == 5) {
                        final String parentPath = Utils.getParentPath(fileHeader.path);
                        if (parentPath == null) {
                            app.dialogs.MessageDialog.show(editor, R.drawable.ic_save_warning, R.string.edit_comic_save_error, R.string.error_file_not_exists);
                            return;
                        }
                        // The parent path is computed again from the same header path, so it
                        // matches parentPath.
                        final Uri tempUri = AccountUtil.toUri(Utils.getParentPath(editor.fileHeader.path) + "/kuro_reader_temp_file.cbz");
                        if (AccountUtil.exists(tempUri)) {
                            AccountUtil.delete(tempUri);
                        }
                        try {
                            // Any failure here, including a null document, ends in the catch,
                            // which shows the message in the overlay's error tip rather than in a
                            // dialog.
                            final DocumentFile tempDocument = DocumentFile.fromTreeUri(editor, AccountUtil.toTreeUri(parentPath)).createFile("application/x-cbz", "kuro_reader_temp_file.cbz");
                            (editor.unsavedState = new FileManager(editor, editor.comicArchive, editor.comicMetadata, tempDocument.getUri())).callback = saveWorker;
                            new WorkerThread(saving_duration, editor.unsavedState).start();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            saveWorker.showTip("Could not create SAF file. Error: " + ex.getMessage());
                        }
                    }
                    else {
                        final File file = fileHeader.toFile();
                        if (!file.exists()) {
                            app.dialogs.MessageDialog.show(editor, R.drawable.ic_save_warning, R.string.edit_comic_save_error, R.string.error_file_not_exists);
                            return;
                        }
                        final File parentFile = file.getParentFile();
                        if (parentFile == null) {
                            app.dialogs.MessageDialog.show(editor, R.drawable.ic_save_warning, R.string.edit_comic_save_error, R.string.error_file_not_exists);
                            return;
                        }
                        if (!parentFile.canWrite()) {
                            app.dialogs.MessageDialog.show(editor, R.drawable.ic_save_warning, R.string.edit_comic_save_error, R.string.folder_pick_not_writable);
                            return;
                        }
                        final File tempFile = new File(parentFile, "kuro_reader_temp_file.cbz");
                        if (tempFile.exists()) {
                            // The result of delete is not checked.
                            tempFile.delete();
                        }
                        (editor.unsavedState = new FileManager(editor, editor.comicArchive, editor.comicMetadata, FileHeader.fromPath(parentFile.getAbsolutePath(), true), "kuro_reader_temp_file.cbz")).callback = saveWorker;
                        new WorkerThread(saving_duration, editor.unsavedState).start();
                    }
                }
                // Reached whenever no branch returned early, including after the document-creation
                // failure above, so its tip becomes visible.
                final View dialogContainer = finishSaving.findViewById(R.id.save_dialog_container);
                finishSaving.setVisibility(View.VISIBLE);
                final AnimatorSet set = new AnimatorSet();
                // Fades the overlay in from transparent and scales its container up from 80% over
                // 300 ms.
                set.playTogether(ObjectAnimator.ofFloat(finishSaving, View.ALPHA, new float[] { 0.0f, 1.0f }), ObjectAnimator.ofFloat(dialogContainer, View.SCALE_X, new float[] { 0.8f, 1.0f }), ObjectAnimator.ofFloat(dialogContainer, View.SCALE_Y, new float[] { 0.8f, 1.0f }));
                set.setDuration(300L);
                set.setInterpolator(new DecelerateInterpolator());
                set.setDuration(300L);
                set.start();
                // Cancel maps to the default case, which hides the overlay, and close maps to code
                // 0, which finishes the activity.
                finishSaving.findViewById(R.id.btn_cancel).setOnClickListener(new EditorActionListener(editor, 8));
                finishSaving.findViewById(R.id.btn_close_finish).setOnClickListener(new EditorActionListener(editor, 0));
                return;
            case 4: {
                int ignored = ComicEditorNewActivity.DEFAULT_VALUE;
                // The editor is passed to the popup as both of its arguments, and the popup is
                // anchored below the clicked view.
                new EditorMenuPopup(editor, editor).showAsDropDown(v);
                return;
            }
            case 5: {
                int ignored = ComicEditorNewActivity.DEFAULT_VALUE;
                editor.selectTab(0);
                return;
            }
            case 6: {
                int ignored = ComicEditorNewActivity.DEFAULT_VALUE;
                editor.selectTab(1);
                return;
            }
            case 7: {
                int ignored = ComicEditorNewActivity.DEFAULT_VALUE;
                editor.selectTab(2);
                return;
            }
            default:
                editor.hideFinishSavingView();
        }
    }
}
