/*
 * On each animation frame, sets the margin through the behavior's a_3 callback to the value
 * d8.a_2.c computes from startMargin, the animated fraction and 0. It then requests a layout of
 * the view.
 */
package app.drawer;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final SideSheetBehavior behavior;
    public final MarginLayoutParams params;
    public final int startMargin;
    public final View view;

    public SideSheetAnimationListener(SideSheetBehavior behavior, MarginLayoutParams params, int startMargin, View view) {
        this.behavior = behavior;
        this.params = params;
        this.startMargin = startMargin;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        behavior.a_3.setMargin(params, d8.a_2.c(startMargin, valueAnimator.getAnimatedFraction(), 0));
        // Changing MarginLayoutParams fields alone does not re-lay out the view, so this call is
        // what makes the new margin appear on this frame.
        view.requestLayout();
    }
}
