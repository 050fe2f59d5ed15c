package widgets;

import android.widget.HorizontalScrollView;

/**
 * Scrolls a sideways row back to a remembered x position once it is laid out. kind names the row
 * (0 color schemes, 1 interface themes).
 */
public final class ScrollToPositionTask implements Runnable {
    public final HorizontalScrollView scrollView;
    public final int position;
    public final int kind;

    public ScrollToPositionTask(HorizontalScrollView scrollView, int position, int kind) {
        this.scrollView = scrollView;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        scrollView.scrollTo(position, 0);
    }
}
