/*
 * Animates a PinchImageView's image matrix over 200 ms. The constructor copies the nine values of
 * the start and end matrices, so later changes to those Matrix objects do not affect the
 * animation. Each frame blends the values with PathUtils.lerp at the current fraction.
 */
package app.reader.scale;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import app.util.PathUtils;

public final class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];

    public final float[] currentValues = new float[9];

    public final PinchImageView view;

    public MatrixAnimator(PinchImageView view, Matrix start, Matrix end) {
        this.view = view;
        setFloatValues(0.0F, 1.0F);
        setDuration(200L);
        addUpdateListener(this);
        start.getValues(this.startValues);
        end.getValues(this.endValues);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = ((Float) animation.getAnimatedValue()).floatValue();
        for (int i = 0; i < 9; i++)
            this.currentValues[i] = PathUtils.lerp(this.endValues[i], this.startValues[i], fraction, this.startValues[i]);
        // Writes straight into the view's own matrix, then invalidates so the new transform is
        // drawn.
        this.view.imageMatrix.setValues(this.currentValues);
        this.view.invalidate();
    }
}
