/*
 * Smooth scroller that takes its scroll direction from the fragment's grid layout manager and
 * aligns the target item with the top of the list when the scroll ends.
 */
package br.com.telbetix.leitor_manga.flex_layout;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class GridSmoothScroller extends LinearSmoothScroller {

    public final FileManagerFlexFragment.AnimatedGridLayoutManager layoutManager;

    public GridSmoothScroller(FileManagerFlexFragment.AnimatedGridLayoutManager manager, Context context) {
        super(context);
        layoutManager = manager;
    }

    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public final int getVerticalSnapPreference() {
        // -1 is LinearSmoothScroller.SNAP_TO_START.
        return -1;
    }
}
