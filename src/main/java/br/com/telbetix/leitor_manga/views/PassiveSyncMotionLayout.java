/*
 * A MotionLayout that never intercepts touches from its children and handles its own touches only
 * for gestures that start inside the background_shadow view. Each gesture latches a flag on its
 * first event inside the shadow, and up or cancel clears it. A transition listener is installed
 * when constructed, and the shadow view is looked up once the layout is attached.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.comic.content.ActivityHolder;

import br.com.telbetix.kuro_reader_pro.open.R;

public class PassiveSyncMotionLayout extends MotionLayout {

    /**
     * Reused for every hit test to avoid allocating a rectangle per event.
     */
    public final Rect shadowHitRect = new Rect();
    /**
     * Set once a gesture is seen inside the shadow, and kept until the gesture ends.
     */
    public boolean touchInShadow = false;
    public View backgroundShadow;

    public PassiveSyncMotionLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        final PassiveSyncMotionLayout CONTEXT = this;
        this.setTransitionListener(new ActivityHolder(15, CONTEXT));


    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.backgroundShadow = this.findViewById(R.id.background_shadow);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both the early return and the final return give false, so every touch is left to the
        // children whether or not it lands on a clickable child.
        for (int f = 0; f < this.getChildCount(); f++) {
            View child = this.getChildAt(f);
            if (child.isClickable()) {
                // Strict comparisons: a touch exactly on a child's edge does not count as inside.
                final boolean xIn =
                        (child.getX() < ev.getX()) && (child.getX() + child.getWidth() > ev.getX());
                final boolean yIn =
                        (child.getY() < ev.getY()) && (child.getY() + child.getHeight() > ev.getY());
                final boolean in = (xIn && yIn);
                if (in) {
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {


        final int action = event.getActionMasked();
        // The gesture's end always reaches MotionLayout and resets the latch for the next gesture.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            this.touchInShadow = false;
            return super.onTouchEvent(event);
        }

        if (!this.touchInShadow) {
            // Without a shadow view the rectangle keeps its last value; it starts empty, and an
            // empty Rect contains no point, so no gesture is handled.
            if (this.backgroundShadow != null) {
                this.backgroundShadow.getHitRect(this.shadowHitRect);
            }
            this.touchInShadow =
                    this.shadowHitRect.contains(
                            (int) event.getX(),
                            (int) event.getY());
        }

        // Events outside the shadow are returned as unhandled; once latched, even points outside
        // the shadow are passed to MotionLayout.
        if (!this.touchInShadow) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
