/*
 * Drives the content view of a PredictiveFrameLayout on each animation frame. It reads the
 * animator's fraction and feeds it to PathUtils.lerp to set translation, scale and translationZ.
 * All end points are fixed at construction, so one listener serves exactly one animation.
 */
package app.reader.ui3;

import android.animation.ValueAnimator;

import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

import app.util.PathUtils;

public final class LayoutExpandUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {
    public final PredictiveFrameLayout layout;
    public final float startElevation;
    public final float startScaleY;
    public final float startScaleX;
    public final float targetTranslationX;
    public final float targetTranslationY;
    public final float endElevation;
    public final float endScaleY;
    public final float endScaleX;

    /**
     * Arguments come as translation x and y, then start and end values for scale x, scale y and
     * elevation. The fields are declared in a different order, so follow this signature when
     * calling.
     */
    public LayoutExpandUpdateListener(final PredictiveFrameLayout layout, final float targetTranslationX, final float targetTranslationY, final float startScaleX, final float endScaleX, final float startScaleY, final float endScaleY, final float startElevation, final float endElevation) {
        this.layout = layout;
        this.targetTranslationX = targetTranslationX;
        this.targetTranslationY = targetTranslationY;
        this.startScaleX = startScaleX;
        this.endScaleX = endScaleX;
        this.startScaleY = startScaleY;
        this.endScaleY = endScaleY;
        this.startElevation = startElevation;
        this.endElevation = endElevation;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        final float progress = animator.getAnimatedFraction();
        // Translation passes 0 before the target, while scale and elevation pass the end value
        // before the start. The operand order of each lerp call decides which way the property
        // moves, so keep it when editing.
        final float translationX = PathUtils.lerp(0.0f, this.targetTranslationX, progress, this.targetTranslationX);
        final float translationY = PathUtils.lerp(0.0f, this.targetTranslationY, progress, this.targetTranslationY);
        final PredictiveFrameLayout layout = this.layout;
        layout.content.setTranslationX(translationX);
        layout.content.setTranslationY(translationY);
        final float scaleX = PathUtils.lerp(this.endScaleX, this.startScaleX, progress, this.startScaleX);
        final float scaleY = PathUtils.lerp(this.endScaleY, this.startScaleY, progress, this.startScaleY);
        layout.content.setScaleX(scaleX);
        layout.content.setScaleY(scaleY);
        final float elevation = PathUtils.lerp(this.endElevation, this.startElevation, progress, this.startElevation);
        layout.content.setTranslationZ(elevation);
    }
}
