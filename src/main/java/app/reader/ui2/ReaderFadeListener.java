/*
 * Fade listener for the reader's top bar and bottom layout. Mode 0 hides both once its animation
 * ends, and mode 1 makes both visible as soon as its animation starts so the fade-in is seen.
 * Every other case only calls the adapter's default.
 */
package app.reader.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ReaderFadeListener extends AnimatorListenerAdapter {

    /**
     * 0 is used for the hiding fade and 1 for the showing fade. Other values add nothing beyond
     * the superclass calls.
     */
    public final int mode;
    public final NewReaderFragment reader;

    public ReaderFadeListener(NewReaderFragment newReaderFragment, int i) {
        this.mode = i;
        this.reader = newReaderFragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                super.onAnimationEnd(animator);
                NewReaderFragment readerFragment = this.reader;
                readerFragment.topBar.setVisibility(View.GONE);
                readerFragment.bottomLayout.setVisibility(View.GONE);
                return;
            default:
                super.onAnimationEnd(animator);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.mode) {
            case 1:
                super.onAnimationStart(animator);
                NewReaderFragment readerFragment = this.reader;
                readerFragment.topBar.setVisibility(View.VISIBLE);
                readerFragment.bottomLayout.setVisibility(View.VISIBLE);
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
