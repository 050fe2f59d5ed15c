package br.com.telbetix.leitor_manga;

import android.app.Activity;

import androidx.preference.Preference;

import app.offline.OfflineFile;

import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

// Sums the sizes of the cache directories and offline files, then shows the total on the preference.
public final class NavCacheSizeThread extends Thread
{
    public final SettingsNavigationActivity.CacheSettingsFragment owner;
    public final Preference preference;
    
    public NavCacheSizeThread(final SettingsNavigationActivity.CacheSettingsFragment owner, final Preference preference) {
        this.owner = owner;
        this.preference = preference;
    }
    
    @Override
    public final void run() {
        // computeDirSize receives the shared set, so paths it records are not counted again by the
        // offline-file pass below.
        final ArrayList<String> offlineCacheDirs = Utils.getOfflineCacheDirs();
        final HashSet<String> visitedPaths = new HashSet<>();
        long n = 0L;
        for (final String pathname : offlineCacheDirs) {
            n += this.owner.computeDirSize(pathname, visitedPaths);
        }
        final ArrayList<OfflineFile> offlineFiles = KuroReaderApp.getInstance().database.getAllOfflineFiles();
        long totalSize = n;
        for (final OfflineFile offlineFile : offlineFiles) {
            // Recorded paths, missing paths and directories are skipped. Each counted file is
            // recorded, so repeated database rows add its size only once.
            if (!visitedPaths.contains(offlineFile.path) && new File(offlineFile.path).isFile()) {
                totalSize += new File(offlineFile.path).length();
                visitedPaths.add(offlineFile.path);
            }
        }
        // If getActivity() returns null, the total is discarded and the preference text is left as it was.
        final Activity activity = this.owner.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new NavSizeUpdateRunnable(this, totalSize));
        }
        offlineFiles.clear();
    }
}
