package br.com.telbetix.leitor_manga;

import android.app.Activity;

import androidx.preference.Preference;

import app.offline.OfflineFile;

import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

// Sums the sizes of the cache directories and offline files, then shows the total on the preference.
public final class CacheSizeThread extends Thread
{
    public final SettingsActivity.FilesSettingsFragment owner;
    public final Preference preference;
    
    public CacheSizeThread(final SettingsActivity.FilesSettingsFragment owner, final Preference preference) {
        this.owner = owner;
        this.preference = preference;
    }
    
    @Override
    public final void run() {
        // The set is shared by the directory sums and the offline files that follow, so each path
        // is counted once.
        final ArrayList<String> offlineCacheDirs = Utils.getOfflineCacheDirs();
        final HashSet<String> visitedPaths = new HashSet<>();
        long n = 0L;
        for (final String pathname : offlineCacheDirs) {
            n += this.owner.calculateDirectorySize(pathname, visitedPaths);
        }
        final ArrayList<OfflineFile> offlineFiles = KuroReaderApp.getInstance().database.getAllOfflineFiles();
        long totalSize = n;
        for (final OfflineFile offlineFile : offlineFiles) {
            // Only existing regular files not yet recorded are added. For example, a file listed
            // twice in the database counts once.
            if (!visitedPaths.contains(offlineFile.path) && new File(offlineFile.path).isFile()) {
                totalSize += new File(offlineFile.path).length();
                visitedPaths.add(offlineFile.path);
            }
        }
        // If getActivity() returns null, nothing is posted and the preference stays unchanged. Otherwise the
        // exception-swallowing runnable is posted.
        final Activity activity = this.owner.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SafeSizeUpdateRunnable(this, totalSize));
        }
        offlineFiles.clear();
    }
}
