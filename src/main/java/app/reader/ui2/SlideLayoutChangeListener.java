/*
 * Shows or hides a view according to the slide view's open state whenever the observed view
 * changes width.
 */
package app.reader.ui2;

import android.view.View;

import br.com.telbetix.leitor_manga.views.ContentSlideView;

public final class SlideLayoutChangeListener implements View.OnLayoutChangeListener {
    public final View target;
    public final ContentSlideView slideView;

    public SlideLayoutChangeListener(View target, ContentSlideView slideView) {
        this.target = target;
        this.slideView = slideView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only width changes count, so a height-only change such as the keyboard opening does
        // nothing.
        if (right - left != oldRight - oldLeft) {
            int visibility = slideView.isStateOpen() ? 8 : 0;
            target.setVisibility(visibility);
        }
    }
}
