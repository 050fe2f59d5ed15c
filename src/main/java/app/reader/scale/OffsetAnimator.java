/*
 * Moves a view by a fixed total offset (deltaX, deltaY) spread across animation frames. Kind 0,
 * built for a PinchImageView, lasts 200 ms and moves through translateWithinBounds. Kind 1, built
 * for a WebtoonScalableView, uses the caller's duration and the view's shared interpolator, posts
 * the translation onto its matrix and calls updateTransform. Each frame applies only the part of
 * the offset added since the previous frame.
 */
package app.reader.scale;

import android.animation.ValueAnimator;
import android.view.View;

import br.com.telbetix.leitor_manga.views.reader.PinchImageView;
import br.com.telbetix.leitor_manga.views.webtoon.WebtoonScalableView;

public final class OffsetAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View view;

    public final float deltaX;

    public final float deltaY;

    /**
     * Holds the fraction reached on the previous frame; the per-frame step is delta times
     * (fraction - lastFraction).
     */
    public float lastFraction = 0.0F;

    public OffsetAnimator(PinchImageView pinchImageView, float dx, float dy) {
        this.kind = 0;
        this.view = pinchImageView;
        this.deltaX = dx;
        this.deltaY = dy;
        setFloatValues(0.0F, 1.0F);
        setDuration(200L);
        addUpdateListener(this);
    }

    public OffsetAnimator(WebtoonScalableView scalableView, float dx, float dy, int duration) {
        this.kind = 1;
        this.view = scalableView;
        this.deltaX = dx;
        this.deltaY = dy;
        setInterpolator(WebtoonScalableView.sharedPool);
        setFloatValues(new float[]{0.0F, 1.0F});
        setDuration(duration);
        addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        switch (this.kind) {
            case 0:
                // With fractions 0.3 then 0.7, the view moves 0.3*dx and then 0.4*dx, so the steps
                // add up to dx by fraction 1.
                float fraction = anim.getAnimatedFraction();
                ((PinchImageView) this.view).translateWithinBounds(
                        deltaX * (fraction - this.lastFraction), deltaY * (fraction - this.lastFraction));
                this.lastFraction = fraction;
                // Cancelling at fraction 1 ends the animation as soon as the full offset has been
                // applied.
                if (fraction >= 1.0F) {
                    anim.cancel();
                }
                break;
            default:
                fraction = anim.getAnimatedFraction();
                ((WebtoonScalableView) this.view).matrix.postTranslate(
                        this.deltaX * (fraction - this.lastFraction), this.deltaY * (fraction - this.lastFraction));
                ((WebtoonScalableView) this.view).updateTransform();
                this.lastFraction = fraction;
                if (fraction >= 1.0F) {
                    anim.cancel();
                }
                break;
        }
    }
}
