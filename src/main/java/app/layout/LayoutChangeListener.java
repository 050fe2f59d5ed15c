package app.layout;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.ReaderUtils;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.GridSpanUpdateTask;
import app.reader.ui2.LibraryFlexFragment;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Recomputes the column count of a comic or file grid when its list changes width, keyed by
 * kind: 3 an expanded category, 4 a folder tree, 5 the file manager, 6 the library.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object owner;

    public LayoutChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width changes the column count.
        if (right - left == oldRight - oldLeft) return;
        switch (kind) {
            case 3:
                ((ComicCategoryExpandedFragment) owner).updateColumnCount(-1);
                return;
            case 4:
                ((ComicFolderFragment) owner).updateSpanCount(-1);
                return;
            case 5: {
                // Grid mode only: the list width in dp over 140, from 1 to 10 columns, as the
                // file list loader sets it up.
                FileManagerFlexFragment fragment = (FileManagerFlexFragment) owner;
                RecyclerView list = fragment.fileList;
                RecyclerView.LayoutManager manager = list.getLayoutManager();
                DisplayMetrics dm = Utils.getDisplayMetricsSafe(fragment.hostActivity);
                if (fragment.fileAdapter == null || !fragment.fileAdapter.gridMode
                        || !(manager instanceof GridLayoutManager) || dm == null) return;
                int spanCount = ReaderUtils.clamp((int) (list.getWidth() / dm.density / 140.0F), 1, 10);
                list.post(new GridSpanUpdateTask(list, (GridLayoutManager) manager, spanCount, 2));
                return;
            }
            default:
                LibraryFlexFragment.applyDisplaySize((LibraryFlexFragment) owner);
        }
    }
}
