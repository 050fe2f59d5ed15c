/*
 * Drag shadow that paints a caller-supplied Drawable stretched to the dragged view's current size,
 * with the touch point at the view's centre.
 */
package app.ui4;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class DrawableDragShadowBuilder extends View.DragShadowBuilder {
    /**
     * Must be assigned before the drag starts, because both callbacks dereference it.
     */
    public Drawable shadow;

    public DrawableDragShadowBuilder(View view) {
        super(view);
    }

    @Override
    public final void onDrawShadow(Canvas canvas) {
        shadow.draw(canvas);
    }

    @Override
    public final void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        int width = getView().getWidth();
        int height = getView().getHeight();
        // The framework asks for metrics before it draws, so onDrawShadow paints into this
        // rectangle; for example, a 120x80 view gives touch point (60, 40).
        shadow.setBounds(0, 0, width, height);
        outShadowSize.set(width, height);
        outShadowTouchPoint.set(width / 2, height / 2);
    }
}
