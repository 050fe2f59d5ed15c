/*
 * Animator listener whose mode, fixed at construction, decides what happens to one view when an
 * animation starts, ends or is cancelled. It can show the view, hide it as GONE or INVISIBLE,
 * reset its alpha, or return its height to wrap-content. Modes without a case fall through to the
 * adapter's default handling.
 */
package app.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimListener extends AnimatorListenerAdapter {
    /**
     * Mode numbers are fixed codes, and each callback reads only its own subset: 7 and 8 on
     * cancel; 0, 1, 3 to 14 and 16 on end; 2 and 15 on start.
     */
    public final int mode;
    public final View view;

    public VisibilityAnimListener(View view, int state) {
        this.mode = state;
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        switch (this.mode) {
            // Modes 7 and 8 act the same on cancel as on end, so the view is hidden even when the
            // animation is cut short.
            case 7:
                View view = this.view;
                view.setVisibility(View.GONE);
                view.setAlpha(1.0F);
                return;
            case 8:
                this.view.setVisibility(View.GONE);
                return;
            default:
                super.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (this.mode) {
            // Alpha is set back to 1 while hidden, so making the view visible later shows it
            // opaque rather than at whatever alpha the animation left.
            case 0:
                super.onAnimationEnd(animation);
                View view = this.view;
                view.setVisibility(View.GONE);
                view.setAlpha(1.0F);
                return;
            case 1:
                super.onAnimationEnd(animation);
                View view2 = this.view;
                view2.setVisibility(View.INVISIBLE);
                view2.setAlpha(1.0F);
                return;
            // After a height animation, the fixed height is swapped for wrap-content (-2) and
            // layout is requested, so the view sizes to its content again.
            case 3:
                view = this.view;
                view.getLayoutParams().height = -2;
                view.requestLayout();
                return;
            case 4:
                view = this.view;
                view.getLayoutParams().height = -2;
                view.requestLayout();
                return;
            // These hide the view and reset its height to wrap-content for when it is shown again;
            // unlike 3 and 4, no requestLayout call follows.
            case 5:
                view = this.view;
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = -2;
                return;
            case 6:
                view = this.view;
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = -2;
                return;
            case 7:
                view = this.view;
                view.setVisibility(View.GONE);
                view.setAlpha(1.0F);
                return;
            case 8:
                this.view.setVisibility(View.GONE);
                return;
            // Modes 9 to 14 all end with the view INVISIBLE, so it keeps its space in the layout,
            // unlike GONE in mode 16.
            case 9:
                super.onAnimationEnd(animation);
                this.view.setVisibility(View.INVISIBLE);
                return;
            case 10:
                super.onAnimationEnd(animation);
                this.view.setVisibility(View.INVISIBLE);
                return;
            case 11:
                super.onAnimationEnd(animation);
                this.view.setVisibility(View.INVISIBLE);
                return;
            case 12:
                super.onAnimationEnd(animation);
                this.view.setVisibility(View.INVISIBLE);
                return;
            case 13:
                super.onAnimationEnd(animation);
                this.view.setVisibility(View.INVISIBLE);
                return;
            case 14:
                super.onAnimationEnd(animation);
                this.view.setVisibility(View.INVISIBLE);
                return;
            case 16:
                super.onAnimationEnd(animation);
                this.view.setVisibility(View.GONE);
                return;
            // Unknown modes leave the view untouched.
            default:
                super.onAnimationEnd(animation);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (this.mode) {
            // Modes 2 and 15 make the view VISIBLE as the animation begins, so it can be seen
            // while animating in. They differ only in whether the adapter's empty default runs
            // first.
            case 2:
                super.onAnimationStart(animation);
                this.view.setVisibility(View.VISIBLE);
                return;
            case 15:
                this.view.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
                return;
            default:
                super.onAnimationStart(animation);
        }
    }
}
