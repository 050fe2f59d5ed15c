/*
 * Handles long clicks for several screens: kind picks the branch, and target holds the object that
 * branch casts and uses. Kinds 0 and 1 gather the app's own log file and a fresh logcat dump from
 * the files directory and hand them to a share chooser. Kind 2 defers to a toolbar button
 * controller, and any other kind opens the save dialog. Every branch but kind 2 returns true, so
 * the long click counts as consumed even when sharing fails.
 */
package app.ui4;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import app.dialogs.ComicSaveDialog;
import app.toolbar.ToolbarButtonController;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.AboutActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public final class ActionLongClickListener implements View.OnLongClickListener {
    /**
     * Selects the branch in onLongClick; target must be of the type that branch casts to, or a
     * ClassCastException is thrown.
     */
    public final int kind;
    public final Object target;

    public ActionLongClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        Context context;
        switch (this.kind) {
            case 0:
                AboutActivity aboutActivity = (AboutActivity) this.target;
                String logPath = aboutActivity.getFilesDir().getAbsolutePath() + "/kts_log.txt";
                String absolutePath = aboutActivity.getFilesDir().getAbsolutePath();
                int i = AboutActivity.NO_FLAGS;
                String logcatPath = absolutePath + "/logcat.txt";
                // The dialog is shown before any file work starts, so it appears even when the
                // steps below fail.
                app.dialogs.MessageDialog.show(aboutActivity, R.drawable.ic_done, "Sharing app log", null);
                try {
                    // A previous dump is removed first so logcat writes into a new file.
                    if (new File(logcatPath).exists()) {
                        new File(logcatPath).delete();
                    }
                    // waitFor blocks until logcat has finished writing, so the file is complete
                    // before its uri is attached.
                    Runtime.getRuntime().exec("logcat -d -f " + logcatPath).waitFor();
                    Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                    intent.setType("vnd.android.cursor.dir/email");
                    ArrayList arrayList = new ArrayList();
                    // Unlike kind 1, neither file is checked for existence before its uri is
                    // added.
                    for (String path : new String[]{logPath, logcatPath}) {
                        Uri fromFile;
                        // From Android N (API 24) on, a content uri from the FileProvider
                        // registered under the package name plus ".provider" is used; older
                        // releases get a plain file uri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fromFile = FileProvider.getUriForFile(aboutActivity, aboutActivity.getPackageName() + ".provider", new File(path));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // 65536 is PackageManager.MATCH_DEFAULT_ONLY and the mode 1 passed to
                            // grantUriPermission is FLAG_GRANT_READ_URI_PERMISSION, so each
                            // activity able to take the intent gets read access to each uri.
                            for (ResolveInfo resolveInfo : aboutActivity.getPackageManager().queryIntentActivities(intent, 65536)) {
                                aboutActivity.grantUriPermission(resolveInfo.activityInfo.packageName, fromFile, 1);
                            }
                        } else {
                            fromFile = Uri.fromFile(new File(path));
                        }
                        arrayList.add(fromFile);
                    }
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
                    String[] strArr = {"support@comicviewer.example"};
                    intent.putExtra("android.intent.extra.EMAIL", strArr);
                    intent.putExtra("android.intent.extra.TEXT", aboutActivity.buildDebugInfo());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("android.intent.extra.SUBJECT", "Comic Viewer LOG");
                    aboutActivity.startActivity(aboutActivity.createShareChooser(intent));
                } catch (Exception e) {
                    // Any failure, including one from the logcat process, is logged and then shown
                    // in a warning dialog.
                    Log.e("ActionLongClickListener", "Sharing app log failed", e);
                    app.dialogs.MessageDialog.show(aboutActivity, R.drawable.ic_warning, aboutActivity.getString(R.string.share_error), aboutActivity.getString(R.string.share_error_unknown));
                }
                // Returns true whether or not sharing worked; a failure is logged and shown.
                return true;
            case 1:
                SettingsNavigationActivity.AboutFragment aboutFragment = (SettingsNavigationActivity.AboutFragment) this.target;
                context = aboutFragment.getContext();
                // With no context, as when the fragment is not attached, nothing is shared, yet
                // the click is still reported as handled.
                if (context != null) {
                    try {
                        File cacheDir = context.getFilesDir();
                        File logFile = new File(cacheDir, "kts_log.txt");
                        File logcatFile = new File(cacheDir, "logcat.txt");
                        File zipFile = new File(cacheDir, "logs.zip");

                        if (logcatFile.exists()) {
                            logcatFile.delete();
                        }
                        aboutFragment.dumpLogcat(logcatFile);
                        // The fresh dump and the app log are packed into logs.zip, and the loose
                        // dump is deleted afterwards, so only the zip stays behind.
                        Utils.zipFiles(zipFile, logFile, logcatFile);
                        logcatFile.delete();

                        ArrayList<Uri> uris = new ArrayList<>();
                        File[] filesArray = new File[]{zipFile};
                        // Only existing files are shared; if logs.zip is missing the chooser opens
                        // with an empty stream list.
                        for (File file : filesArray) {
                            if (file.exists()) {
                                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                                uris.add(uri);
                            }
                        }

                        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.setType("message/rfc822");
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@comicviewer.example"});
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Comic Viewer LOG");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, aboutFragment.getReportInfo());
                        // The read grant travels on the share intent, which the chooser passes on
                        // to the picked app.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(shareIntent, "Share LOGs");
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chooser);
                    } catch (Exception e) {
                        // Errors here are only logged, with no dialog, unlike kind 0.
                        Log.e("ReportBug", "Failed to create share intent", e);
                    }
                }
                return true;
            case 2:
                ToolbarButtonController toolbarButtonController = (ToolbarButtonController) this.target;
                toolbarButtonController.getConfig();
                // The long click is consumed only while the controller reports itself enabled.
                return toolbarButtonController.isEnabled();
            default:
                ((ComicSaveDialog) this.target).showSaveDialog(false);
                return true;
        }
    }
}
