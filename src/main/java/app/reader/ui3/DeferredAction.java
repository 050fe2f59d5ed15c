/*
 * Runnable that is posted to carry out one deferred UI step; kind selects both the step and how
 * target is cast. Kind 1 resets a PredictiveFrameLayout held by a DragCallback. Kind 0 fades out a
 * MiniStatusBarView. Kind 4 removes the scrim of a menu overlay. Any other kind adds the overlay's
 * blur background. A target of the wrong type fails with ClassCastException.
 */
package app.reader.ui3;

import android.view.animation.AlphaAnimation;

import app.drawer.DragCallback;
import app.ui.ComicViewHolderHolder;
import app.reader.ui2.TaskHandle;
import app.comic.browser.ReaderMenuOverlay;
import br.com.telbetix.leitor_manga.views.widget.MiniStatusBarView;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

public final class DeferredAction
        implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredAction(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1:
                PredictiveFrameLayout.resetState((PredictiveFrameLayout) ((DragCallback) this.target).target);
                return;
            case 0:
                final TaskHandle typeOrder = (TaskHandle) this.target;
                ((MiniStatusBarView) typeOrder.arg).defaultVisible = false;
                // After defaultVisible is cleared, the root view fades from opaque to transparent
                // over 500 ms. setFillAfter keeps it transparent after the animation ends, since a
                // view animation alone does not change the view's real alpha.
                final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(500L);
                animation.setStartOffset(0L);
                animation.setFillAfter(true);
                ((MiniStatusBarView) typeOrder.arg).rootView.startAnimation(animation);
                return;
            /* Left out: kinds 2 and 3 belong to library helpers merged into this class; nothing in the app posts them.
            case 2:
                ((TextCallback) this.target).setActive(false);
                return;
            case 3:
                ((w0.d_2) this.target).p(0);
                return;
            */
            case 4:
                final ReaderMenuOverlay readerMenuOverlay = (ReaderMenuOverlay) this.target;
                readerMenuOverlay.decorView.removeView(readerMenuOverlay.scrim);
                return;
            default:
                ((ReaderMenuOverlay) ((ComicViewHolderHolder) this.target).value).addBlurBackground();
        }
    }
}
