package br.com.telbetix.leitor_manga.flex_layout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.LayoutSmoothScroller;

import app.tasks.SmoothScroller;

public class FileManagerFlexFragmentNew$AnimatedGridLayoutManager extends GridLayoutManager {
    protected FileManagerFlexFragmentNew$AnimatedGridLayoutManager() {
        super(0);
    }

    /**
     * Smooth scrolling uses LayoutSmoothScroller with mode 2, and the position is set before the
     * scroller is passed to O0.
     */
    @Override public final void N0(RecyclerView recyclerView, int position) {
        SmoothScroller linearSmoothScroller = new LayoutSmoothScroller(this, recyclerView.getContext(), 2);
        linearSmoothScroller.targetPosition = position;
        O0(linearSmoothScroller);
    }
}
