/*
 * Animator evaluator that linearly interpolates each edge between two rectangles and clips the
 * result to a fixed rectangle.
 */
package app.ui3;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public final class RectEvaluator implements TypeEvaluator {
    /**
     * Reused on every frame, so a caller that keeps a result must copy it before the next evaluate
     * call.
     */
    public final Rect tempRect = new Rect();
    public final Rect clipRect;

    public RectEvaluator(Rect clip) {
        clipRect = clip;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Rect start = (Rect) startValue;
        Rect end = (Rect) endValue;
        // Each scaled offset is truncated toward zero, e.g. left going from 0 to 100 at fraction
        // 0.255 gives 25.
        int left = start.left + (int) ((end.left - start.left) * fraction);
        int top = start.top + (int) ((end.top - start.top) * fraction);
        int right = start.right + (int) ((end.right - start.right) * fraction);
        int bottom = start.bottom + (int) ((end.bottom - start.bottom) * fraction);
        tempRect.left = left;
        tempRect.top = top;
        tempRect.right = right;
        tempRect.bottom = bottom;
        // When the rectangles do not overlap, setIntersect returns false and leaves tempRect
        // unchanged, so the unclipped rectangle is returned.
        tempRect.setIntersect(clipRect, tempRect);
        return tempRect;
    }
}
