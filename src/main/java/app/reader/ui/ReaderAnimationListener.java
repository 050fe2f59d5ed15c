/*
 * Hides or shows the reader's top bar and bottom layout around animations, chosen by mode. Mode 0
 * hides the top bar when its animation ends, and mode 1 hides the bottom layout. At animation
 * start, mode 2 shows the top bar and any mode above 2 shows the bottom layout.
 */
package app.reader.ui;

import android.view.View;
import android.view.animation.Animation;

public final class ReaderAnimationListener
implements Animation.AnimationListener {
    public final int mode;
    public final ReaderFragment reader;

    public ReaderAnimationListener(ReaderFragment readerFragment, int n) {
        this.mode = n;
        this.reader = readerFragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int n = this.mode;
        ReaderFragment readerFragment = this.reader;
        if (n != 0) {
            if (n != 1) return;
            readerFragment.bottomLayout.setVisibility(View.GONE);
            return;
        }
        readerFragment.topBar.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        int n = this.mode;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        int n = this.mode;
        ReaderFragment readerFragment = this.reader;
        // Modes 0 and 1 change nothing at start; their views stay as they are until onAnimationEnd
        // hides them.
        if (n != 0 && n != 1) {
            if (n != 2) {
                readerFragment.bottomLayout.setVisibility(View.VISIBLE);
                return;
            }
            readerFragment.topBar.setVisibility(View.VISIBLE);
        }
    }
}
