package app.comic.browser;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted on the overlay's queue list once it is attached: brings the book being read (index -1
 * for none) into view.
 */
public final class ScrollToBookRunnable implements Runnable {
    public final LinearLayoutManager layoutManager;
    public final int index;
    public final RecyclerView recyclerView;

    public ScrollToBookRunnable(LinearLayoutManager layoutManager, int index, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.index = index;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        if (this.index >= 0 && this.index < this.layoutManager.getItemCount()) {
            this.layoutManager.scrollToPositionWithOffset(this.index, this.recyclerView.getHeight() / 3);
        }
    }
}
