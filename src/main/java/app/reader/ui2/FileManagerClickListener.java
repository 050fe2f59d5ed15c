/*
 * Routes clicks on the file manager screen to one FileManagerFlexFragment. The action code fixed
 * when the listener is built picks the behaviour, so one class can serve many buttons. Most
 * branches first change a piece of fragment or preference state and then call reloadProviderRoot,
 * so the listing is rebuilt with the new state. Case 7 instead moves the file manager to a storage
 * location chosen by the clicked view's id. Every code outside 0 to 8 falls through to navigateUp.
 */
package app.reader.ui2;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import app.files.FileManager;
import app.folder.FileHeader;
import app.reader.ReaderUtils;
import app.reader.StorageInfo;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;

import java.io.File;
import java.util.ArrayList;

public final class FileManagerClickListener implements View.OnClickListener {

    /**
     * Never changes after construction, so every click on the button this listener is attached to
     * runs the same branch.
     */
    public final int action;
    public final FileManagerFlexFragment fragment;

    public FileManagerClickListener(FileManagerFlexFragment fileManagerFlexFragment, int i) {
        action = i;
        fragment = fileManagerFlexFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                FileManagerFlexFragment fileManagerFlexFragment = fragment;
                // Codes 0, 5 and 6 pass list modes 1, 2 and 3 to updateListModeButtons. The mode
                // is set before reloadProviderRoot so that the reload lists entries in that mode.
                fileManagerFlexFragment.updateListModeButtons(1);
                fileManagerFlexFragment.reloadProviderRoot();
                return;
            }
            case 1:
                // Codes 1 and 8 only reload the root, with no state change first.
                fragment.reloadProviderRoot();
                return;
            case 2: {
                FileManagerFlexFragment fileManagerFlexFragment = fragment;
                // Flips the stored reverse-sort flag and turns the sort icon to match: 180 degrees
                // when reversed, 0 when not, animated over 200 ms. The label update and the reload
                // come after the preference is saved, so both see the new value.
                if (fileManagerFlexFragment.app.prefs.isSortingReversed()) {
                    fileManagerFlexFragment.app.prefs.saveSortingReverse(false);
                    fileManagerFlexFragment.invertSortButton.getImage().animate().rotation(0.0f).setDuration(200L).start();
                } else {
                    fileManagerFlexFragment.app.prefs.saveSortingReverse(true);
                    fileManagerFlexFragment.invertSortButton.getImage().animate().rotation(180.0f).setDuration(200L).start();
                }
                fileManagerFlexFragment.updateSortLabel();
                fileManagerFlexFragment.reloadProviderRoot();
                return;
            }
            case 3: {
                FileManagerFlexFragment fileManagerFlexFragment = fragment;
                Activity activity = fileManagerFlexFragment.getActivity();
                // Without an activity or a window there is nothing to anchor the popup to, so the
                // click is ignored.
                if (activity != null && activity.getWindow() != null) {
                    PopupWindow fileOptionsPopup = new FileOptionsPopup(fileManagerFlexFragment, fileManagerFlexFragment.hostActivity);
                    activity.getWindow().getDecorView();
                    // The y offset is minus the anchor's measured height minus 10, which lifts the
                    // popup up from the anchor's bottom edge. For a 48 px button it opens 58 px
                    // higher, 10 px above the button's top.
                    fileOptionsPopup.showAsDropDown(view, 0, -view.getMeasuredHeight() - 10);
                    return;
                }
                return;
            }
            case 4:
                fragment.toggleFileInfo();
                return;
            case 5: {
                FileManagerFlexFragment fileManagerFlexFragment = fragment;
                fileManagerFlexFragment.updateListModeButtons(2);
                fileManagerFlexFragment.reloadProviderRoot();
                return;
            }
            case 6: {
                FileManagerFlexFragment fileManagerFlexFragment = fragment;
                fileManagerFlexFragment.updateListModeButtons(3);
                fileManagerFlexFragment.reloadProviderRoot();
                return;
            }
            case 7: {
                FileManagerFlexFragment fileManagerFlexFragment = fragment;
                // On narrow layouts the side panel is closed before the jump so the new folder can
                // be seen; in wide layouts the panel stays open.
                if (!fileManagerFlexFragment.isWideLayout()) {
                    fileManagerFlexFragment.dismissSlideView();
                }
                // The volume list is read by position: 0 for the internal button, 1 for external,
                // 2 for removable. If the device reports fewer volumes, get throws
                // IndexOutOfBoundsException for the higher buttons.
                ArrayList<StorageInfo> storageVolumes = ReaderUtils.getStorageVolumes(fileManagerFlexFragment.requireActivity());
                int id = view.getId();
                if (id == R.id.btn_internal) {
                    FileHeader header = FileHeader.fromPath(storageVolumes.get(0).path, true);
                    FileManager fileManager = fileManagerFlexFragment.fileManager;
                    fileManager.setCurrentPath(header, fileManager.findLocalProvider());
                } else if (id == R.id.btn_external) {
                    FileHeader header = FileHeader.fromPath(storageVolumes.get(1).path, true);
                    FileManager fileManager = fileManagerFlexFragment.fileManager;
                    fileManager.setCurrentPath(header, fileManager.findLocalProvider());
                } else if (id == R.id.btn_removable) {
                    FileHeader header = FileHeader.fromPath(storageVolumes.get(2).path, true);
                    FileManager fileManager = fileManagerFlexFragment.fileManager;
                    fileManager.setCurrentPath(header, fileManager.findLocalProvider());
                } else if (id == R.id.library_downloads) {
                    // Downloads and Comics are fixed subfolders of the external storage root. They
                    // open through the local provider in the same way as the volume roots.
                    FileHeader header = FileHeader.fromPath(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), true);
                    FileManager fileManager = fileManagerFlexFragment.fileManager;
                    fileManager.setCurrentPath(header, fileManager.findLocalProvider());
                } else if (id == R.id.library_comics) {
                    FileHeader header = FileHeader.fromPath(new File(Environment.getExternalStorageDirectory(), "Comics").getAbsolutePath(), true);
                    FileManager fileManager = fileManagerFlexFragment.fileManager;
                    fileManager.setCurrentPath(header, fileManager.findLocalProvider());
                } else if (id == R.id.btn_home) {
                    // Home passes nulls to loadFolder instead of building a header. An id matching
                    // none of these branches does nothing beyond the panel dismissal above.
                    fileManagerFlexFragment.loadFolder(null, null);
                }
                return;
            }
            case 8:
                fragment.reloadProviderRoot();
                return;
            default:
                fragment.navigateUp();
                return;
        }
    }
}
