package widgets;

import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

/**
 * Records a sideways row's scroll x into a one-element array shared with the preference's saved
 * state. The row is held weakly; once it is gone nothing is recorded. kind names the row.
 */
public final class ScrollPositionListener implements ViewTreeObserver.OnScrollChangedListener {
    public final WeakReference<HorizontalScrollView> scrollView;
    public final int[] position;
    public final int kind;

    public ScrollPositionListener(WeakReference<HorizontalScrollView> scrollView, int[] position, int kind) {
        this.scrollView = scrollView;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onScrollChanged() {
        HorizontalScrollView view = scrollView.get();
        if (view != null) {
            position[0] = view.getScrollX();
        }
    }
}
