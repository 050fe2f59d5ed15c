/*
 * Runs after FileListUpdater has posted to the list and restores the position of the file named by
 * the loader's path, but only when the fm_remember_list_position preference is on (it is off by
 * default). A visible match is animated in place and selectedPosition is reset to -1. An
 * off-screen match is stored in selectedPosition and brought in with a GridSmoothScroller, which
 * snaps it to the top.
 */
package br.com.telbetix.leitor_manga.flex_layout;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.folder.FileHeader;

import app.reader.ui2.FileListLoader;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollToRememberedItem implements Runnable {

    public final FileListUpdater listUpdater;

    public ScrollToRememberedItem(FileListUpdater updater) {
        listUpdater = updater;
    }

    @Override
    public final void run() {
        FileListLoader loader = listUpdater.request;
        // A null or empty path means there is no file to return to, so the list stays where it is.
        if (loader.path != null && !loader.path.isEmpty()) {
            if (KuroReaderApp.getInstance().prefs.getBooleanPreference("fm_remember_list_position", false)) {
                List files = loader.fragment.files;

                // Only the first file whose filename equals the path is used; with no match
                // nothing changes.
                for (int i = 0; i < files.size(); i++) {
                    if (((FileHeader) files.get(i)).filename.equals(loader.path)) {
                        RecyclerView.ViewHolder itemHolder = loader.fragment.fileList.findViewHolderForAdapterPosition(i);
                        FileManagerFlexFragment.AnimatedGridLayoutManager layoutManager =
                                (FileManagerFlexFragment.AnimatedGridLayoutManager) loader.fragment.fileList.getLayoutManager();

                        // Item is already on screen: animate it directly
                        if (itemHolder != null && layoutManager != null && layoutManager.findLastVisibleItemPosition() >= i && i >= layoutManager.findFirstVisibleItemPosition()) {
                            FileManagerFlexFragment.animateClick(itemHolder.itemView);
                            loader.fragment.selectedPosition = -1;
                            return;
                        }
                        // Otherwise remember the position and scroll to it
                        loader.fragment.selectedPosition = i;
                        // Without a layout manager the position is still stored, but no scroll
                        // starts.
                        if (layoutManager != null) {
                            GridSmoothScroller scroller = new GridSmoothScroller(layoutManager, loader.fragment.getContext());
                            scroller.setTargetPosition(loader.fragment.selectedPosition);
                            layoutManager.startSmoothScroll(scroller);
                        }
                        return;
                    }
                }
            }
        }
    }
}
