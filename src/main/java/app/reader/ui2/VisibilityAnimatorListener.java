/*
 * Animator listener that shows or hides a layout around an animation, chosen by variant. Variants
 * 0, 2 and 4 make it VISIBLE when the animation starts, and variants 1, 3 and 5 set it to GONE
 * when the animation ends. Every other hook falls back to the adapter's empty defaults.
 */
package app.reader.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final int variant;
    public final LinearLayoutCompat target;

    public VisibilityAnimatorListener(LinearLayoutCompat linearLayoutCompat, int variant) {
        this.variant = variant;
        this.target = linearLayoutCompat;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animation) {
        // Hiding only at the end keeps the view on screen while the animation runs; variant 0
        // falls to default here.
        switch (this.variant) {
            case 1:
                this.target.setVisibility(View.GONE);
                return;
            case 2:
            case 4:
            default:
                super.onAnimationEnd(animation);
                return;
            case 3:
                this.target.setVisibility(View.GONE);
                return;
            case 5:
                this.target.setVisibility(View.GONE);
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animation) {
        // Showing at the start keeps the view visible for the whole animation; variant 5 falls to
        // default here.
        switch (this.variant) {
            case 0:
            case 2:
            case 4:
                this.target.setVisibility(View.VISIBLE);
                return;
            case 1:
            case 3:
            default:
                super.onAnimationStart(animation);
                return;
        }
    }
}
