package br.com.telbetix.leitor_manga.views;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.ActivityStartReason;

import app.ui2.LayoutSmoothScroller;

public class ComicListLayoutManager extends GridLayoutManager {
    @Override
    public final void N0(RecyclerView recyclerView, int position) {
        ActivityStartReason smoothScroller = new LayoutSmoothScroller(this);
        smoothScroller.targetPosition = position;
        O0(smoothScroller);
    }

    protected ComicListLayoutManager() {
        super(0);
    }
}
