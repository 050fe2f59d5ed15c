/*
 * Reacts to FileManagerService broadcasts by the ordinal of their FileManagerAction: 0 reloads the
 * list, 1 scrolls to the file being returned to and installs the exit shared-element mapping for
 * it, and 2 queues a thumbnail for one bound row. Positions come from the broadcast extras or,
 * failing that, from the app's bookIndex plus chapterIndex, and are looked up in the fragment's
 * files and RecyclerView.
 */
package br.com.telbetix.leitor_manga.flex_layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.folder.FileHeader;

import app.reader.ui2.SharedElementMapper;

import app.ui.holder.FileItemViewHolder;

import androidx.core.util.Pair;

import app.service.FileManagerAction;

import androidx.recyclerview.widget.RecyclerView;

public final class FileManagerReceiver extends BroadcastReceiver {

    /**
     * The fragment whose list, files and host activity every action works on.
     */
    public final FileManagerFlexFragment fragment;

    public FileManagerReceiver(FileManagerFlexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        RecyclerView.ViewHolder itemViewHolder;
        FileManagerFlexFragment.AnimatedGridLayoutManager layoutManager;
        int index;
        // A broadcast without this extra is ignored.
        FileManagerAction action = (FileManagerAction) intent.getSerializableExtra("FileManagerService");
        if (action == null) {
            return;
        }
        switch (action.ordinal()) {
            case 1:
                try {
                    FileHeader item = intent.getParcelableExtra("item");
                    // When no header is sent, the position is the app's bookIndex plus
                    // chapterIndex, and the mapper is built with 0 instead of 1.
                    if (item == null) {
                        index = KuroReaderApp.getInstance().bookIndex + KuroReaderApp.getInstance().chapterIndex;
                        itemViewHolder = this.fragment.fileList.findViewHolderForAdapterPosition(index);
                        layoutManager = (FileManagerFlexFragment.AnimatedGridLayoutManager) this.fragment.fileList.getLayoutManager();
                        // scrollToPosition is called with the index when there is no holder or layout manager,
                        // or when the index lies outside the visible positions.
                        if (itemViewHolder == null || layoutManager == null || layoutManager.findLastVisibleItemPosition() < index || index < layoutManager.findFirstVisibleItemPosition())
                            this.fragment.fileList.scrollToPosition(index);
                        SharedElementMapper mapper = new SharedElementMapper(this, index, 0);
                        this.fragment.hostActivity.setExitSharedElementCallback(new MapperSharedElementCallback(mapper));
                        return;
                    }
                    index = fragment.files.indexOf(item);
                    itemViewHolder = this.fragment.fileList.findViewHolderForAdapterPosition(index);
                    layoutManager = (FileManagerFlexFragment.AnimatedGridLayoutManager) this.fragment.fileList.getLayoutManager();
                    // Scrolling runs before the callback is installed, so a target row that is off
                    // screen or not yet bound is brought into layout first.
                    if (itemViewHolder == null || layoutManager == null || layoutManager.findLastVisibleItemPosition() < index || index < layoutManager.findFirstVisibleItemPosition()) {
                        this.fragment.fileList.scrollToPosition(index);
                    }
                    SharedElementMapper mapper = new SharedElementMapper(this, index, 1);
                    this.fragment.hostActivity.setExitSharedElementCallback(new MapperSharedElementCallback(mapper));
                } catch (Exception ignored) {
                }
                break;
            case 2:
                try {
                    int[] itemIndexes = intent.getIntArrayExtra("item");
                    // The first element of the int array, or bookIndex when the array is missing
                    // or empty, is offset by chapterIndex. For example, {3} with chapterIndex 2
                    // targets position 5.
                    index = (itemIndexes != null && itemIndexes.length != 0 ? itemIndexes[0] : KuroReaderApp.getInstance().bookIndex) + KuroReaderApp.getInstance().chapterIndex;
                    RecyclerView.ViewHolder holder = fragment.fileList.findViewHolderForAdapterPosition(index);
                    // Only a row currently bound as a FileItemViewHolder gets a thumbnail task;
                    // otherwise nothing is queued.
                    if (holder instanceof FileItemViewHolder) {
                        Pair task = new Pair((FileItemViewHolder) holder, index);
                        fragment.fileAdapter.enqueueThumbnail(task);
                        return;
                    }
                } catch (Exception ignored) {
                }
                break;
            case 0:
                this.fragment.refresh();
                break;
        }
    }

}
