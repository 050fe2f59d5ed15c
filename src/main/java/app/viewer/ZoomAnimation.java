/*
 * Builds and starts an animated zoom on a TileImageView toward a target scale and source focus
 * point. The constructors fix the view, the target scale and an optional view-space focus. The
 * two-argument form uses the view's current scale, so the animation only moves the focus. The
 * public duration, easing, style and flag fields can be changed before start(). start() clamps the
 * scale, optionally recomputes the focus, writes a new AnimationState into the view and asks it to
 * redraw.
 */
package app.viewer;

import android.graphics.PointF;

public final class ZoomAnimation {
    public final TileImageView view;
    public final float targetScale;
    public final PointF targetFocus;
    public final PointF viewFocus;
    public long duration = 500;
    public int easing = 2;
    public int zoomStyle = 1;
    public boolean interruptible = true;
    public boolean adjustFocus = true;

    public ZoomAnimation(TileImageView tileImageView, PointF pointF) {
        this.view = tileImageView;
        this.targetScale = tileImageView.scale;
        this.targetFocus = pointF;
        this.viewFocus = null;
    }

    public ZoomAnimation(TileImageView tileImageView, float f, PointF pointF) {
        this.view = tileImageView;
        this.targetScale = f;
        this.targetFocus = pointF;
        this.viewFocus = null;
    }

    public ZoomAnimation(TileImageView tileImageView, float f, PointF pointF, PointF viewFocus) {
        this.view = tileImageView;
        this.targetScale = f;
        this.targetFocus = pointF;
        this.viewFocus = viewFocus;
    }

    public final void start() {
        TileImageView tileImageView = this.view;
        int paddingLeft = tileImageView.getPaddingLeft();
        // Centre of the area inside the padding, in view pixels. A width of 1080 with 20 padding
        // on each side gives 520 + 20 = 540.
        int centerX = (tileImageView.getWidth() - tileImageView.getPaddingRight() - tileImageView.getPaddingLeft()) / 2 + paddingLeft;
        int paddingTop = tileImageView.getPaddingTop();
        int centerY = (tileImageView.getHeight() - tileImageView.getPaddingBottom() - tileImageView.getPaddingTop()) / 2 + paddingTop;
        float max = Math.max(tileImageView.getMinScale(), this.targetScale);
        // Clamps the target into [minScale, maxScale]. With 0.5 and 3, a target of 5 becomes 3 and
        // a target of 0.2 becomes 0.5.
        float min = Math.min(tileImageView.maxScale, max);
        PointF pointF2 = this.targetFocus;
        if (this.adjustFocus) {
            // Recompute the focus from its view position at the target scale
            float focusX = pointF2.x;
            float focusY = pointF2.y;
            pointF2 = new PointF();
            PointF sourceToViewCoord = tileImageView.translationForCenter(focusX, focusY, min);
            int paddingLeft2 = tileImageView.getPaddingLeft();
            int focusCenterX = (tileImageView.getWidth() - tileImageView.getPaddingRight() - tileImageView.getPaddingLeft()) / 2 + paddingLeft2;
            int paddingTop2 = tileImageView.getPaddingTop();
            int focusCenterY = (tileImageView.getHeight() - tileImageView.getPaddingBottom() - tileImageView.getPaddingTop()) / 2 + paddingTop2;
            // Solves centre = point × scale + translation for point. The result is the source
            // point that sits at the padded centre under the clamped scale and the returned
            // translation.
            pointF2.set((focusCenterX - sourceToViewCoord.x) / min, (focusCenterY - sourceToViewCoord.y) / min);
        }
        // Defaults are written first and then overwritten from this object's fields. Assigning the
        // view's animation replaces any animation it already held.
        AnimationState animationState = new AnimationState();
        animationState.duration = 500L;
        animationState.interruptible = true;
        animationState.easing = 2;
        animationState.zoomStyle = 1;
        animationState.startTime = System.currentTimeMillis();
        tileImageView.animation = animationState;
        // The animation starts from the view's current scale and ends at the clamped one.
        animationState.startScale = tileImageView.scale;
        animationState.targetScale = min;
        animationState.startTime = System.currentTimeMillis();
        AnimationState animationState1 = tileImageView.animation;
        animationState1.focus = pointF2;
        animationState1.center = tileImageView.getCenter();
        AnimationState animationState2 = tileImageView.animation;
        animationState2.targetFocus = pointF2;
        animationState2.focusViewPoint = tileImageView.sourceToViewCoord(pointF2);
        tileImageView.animation.viewCenter = new PointF(centerX, centerY);
        AnimationState animationState3 = tileImageView.animation;
        animationState3.duration = this.duration;
        animationState3.interruptible = this.interruptible;
        animationState3.easing = this.easing;
        animationState3.zoomStyle = this.zoomStyle;
        // Only this last timestamp counts, since it is written after all the setup.
        animationState3.startTime = System.currentTimeMillis();
        PointF pointF3 = this.viewFocus;
        // With a view focus, the anchor is the translation that puts the centre's source point at
        // that view position at the clamped scale. For view focus x 300, centre x 100 and scale 2,
        // the anchor x is 100.
        if (pointF3 != null) {
            PointF center = tileImageView.animation.center;
            float anchorX = pointF3.x - center.x * min;
            float anchorY = pointF3.y - center.y * min;
            PointF anchorFocus = new PointF(anchorX, anchorY);
            tileImageView.applyScale(true, new ScaleAnchor(min, anchorFocus));
            AnimationState animationState4 = tileImageView.animation;
            // If applyScale moved the anchor point, the shift is added to the view focus. With no
            // movement, the view centre equals the view focus.
            float viewCenterX = anchorFocus.x - anchorX + pointF3.x;
            float viewCenterY = anchorFocus.y - anchorY + pointF3.y;
            animationState4.viewCenter = new PointF(viewCenterX, viewCenterY);
        }
        tileImageView.invalidate();
    }
}
