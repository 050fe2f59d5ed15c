/*
 * Grid layout manager whose smooth scrolling uses a LayoutSmoothScroller. Its constructor is
 * protected, so instances come from subclasses or the same package.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.LayoutSmoothScroller;

public class ComicListLayoutManager extends GridLayoutManager {
    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is created for each request, targeting the adapter position passed in.
        LinearSmoothScroller smoothScroller = new LayoutSmoothScroller(this);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    protected ComicListLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
