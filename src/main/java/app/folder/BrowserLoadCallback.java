/*
 * A FileManager that also refreshes the browser's folder view each time its current path is set.
 */
package app.folder;

import androidx.fragment.app.FragmentActivity;

import app.files.FileManager;

import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;

public final class BrowserLoadCallback extends FileManager {
    public final AdvancedFilePickerBrowser browser;

    public BrowserLoadCallback(AdvancedFilePickerBrowser advancedFilePickerBrowser, FragmentActivity host) {
        super(host);
        this.browser = advancedFilePickerBrowser;
    }

    @Override
    public final void setCurrentPath(FileHeader fileHeader, StorageProvider storageProvider) {
        // The base update runs first, then the browser is told to show the same folder.
        super.setCurrentPath(fileHeader, storageProvider);
        this.browser.setCurrentFolder(fileHeader);
    }
}
