/*
 * Moves sync backups for a DriveSyncDeleteFragment off the UI thread. It lists backups through
 * SyncFileManager, may narrow them to this device, then moves them one by one with moveToAppData.
 * After each move it posts the step index to the fragment's deletion_progress bar, and once the
 * loop ends it hands this thread to a ViewTaskRunnable. The fragment's rootView must already exist
 * when the thread runs, because the progress bar is looked up from it.
 */
package app.ui4;

import android.app.Activity;
import android.widget.ProgressBar;

import app.sync.ComicRecord;
import app.cover.ViewTaskRunnable;
import sync2.SyncFileManager;
import sync.CloudSyncReceiver;
import app.drawer.UiUpdateTask;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Moves sync backups with moveToAppData on a background thread. Progress and completion are posted
 * with runOnUiThread, and each post is skipped when getActivity() returns null.
 */
public final class DeletionThread extends Thread {
    public final DriveSyncDeleteFragment fragment;
    /**
     * When false, only backups whose key equals CloudSyncReceiver.deviceId() are moved; when true
     * every listed backup is moved.
     */
    public final boolean all;
    public DeletionThread(DriveSyncDeleteFragment fragment, boolean all) {
        super();
        this.fragment = fragment;
        this.all = all;
    }

    @Override
    public final void run() {
        DriveSyncDeleteFragment fragment_ = this.fragment;
        SyncFileManager syncManager = new SyncFileManager(fragment_.getContext());
        ArrayList listBackups = syncManager.listBackups();
        ArrayList arrayList = new ArrayList();
        if (!this.all) {
            String deviceId = CloudSyncReceiver.deviceId();
            for (Object backup : listBackups) {
                if (deviceId.equals(((ComicRecord) backup).key)) {
                    arrayList.add(backup);
                }
            }
            listBackups = arrayList;
        }
        ProgressBar progressBar = (LinearProgressIndicator) fragment_.rootView.findViewById(R.id.deletion_progress);
        // The maximum is the count after filtering, so posted indexes are measured against the
        // backups actually moved; with three matches the indexes 0, 1 and 2 are posted.
        progressBar.setMax(listBackups.size());
        Iterator it = listBackups.iterator();
        // The counter and the iterator advance together, and bounding the loop by size keeps
        // next() from running past the end.
        for (int i = 0; i < listBackups.size(); i++) {
            syncManager.moveToAppData((ComicRecord) it.next());
            // The activity is looked up again on every step because the fragment can lose its
            // activity while the loop runs; a null activity drops only that update and the moves
            // go on.
            Activity activity = fragment_.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new UiUpdateTask(i, 4, progressBar));
            }
        }
        // This final post happens only after every move in the list has returned.
        Activity activity = fragment_.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ViewTaskRunnable(24, this));
        }
    }
}
