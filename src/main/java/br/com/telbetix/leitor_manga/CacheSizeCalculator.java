package br.com.telbetix.leitor_manga;

import android.app.Activity;

import androidx.preference.Preference;

import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.offline.OfflineFile;

/**
 * Sums the size of the offline cache folders and of the offline files that are not
 * inside them, then hands the total back to the UI thread.
 */
public final class CacheSizeCalculator extends Thread {
    
    public final Preference sizePreference;
    public final SettingsNavigationActivity.CacheSettingsFragment owner;
    
    public CacheSizeCalculator(SettingsNavigationActivity.CacheSettingsFragment owner, Preference sizePreference) {
        super();
        this.owner = owner;
        this.sizePreference = sizePreference;
    }
    
    @Override
    public final void run() {
        ArrayList offlineCacheDirs = Utils.getOfflineCacheDirs();
        // Shared by both passes: the folder pass receives it, and the second pass skips any path
        // already found in it.
        HashSet countedFiles = new HashSet();
        Iterator<?> dirIterator = offlineCacheDirs.iterator();
        long countedSize = 0;

        while (dirIterator.hasNext()) {
          String offlineCacheDir = (String) dirIterator.next();
          countedSize += owner.computeDirSize(offlineCacheDir, countedFiles);
        }

        ArrayList offlineFiles = KuroReaderApp.getInstance().database.getAllOfflineFiles();
        Iterator<?> offlineFileIterator = offlineFiles.iterator();

        // Files already counted inside the cache folders are skipped
        while (offlineFileIterator.hasNext()) {
          OfflineFile offlineFile = (OfflineFile) offlineFileIterator.next();
          // A path that is missing or is a folder adds nothing, and a path listed twice in the
          // database is counted once.
          if (!countedFiles.contains(offlineFile.path) && new File(offlineFile.path).isFile()) {
            countedSize += new File(offlineFile.path).length();
            countedFiles.add(offlineFile.path);
          }
        }

        // When owner.getActivity() returns null, the total is dropped and no UI update is posted.
        Activity activity = owner.getActivity();
        if (activity != null) {
          // Preference views may only be touched on the UI thread, so the update is posted there
          // instead of applied from this worker thread.
          activity.runOnUiThread(new SafeNavSizeUpdateRunnable(this, countedSize));
        }

        offlineFiles.clear();
        return;
    }
}
