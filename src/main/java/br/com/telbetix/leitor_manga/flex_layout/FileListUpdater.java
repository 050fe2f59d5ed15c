/*
 * Applies a finished file-list load to its fragment. A load whose requestId no longer matches the
 * fragment's lastUpdateTime is dropped; otherwise the files, layout manager, adapter contents and
 * empty-state view are rebuilt. It then posts ScrollToRememberedItem, which reads the same loader
 * once the new layout exists.
 */
package br.com.telbetix.leitor_manga.flex_layout;

import app.metadata.util.ConnectionType;

import android.util.DisplayMetrics;
import android.view.View;

import app.adapter.FileListAdapter;

import app.reader.ReaderUtils;
import app.reader.ui2.FileListLoader;

import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;

public final class FileListUpdater implements Runnable {

    /**
     * The loader that produced the files; its requestId, fragment and path are read here and by
     * ScrollToRememberedItem.
     */
    public final FileListLoader request;
    public final ArrayList files;

    public FileListUpdater(FileListLoader loader, ArrayList files) {
        request = loader;
        this.files = files;
    }

    @Override
    public final void run() {
        FileListLoader loader = this.request;
        // Ignore results of an outdated load
        if (loader.requestId != loader.fragment.lastUpdateTime)
            return;

        FileManagerFlexFragment f = loader.fragment;
        f.files = this.files;
        FileManagerFlexFragment.AnimatedGridLayoutManager layoutManager;
        // Mode ordinals 0 and 2 use a single-column list and 1 uses a grid; any other ordinal
        // keeps the existing layout manager and gridMode.
        switch (ConnectionType.ordinal(f.app.prefs.getFileListMode())) {
            case 0:
            case 2:
                layoutManager = new FileManagerFlexFragment.AnimatedGridLayoutManager(1);
                f.fileList.setLayoutManager(layoutManager);
                f.fileAdapter.gridMode = false;
                f.fileList.setItemViewCacheSize(3);
                break;
            case 1:
                DisplayMetrics dm;
                // Columns are the list width in dp divided by 140, clamped to 1..10. A width of 0
                // falls back to the screen width, and missing display metrics give 10 columns. For
                // example, 1080 px at density 3 is 360 dp, which gives 2 columns.
                f.fileList.setLayoutManager(layoutManager = new FileManagerFlexFragment.AnimatedGridLayoutManager(
                        (dm = Utils.getDisplayMetricsSafe(f.hostActivity)) == null ? 10
                                : ReaderUtils.clamp((int) (
                                (f.fileList.getWidth() == 0 ? dm.widthPixels : f.fileList.getWidth()
                                ) / dm.density / 140.0F), 1, 10)));
                f.fileAdapter.gridMode = true;
                f.fileList.setItemViewCacheSize(3);
                break;
        }
        f.fileAdapter.viewMode = f.app.prefs.getFileListMode();
        FileListAdapter adapter = f.fileAdapter;
        ArrayList files = f.files;
        adapter.items.clear();
        adapter.items.addAll(files);
        f.fileList.setAdapter(f.fileAdapter);
        if (f.files.isEmpty()) {
            f.noFilesView.setVisibility(View.VISIBLE);
        } else {
            f.noFilesView.setVisibility(View.GONE);
        }

        f.updateFileSummary(true);
        f.setViewState(1);
        f.fileList.scheduleLayoutAnimation();

        f.fileList.post(new ScrollToRememberedItem(this));
    }
}
