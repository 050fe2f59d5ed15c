/*
 * Handles clicks on several interface-settings preferences, with the action chosen by the mode.
 * Mode 0 gathers the app log and a fresh logcat dump and shares them through a send-multiple
 * intent. Mode 1 opens the permission manager and restarts the app through RestartOnChangeCallback
 * if minimal_mode changed. Mode 2 opens first setup, and any other mode opens backup and restore.
 * Only mode 0 returns true and consumes the click.
 */
package app.ui4;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;
import app.dialogs.MessageDialog;
import androidx.preference.Preference;

import app.prefs.ActivityLauncher;
import app.reader.ActivityResults;
import app.ui2.BaseActivity;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.InterfaceSettingsFragment owner;
    public final int mode;

    public SettingsClickListener(SettingsActivity.InterfaceSettingsFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0: {
                SettingsActivity.InterfaceSettingsFragment fragment = owner;
                String appLog = KuroReaderApp.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/kts_log.txt";
                String logcat = KuroReaderApp.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/logcat.txt";
                // Both files live in the app's files directory, and their order here is the order
                // of the attachments.
                String[] files = new String[]{appLog, logcat};
                MessageDialog.show(
                    fragment.getContext(),
                    R.drawable.ic_done,
                    "Sharing app log",
                    null
                );
                try {
                    // The previous dump is removed so the file holds only the output of this run.
                    if (new File(logcat).exists()) {
                        new File(logcat).delete();
                    }
                    // logcat -d dumps the current buffer and exits, and waitFor blocks until the
                    // file is written, before it is attached.
                    Runtime.getRuntime().exec("logcat -d -f " + logcat).waitFor();

                    Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.setType("vnd.android.cursor.dir/email");
                    ArrayList<Uri> uris = new ArrayList<>();

                    for (String path : files) {
                        Uri uri;
                        // From API 24, file URIs can't be handed to other apps, so a FileProvider
                        // content URI is used instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                             // The authority is the package name plus .provider, which must match
                             // the provider declared for the app.
                             uri = FileProvider.getUriForFile(KuroReaderApp.getInstance().getApplicationContext(),
                                    KuroReaderApp.getInstance().getApplicationContext().getPackageName() + ".provider",
                                    new File(path));
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Besides the flag, read access is granted to every activity that can
                            // take the intent, since any of them may receive it.
                            List<ResolveInfo> resInfoList = KuroReaderApp.getInstance().getApplicationContext().getPackageManager().
                                    queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                KuroReaderApp.getInstance().getApplicationContext().grantUriPermission(
                                        packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                        } else {
                             uri = Uri.fromFile(new File(path));
                        }
                        uris.add(uri);
                    }

                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    // The recipient and subject are fixed; the body is the fragment's debug info.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"apps@developer.example"});
                    emailIntent.putExtra(Intent.EXTRA_TEXT, fragment.buildDebugInfo());
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Kuro Reader LOG");

                    fragment.startActivity(fragment.createShareIntent(emailIntent), null);
                } catch (Exception e) {
                    Log.e("SettingsClickListener", "Sharing app log failed", e);
                    MessageDialog.show(fragment.getContext(), R.drawable.ic_warning, fragment.getString(R.string.share_error), fragment.getString(R.string.share_error_unknown));
                }
                return true;
            }
            case 1: {
                SettingsActivity.InterfaceSettingsFragment fragment = owner;
                boolean minimal =
                    KuroReaderApp.getInstance().prefs.getBooleanPreference("minimal_mode", true);
                // The launcher comes from whichever activity ActivityResults reports as current,
                // which must be a BaseActivity.
                ActivityLauncher launcher =
                    ((BaseActivity)ActivityResults.getInstance().getCurrentActivity()).fragmentController;
                Intent intent = new Intent(fragment.getActivity(), PermissionManagerActivity.class);
                // minimal is captured before launching so the callback can compare it with the
                // value after the screen closes.
                launcher.launch(intent, new RestartOnChangeCallback(fragment, minimal, 0));
                return false;
            }
            case 2: {
                SettingsActivity.InterfaceSettingsFragment fragment = owner;
                fragment.startActivity(new Intent(fragment.getActivity(), FirstSetupActivity.class), null);
                return false;
            }
            default: {
                SettingsActivity.InterfaceSettingsFragment fragment = owner;
                fragment.startActivity(new Intent(fragment.getActivity(), BackupRestoreActivity.class), null);
                return false;
            }
        }
    }
}
