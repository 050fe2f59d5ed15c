/*
 * Handles the folder browser's buttons, with the action code given at construction choosing the
 * behavior. Codes 0 and 1 report a selection or a cancel to the browser's fileSystem listener.
 * Code 2 moves up a level. Code 3 asks the system document picker for a folder tree and hands the
 * result to DocumentTreeResultHandler. Code 4 reloads the current folder, and any other code flips
 * the reverse-sort preference before reloading. Each reload stops the swipe-refresh spinner, then
 * calls setCurrentFolder with the navigator's current path.
 */
package app.folder;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.dialogs.MessageDialog;

import app.files.FileManager;
import app.reader.ActivityResults;
import app.ui2.BaseActivity;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;

public final class BrowserClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; every value above 4 falls through to the sort toggle.
     */
    public final int action; 
    public final AdvancedFilePickerBrowser browser;

    public BrowserClickListener(AdvancedFilePickerBrowser advancedFilePickerBrowser, int action) {
        this.action = action;
        this.browser = advancedFilePickerBrowser;
    }

    @Override
    public final void onClick(View view) {
        FileHeader fileHeader;
        switch (this.action) {
            case 0:
                AdvancedFilePickerBrowser advancedFilePickerBrowser = this.browser;
                FileManager fileManager = advancedFilePickerBrowser.navigator;
                // If the navigator or its current path is null, or no listener is set, nothing is
                // reported and the click is silently ignored.
                if (fileManager != null && (fileHeader = (FileHeader) fileManager.path) != null) {
                    FolderSelectListener folderSelectListener = advancedFilePickerBrowser.fileSystem;
                    if (folderSelectListener != null) {
                        folderSelectListener.onFolderSelected(fileHeader);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // A cancel is likewise dropped when no listener is attached.
                FolderSelectListener folderSelectListener2 = this.browser.fileSystem;
                if (folderSelectListener2 != null) {
                    folderSelectListener2.onCancel();
                    return;
                }
                return;
            case 2:
                this.browser.navigateUp();
                return;
            case 3:
                AdvancedFilePickerBrowser advancedFilePickerBrowser2 = this.browser;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // Asks for read and write grants on the picked tree; the extras limit the picker
                // to local storage and show advanced roots.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                // The initial-location extra exists from API 26 on, so it is only added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse("content://com.android.externalstorage.documents/root/primary"));
                }
                // Any exception, from the cast of the current activity or from the launch itself,
                // ends in a warning dialog instead of propagating.
                try {
                    ((BaseActivity) ActivityResults.getInstance().getCurrentActivity()).fragmentController.launch(intent, new DocumentTreeResultHandler(advancedFilePickerBrowser2));
                    return;
                } catch (Exception e) {
                    MessageDialog.show(advancedFilePickerBrowser2.getContext(), R.drawable.ic_save_warning, "Internal Android Error", "Failed to call ACTION_OPEN_DOCUMENT_TREE");
                    return;
                }
            case 4:
                AdvancedFilePickerBrowser advancedFilePickerBrowser3 = this.browser;
                advancedFilePickerBrowser3.swipeRefresh.setRefreshing(false);
                advancedFilePickerBrowser3.setCurrentFolder((FileHeader)advancedFilePickerBrowser3.navigator.path);
                return;
            default:
                // Flips the stored flag and turns the sort icon to match: a reversed sort becomes
                // false with the icon back at 0 degrees, otherwise true with the icon at 180, each
                // over 200 ms.
                boolean reversed = KuroReaderApp.getInstance().prefs.isSortingReversed();
                AdvancedFilePickerBrowser advancedFilePickerBrowser4 = this.browser;
                if (reversed) {
                    KuroReaderApp.getInstance().prefs.saveSortingReverse(false);
                    advancedFilePickerBrowser4.sortButton.getImage().animate().rotation(0.0f).setDuration(200L).start();
                } else {
                    KuroReaderApp.getInstance().prefs.saveSortingReverse(true);
                    advancedFilePickerBrowser4.sortButton.getImage().animate().rotation(180.0f).setDuration(200L).start();
                }
                advancedFilePickerBrowser4.updateSortLabel();
                advancedFilePickerBrowser4.swipeRefresh.setRefreshing(false);
                advancedFilePickerBrowser4.setCurrentFolder((FileHeader)advancedFilePickerBrowser4.navigator.path);
                return;
        }
    }
}
