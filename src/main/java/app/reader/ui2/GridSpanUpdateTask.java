/*
 * Sets a grid's span count from a Runnable, so it can be posted and run after layout. The change
 * applies only if the RecyclerView still uses the same GridLayoutManager, because the manager may
 * have been replaced before the task runs. Modes 0 and 1 print any exception; every other mode
 * swallows it.
 */
package app.reader.ui2;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridSpanUpdateTask implements Runnable {
    public final RecyclerView recycler;
    public final int mode;
    public final int spanCount;
    public final GridLayoutManager layoutManager;

    public GridSpanUpdateTask(RecyclerView recyclerView, GridLayoutManager layoutManager, int spanCount, int mode) {
        this.mode = mode;
        this.recycler = recyclerView;
        this.layoutManager = layoutManager;
        this.spanCount = spanCount;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                try {
                    // Skips the update when the recycler's layout manager was swapped after this
                    // task was created.
                    if (this.recycler.getLayoutManager() == this.layoutManager) {
                        // GridLayoutManager rejects span counts below 1 with an
                        // IllegalArgumentException, so the value is clamped. For example, a
                        // spanCount of 0 becomes 1.
                        this.layoutManager.setSpanCount(Math.max(1, this.spanCount));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            case 1: {
                try {
                    if (this.recycler.getLayoutManager() == this.layoutManager) {
                        this.layoutManager.setSpanCount(Math.max(1, this.spanCount));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            default: {
                try {
                    if (this.recycler.getLayoutManager() == this.layoutManager) {
                        this.layoutManager.setSpanCount(Math.max(1, this.spanCount));
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
