/*
 * Handles the result of an activity launched for backup or restore, and acts only when it returned
 * RESULT_OK with data. Mode 0 takes the returned Uri and posts a TaskRunnable to the UI thread.
 * Any other mode starts a BackupTask2 on the returned Uri behind a loading dialog.
 */
package app.ui4;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;

import app.dialogs.LoadingDialogFragment;
import app.reader.ResultCallback;
import app.reader.TaskRunnable;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;

public final class BackupResultCallback implements ResultCallback {
    public final BackupRestoreActivity activity;
    public final int mode;

    public BackupResultCallback(BackupRestoreActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        switch (mode) {
            case 0: {
                int modeNone = BackupRestoreActivity.MODE_NONE;
                BackupRestoreActivity activity = this.activity;
                // The cast assumes the launcher delivers an ActivityResult; any other object
                // throws ClassCastException.
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() == android.app.Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        Uri sourceUri = data.getData();
                        // A cancelled result, missing data or a missing Uri all end here without
                        // any work.
                        if (sourceUri != null)
                            activity.runOnUiThread(new TaskRunnable(activity, 24, sourceUri));
                    }
                }
                return;
            }
            default: {
                int modeNone = BackupRestoreActivity.MODE_NONE;
                BackupRestoreActivity activity = this.activity;
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() == android.app.Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        Uri uri = data.getData();
                            LoadingDialogFragment dialog = LoadingDialogFragment.newInstance();
                            // The task and the dialog reference each other: payload is set on the
                            // task before the dialog is configured with it and shown under the tag
                            // creating_backup.
                            BackupTask2 task = new BackupTask2(activity, uri, 0);
                            task.payload = dialog;
                            dialog.configure(R.string.backup_data_creating_backup, task);
                            dialog.show(activity.getSupportFragmentManager(), "creating_backup");
                    }
                }
                return;
            }
        }
    }
}
