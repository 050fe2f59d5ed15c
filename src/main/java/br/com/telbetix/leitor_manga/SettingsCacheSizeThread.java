/*
 * Computes, off the UI thread, the disk space used by offline data and shows it on a settings
 * preference. Each cache directory is measured through the owning fragment's
 * calculateDirectorySize, with one visited-path set passed to every call. Each offline file from
 * the database then adds its length if its path is not in that set and it is a regular file. The
 * total is posted to the UI thread as a SizeUpdateRunnable.
 */
package br.com.telbetix.leitor_manga;

import android.app.Activity;

import androidx.preference.Preference;

import app.offline.OfflineFile;

import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

// Sums the sizes of the cache directories and offline files, then shows the total on the preference.
public final class SettingsCacheSizeThread extends Thread
{
    public final SettingsActivity.FilesSettingsFragment owner;
    public final Preference preference;
    
    public SettingsCacheSizeThread(final SettingsActivity.FilesSettingsFragment owner, final Preference preference) {
        this.owner = owner;
        this.preference = preference;
    }
    
    @Override
    public final void run() {
        final ArrayList<String> offlineCacheDirs = Utils.getOfflineCacheDirs();
        final HashSet<String> visitedPaths = new HashSet<>();
        long n = 0L;
        for (final String pathname : offlineCacheDirs) {
            n += this.owner.calculateDirectorySize(pathname, visitedPaths);
        }
        final ArrayList<OfflineFile> offlineFiles = KuroReaderApp.getInstance().database.getAllOfflineFiles();
        long totalSize = n;
        for (final OfflineFile offlineFile : offlineFiles) {
            // Each counted path is added to the set, so duplicate records count only once; for
            // example, two records for the same 5 MB file add 5 MB, not 10 MB.
            if (!visitedPaths.contains(offlineFile.path) && new File(offlineFile.path).isFile()) {
                totalSize += new File(offlineFile.path).length();
                visitedPaths.add(offlineFile.path);
            }
        }
        // If getActivity() returns null, the total is dropped and the preference keeps its previous text.
        final Activity activity = this.owner.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SizeUpdateRunnable(this, totalSize));
        }
        offlineFiles.clear();
    }
}
