/*
 * Background thread that loads a file listing for the file manager fragment. It loads the storage
 * provider, lists files through a filter built from that provider, and saves the provider locator
 * and the current path to preferences. It then posts a FileListUpdater with the list to the UI
 * thread. A StatusException reaches the UI as a ListUpdateTask only if requestId still equals the
 * fragment's lastUpdateTime, so failures from superseded loads are dropped.
 */
package app.reader.ui2;

import android.content.SharedPreferences;

import app.files.FileManager;
import app.folder.FileFilter;
import app.folder.FileHeader;
import app.folder.StorageProvider;
import app.prefs.AppSettings;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.flex_layout.FileListUpdater;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import smb.login.StatusException;

import java.util.ArrayList;

public final class FileListLoader extends Thread {
    public final FileManagerFlexFragment fragment;
    public final FileHeader provider;
    public final long requestId;
    public final String path;

    public FileListLoader(FileManagerFlexFragment fragment, FileHeader provider, long requestId, String path) {
        this.fragment = fragment;
        this.provider = provider;
        this.requestId = requestId;
        this.path = path;
    }

    @Override
    public final void run() {
        String currentPath;
        try {
            ((StorageProvider) this.fragment.fileManager.comicInfo).load();
            FileManager fileManager = this.fragment.fileManager;
            ArrayList files = fileManager.listFiles(FileFilter.fromProvider((StorageProvider) fileManager.comicInfo));

            AppSettings appSettings = KuroReaderApp.getInstance().prefs;
            String providerLocator = provider.toLocator();
            SharedPreferences.Editor editor = (SharedPreferences.Editor) appSettings.editor;
            editor.putString("last_provider_path", providerLocator);
            editor.apply();
            editor.commit();

            appSettings = KuroReaderApp.getInstance().prefs;
            // The saved home path is read from the file manager after loading, not from this
            // thread's path field.
            currentPath = ((FileHeader) this.fragment.fileManager.currentPath).path;
            editor = (SharedPreferences.Editor) appSettings.editor;
            editor.putString("last_provider_home_path", currentPath);
            editor.apply();
            editor.commit();

            // When listFiles returns null nothing is posted and the thread simply ends.
            if (files != null) {
                this.fragment.hostActivity.runOnUiThread(new FileListUpdater(this, files));
                return;
            }
        } catch (StatusException e) {
                // Only report the failure if this is still the latest load request
                if(requestId == fragment.lastUpdateTime){
                    // Code 5 passes the exception to ListUpdateTask on the UI thread. Exceptions
                    // other than StatusException are not caught here.
                    fragment.getHostActivity().runOnUiThread(new ListUpdateTask(this, 5, e));
                    e.printStackTrace();
                    return;
                }

        }
    }
}
