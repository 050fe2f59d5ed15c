package app.viewer;

import android.graphics.PointF;

/**
 * A running zoom/pan animation of a TileImageView (built by ZoomAnimation.start, stepped by the
 * view on each draw). Scales and source points are in image pixels, view points in view pixels.
 */
public final class AnimationState {
    public float startScale;
    public float targetScale;
    /** The source point that moves from focusViewPoint to viewCenter. */
    public PointF focus;
    public PointF targetFocus;
    /** The source point at the view's centre when the animation began. */
    public PointF center;
    public PointF focusViewPoint;
    public PointF viewCenter;
    public long duration = 500L;
    public boolean interruptible = true;
    /** 1 ease-out, 2 ease-in-out (TileImageView.easingTypes). */
    public int easing = 2;
    /** 1 keeps the focus point under the finger, 2 and 3 bring it to the centre. */
    public int zoomStyle = 1;
    public long startTime = System.currentTimeMillis();
}
