/*
 * Handles view clicks with five Object fields that mean different things per mode and are cast on
 * each click. Mode 0 launches a copy of an intent at one chosen app activity from
 * BackupRestoreActivity. Any other mode works on a ComicSaveDialog: it switches from the filter
 * section back to the select section and leaves page selection mode. In mode 0 a failed cast is
 * caught and ends the click silently; in the default mode it throws.
 */
package app.ui4;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import app.dialogs.MessageDialog;

import app.adapter.PagePreviewAdapter;
import app.dialogs.ComicSaveDialog;
import app.prefs.ActivityLauncher;
import app.reader.util.TaggedDispatcher;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;

public final class ViewClickHandler implements android.view.View.OnClickListener {
    /**
     * Mode 0 holds BackupRestoreActivity, Intent, package name String, ResolveInfo and
     * TaggedDispatcher in these fields; otherwise they hold ComicSaveDialog and the select
     * divider, select content, filter content and filter divider Views.
     */
    public final Object target;
    public final Object intent;
    public final Object packageName;
    public final Object info;
    public final Object launcher;
    public final int mode;

    public ViewClickHandler(Object target, Object intent, Object packageName,
                            Object info, Object launcher, int mode) {
        this.mode = mode;
        this.target = target;
        this.intent = intent;
        this.packageName = packageName;
        this.info = info;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                int modeNone = BackupRestoreActivity.MODE_NONE;
                BackupRestoreActivity activity = (BackupRestoreActivity) target;
                Intent baseIntent = (Intent) intent;
                String pkg = (String) packageName;
                ResolveInfo resolveInfo = (ResolveInfo) info;
                TaggedDispatcher result = (TaggedDispatcher) launcher;
                Intent shareIntent = null;
                try {
                    shareIntent = new Intent(baseIntent);
                    // The component pairs the given package with the activity class name from the
                    // ResolveInfo, so only that activity is targeted.
                    shareIntent.setComponent(new ComponentName(pkg, resolveInfo.activityInfo.name));
                    // A null result means the component doesn't resolve, so the error dialog
                    // replaces the launch.
                    if (null == shareIntent.resolveActivity(activity.getPackageManager())) {
                        MessageDialog.show(
                            R.drawable.ic_error_outline,
                            R.string.error,
                            activity,
                            "Could not find the app"
                        );
                    } else {
                        try {
                            ActivityLauncher launcherRef = activity.fragmentController;
                            launcherRef.launch(shareIntent, result);
                        } catch (Exception exception) {
                            MessageDialog.show(
                                R.drawable.ic_error_outline,
                                R.string.error,
                                activity,
                                "Could not find the app"
                            );
                        }
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            default: {
                ComicSaveDialog dialog = (ComicSaveDialog) target;
                View selectDivider = (View) intent;
                View selectContent = (View) packageName;
                View filterContent = (View) this.info;
                View filterDivider = (View) launcher;

                // The select views are shown only when both exist, while each filter view is
                // hidden on its own, so any of them may be null.
                if (null != selectDivider && null != selectContent) {
                    selectDivider.setVisibility(View.VISIBLE);
                    selectContent.setVisibility(View.VISIBLE);
                }

                if (null != filterContent) {
                    filterContent.setVisibility(View.GONE);
                }

                if (null != filterDivider) {
                    filterDivider.setVisibility(View.GONE);
                }

                ComicContentFragment fragment = dialog.comicFragment;
                if (null != fragment) {
                    PagePreviewAdapter adapter = fragment.adapter;
                    if (null != adapter) {
                        // Turns off selection mode and clears the selection; a missing fragment or
                        // adapter skips this step.
                        adapter.selectionMode = false;
                        adapter.clearSelection();
                    }
                }
            }
        }
    }
}
