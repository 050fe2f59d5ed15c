/*
 * Handles preference clicks on the appearance settings screen. Mode 0 builds a zip of the app's
 * log file and a fresh logcat dump in internal storage. It then offers the zip through a share
 * chooser as an email attachment, with report details in the body. Any other mode opens the
 * first-setup screen.
 */
package app.ui4;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class LogShareClickListener implements OnPreferenceClickListener {
    public final int mode;
    /**
     * Provides the context, dumpLogcat and getReportInfo used in mode 0.
     */
    public final SettingsNavigationActivity.AppearanceSettingsFragment host;

    public LogShareClickListener(SettingsNavigationActivity.AppearanceSettingsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0:
                Context context = host.getContext();
                // Without a context, for example when the fragment is detached, nothing is shared,
                // yet the click still counts as handled.
                if (context != null) {
                    try {
                        java.io.File dir = context.getFilesDir();
                        java.io.File ktsLog = new java.io.File(dir, "kts_log.txt");
                        java.io.File logcatFile = new java.io.File(dir, "logcat.txt");
                        // All three files sit in the app's private files directory, which is why
                        // sharing must go through a FileProvider.
                        java.io.File logsZip = new java.io.File(dir, "logs.zip");
                        //first delete if exists
                        if (logcatFile.exists()) {
                            logcatFile.delete();
                        }
                        //now create
                        host.dumpLogcat(logcatFile);
                        // Packs kts_log.txt and the logcat dump into logs.zip. Anything thrown
                        // from here to the chooser is logged, and then no chooser appears.
                        Utils.zipFiles(logsZip, ktsLog, logcatFile);
                        //delete our copy of logcat
                        logcatFile.delete();
                        java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
                        // This loop runs over a single file. If logs.zip was not created the URI
                        // list stays empty, and the share still goes ahead without an attachment.
                        for (java.io.File file : new java.io.File[]{logsZip}) {
                            if (file.exists()) {
                                // The authority has to match a provider declared as the package
                                // name plus ".provider", or getUriForFile throws
                                // IllegalArgumentException.
                                Uri fileUri = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".provider", file);
                                uris.add(fileUri);
                            }
                        }
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("message/rfc822");
                        intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@reader.example"});
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Manga Reader LOG");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, host.getReportInfo());
                        // Lets the receiving app read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, "Share LOGs");
                        // NEW_TASK allows the chooser to start from a context that is not an
                        // activity.
                        context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        android.util.Log.e("ReportBug", "Failed to create share intent", e);
                    }
                }
                return true;
            // Mode 1 and above reopen first setup from the settings screen.
            default:
                host.startActivity(new Intent(host.getActivity(), FirstSetupActivity.class), null);
                return true;
        }
    }
}
