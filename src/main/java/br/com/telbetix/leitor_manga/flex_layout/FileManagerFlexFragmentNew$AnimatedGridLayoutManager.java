package br.com.telbetix.leitor_manga.flex_layout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.LayoutSmoothScroller;


public class FileManagerFlexFragmentNew$AnimatedGridLayoutManager extends GridLayoutManager {
    protected FileManagerFlexFragmentNew$AnimatedGridLayoutManager() {
        super(null, 1);
    }

    /**
     * Smooth scrolling uses LayoutSmoothScroller with mode 2, and the position is set before the
     * scroller is passed to startSmoothScroll.
     */
    @Override public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LayoutSmoothScroller linearSmoothScroller = new LayoutSmoothScroller(this, recyclerView.getContext(), 2);
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
