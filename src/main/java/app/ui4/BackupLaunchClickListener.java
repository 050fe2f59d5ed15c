/*
 * Forwards a backup request to a separate installed app when a view is clicked. It copies the
 * Intent given at construction and adds this app's package name, an action code and a fixed
 * content URI typed application/x-krbx. It then points the copy at that app's
 * BackupRestoreActivity component. The mode only picks which package hosts the component; every
 * other step is identical. The launch goes through the activity's fragmentController so the
 * TaggedDispatcher receives the result, and both failure paths end in the same error dialog.
 */
package app.ui4;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.dialogs.MessageDialog;

import app.prefs.ActivityLauncher;
import app.reader.util.TaggedDispatcher;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;

public final class BackupLaunchClickListener implements android.view.View.OnClickListener {
    public final BackupRestoreActivity activity;
    public final TaggedDispatcher launcher;
    public final Intent intent;
    /**
     * Chooses the target package: 0 uses the one named in case 0, any other value the one in the
     * default branch.
     */
    public final int mode;

    public BackupLaunchClickListener(BackupRestoreActivity activity, Intent intent, TaggedDispatcher launcher, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.intent = intent;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                Intent backupIntent = null;
                int modeNone = BackupRestoreActivity.MODE_NONE;
                BackupRestoreActivity activity = this.activity;
                Intent baseIntent = this.intent;
                TaggedDispatcher result = this.launcher;

                // Copying means the extras added here never pile onto the caller's Intent across
                // repeated clicks or between the two modes.
                backupIntent = new Intent(baseIntent);
                backupIntent.putExtra("origin", activity.getPackageName());
                backupIntent.putExtra("action", 0x3F67);
                backupIntent.setDataAndType(Uri.parse("content://null.null/null.krbx"), "application/x-krbx");
                // With an explicit component, resolveActivity below checks only whether that one
                // app's activity is present.
                backupIntent.setComponent(new ComponentName(
                    "br.com.telbetix.leitor_manga",
                    "br.com.telbetix.leitor_manga.BackupRestoreActivity"
                ));

                // A null resolution means no installed activity matches the component, so nothing
                // is launched and the error dialog appears instead.
                if (null == backupIntent.resolveActivity(activity.getPackageManager())) {
                    MessageDialog.show(
                        R.drawable.ic_error_outline,
                        R.string.error,
                        activity,
                        "Could not find the app"
                    );
                    return;
                } else {
                    // Resolution can succeed and the launch still throw, so this catch shows the
                    // same message instead of letting the click crash.
                    try {
                        ActivityLauncher launcher = activity.fragmentController;
                        launcher.launch(backupIntent, result);
                    } catch (Exception exc) {
                        MessageDialog.show(
                            R.drawable.ic_error_outline,
                            R.string.error,
                            activity,
                            "Could not find the app"
                        );
                    }
                    return;
                }
            }
            default: {
                Intent backupIntent = null;
                int modeNone = BackupRestoreActivity.MODE_NONE;
                BackupRestoreActivity activity = this.activity;
                Intent baseIntent = this.intent;
                TaggedDispatcher result = this.launcher;

                backupIntent = new Intent(baseIntent);
                backupIntent.putExtra("origin", activity.getPackageName());
                backupIntent.putExtra("action", 0x3F67);
                backupIntent.setDataAndType(Uri.parse("content://null.null/null.krbx"), "application/x-krbx");
                // Same steps as mode 0; only the package in the component differs.
                backupIntent.setComponent(new ComponentName(
                        "br.com.telbetix.leitor_manga_pro",
                        "br.com.telbetix.leitor_manga.BackupRestoreActivity"
                ));

                if (null == backupIntent.resolveActivity(activity.getPackageManager())) {
                    MessageDialog.show(
                            R.drawable.ic_error_outline,
                            R.string.error,
                            activity,
                            "Could not find the app"
                    );
                    return;
                } else {
                    try {
                        ActivityLauncher launcher = activity.fragmentController;
                        launcher.launch(backupIntent, result);
                    } catch (Exception exc) {
                        MessageDialog.show(
                                R.drawable.ic_error_outline,
                                R.string.error,
                                activity,
                                "Could not find the app"
                        );
                    }
                    return;
                }
            }
        }
    }
}
