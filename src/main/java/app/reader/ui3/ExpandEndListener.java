/*
 * Finishes a PredictiveFrameLayout animation by clearing its animating flag and currentAnimator.
 * On a normal end it also snaps the content to zero translation and to the stored scale and
 * elevation. On cancel only the flags are cleared, so the content stays wherever the animation
 * stopped.
 */
package app.reader.ui3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

public final class ExpandEndListener extends AnimatorListenerAdapter {
    public final PredictiveFrameLayout layout;
    public final float scaleX;
    public final float scaleY;
    public final float elevation;

    public ExpandEndListener(final PredictiveFrameLayout layout, final float scaleX, final float scaleY, final float elevation) {
        this.layout = layout;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.elevation = elevation;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        final PredictiveFrameLayout layout = this.layout;
        layout.animating = false;
        layout.currentAnimator = null;
        layout.content.setTranslationX(0.0f);
        layout.content.setTranslationY(0.0f);
        layout.content.setScaleX(this.scaleX);
        layout.content.setScaleY(this.scaleY);
        // Elevation is applied as translationZ, the same property LayoutExpandUpdateListener
        // animates.
        layout.content.setTranslationZ(this.elevation);
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        final PredictiveFrameLayout layout = this.layout;
        layout.animating = false;
        layout.currentAnimator = null;
    }
}
