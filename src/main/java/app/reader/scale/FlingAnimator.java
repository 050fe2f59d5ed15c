/*
 * Runs a fling on a PinchImageView by moving it on every animation frame by a velocity that
 * shrinks with elapsed time. The animation stops itself once the view reports that it could not
 * move or the speed drops below one unit per frame. The time-based value range is only a frame
 * clock, and the fraction is never read.
 */
package app.reader.scale;

import android.animation.ValueAnimator;
import android.os.SystemClock;

import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

/**
 * Animator for fling gesture
 */
public final class FlingAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final float[] velocity;

    public final PinchImageView view;

    public final double decayFactor = Math.pow(0.9300000071525574, 0.05999999542236363);
    public long lastTime = -1L;

    public FlingAnimator(PinchImageView view, float velX, float velY) {
        this.view = view;
        setFloatValues(0.0F, 1.0F);
        // The duration is very long, so in practice the fling ends only through the cancel in
        // onAnimationUpdate.
        setDuration(1000000L);
        addUpdateListener(this);
        this.velocity = new float[]{velX, velY};
    }

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        long now = SystemClock.uptimeMillis();
        // On the first frame elapsed becomes 0, so the factor is 1 and the starting velocity is
        // applied unchanged.
        if (this.lastTime < 0L) {
            this.lastTime = now;
        }
        long elapsed = now - this.lastTime;
        this.lastTime = now;
        // Decay compounds per millisecond, so frame timing does not change the total: two 8 ms
        // frames give decayFactor^16, the same as one 16 ms frame.
        double factor = Math.pow(this.decayFactor, elapsed);
        this.velocity[0] *= (float) factor;
        this.velocity[1] *= (float) factor;
        // Keep flinging while the view still moves and the speed is noticeable
        if (this.view.translateWithinBounds(this.velocity[0], this.velocity[1])
                && !(Math.hypot(this.velocity[0], this.velocity[1]) < 1.0D)) {
            return;
        }
        anim.cancel();
    }
}
