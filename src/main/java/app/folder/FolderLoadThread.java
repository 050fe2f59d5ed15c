/*
 * Lists the folders at the browser's current location on a background thread and hands the list to
 * the UI thread. The filter admits folders only, and hidden entries follow the "hidden_files"
 * preference, which defaults to showing them. A StatusException is reported on the UI thread only
 * when this load is still the browser's latest request.
 */
package app.folder;

import android.app.Activity;
import android.content.SharedPreferences;

import app.files.FileManager;
import app.reader.TaskRunnable;
import app.reader.ui.TaskRunner;
import smb.login.StatusException;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;

import java.util.ArrayList;

public final class FolderLoadThread extends Thread {
    public final AdvancedFilePickerBrowser browser;
    /**
     * Compared with the browser's lastLoadTime so that a failure from an older load is not
     * reported.
     */
    public final long requestId;
    public final FileHeader folder;

    public FolderLoadThread(AdvancedFilePickerBrowser advancedFilePickerBrowser, long requestId, FileHeader fileHeader) {
        this.browser = advancedFilePickerBrowser;
        this.requestId = requestId;
        this.folder = fileHeader;
    }

    @Override
    public final void run() {
        AdvancedFilePickerBrowser advancedFilePickerBrowser = this.browser;
        try {
            ((StorageProvider) advancedFilePickerBrowser.navigator.comicInfo).isConnected();
            FileManager fileManager = advancedFilePickerBrowser.navigator;
            Object obj = fileManager.comicInfo;
            FileFilter fileFilter = new FileFilter();
            fileFilter.showArchives = false;
            fileFilter.showBooks = false;
            fileFilter.showFolders = true;
            fileFilter.showPdf = false;
            fileFilter.showHidden = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getBoolean("hidden_files", true);
            fileFilter.showImages = false;
            ArrayList<FileHeader> listFiles = fileManager.listFiles(fileFilter);
            // A null listing, or a fragment with no activity, posts nothing and leaves the view as
            // it was.
            if (listFiles != null) {
                Activity activity = advancedFilePickerBrowser.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new TaskRunner(this, listFiles, activity, 3));
                }
            }
        } catch (StatusException e) {
            if (this.requestId == advancedFilePickerBrowser.lastLoadTime) {
                Activity activity2 = advancedFilePickerBrowser.getActivity();
                if (activity2 != null) {
                    activity2.runOnUiThread(new TaskRunnable(this, 14, e));
                }
                // The stack trace is also printed only for the latest request; failures from stale
                // loads are dropped silently.
                e.printStackTrace();
            }
        }
    }
}
