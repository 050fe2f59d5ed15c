package app.webtoon;

import android.animation.ValueAnimator;
import android.view.MotionEvent;

/**
 * Zoom animator listener used by the double tap zoom of WebtoonGestureListener:
 * applies each animated zoom value at the tapped point.
 */
public final class ZoomAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final WebtoonGestureListener gestureListener;
    public final ValueAnimator animator;
    public final MotionEvent event;

    public ZoomAnimatorListener(WebtoonGestureListener gestureListener, ValueAnimator animator, MotionEvent event) {
        this.gestureListener = gestureListener;
        this.animator = animator;
        this.event = event;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame zooms to the animator's current value around the point of the original double
        // tap.
        gestureListener.view.zoomTo(
                (float) animator.getAnimatedValue(), event.getX(), event.getY());
    }
}
