/*
 * Reacts to the end or start of animations on a category-expanded screen, choosing its action by
 * mode. Mode 0 hides the owner's resume button when the animation ends. Mode 2 pops the owner's
 * back stack entry at the end. Mode 1 refreshes the continue button when the animation starts. Any
 * other mode falls back to the adapter's empty behaviour.
 */
package app.reader.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ExpandAnimationListener extends AnimatorListenerAdapter {
    public final int mode;
    public final ComicCategoryExpandedFragment owner;

    public ExpandAnimationListener(ComicCategoryExpandedFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (this.mode) {
            case 0: {
                this.owner.resumeButton.setVisibility(View.GONE);
                break;
            }
            case 2: {
                try {
                    // Pops the named entry and everything above it. Any exception is swallowed,
                    // for example the IllegalStateException that getParentFragmentManager throws
                    // once the fragment is no longer attached.
                    this.owner.getParentFragmentManager().popBackStack("CategoryExpandedPredictive", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                catch (Exception ignored) {
                }
                break;
            }
            default: {
                super.onAnimationEnd(animation);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (this.mode) {
            case 1: {
                // Mode 1 acts at the start, so the continue button's state is set before the
                // animation plays.
                this.owner.updateContinueVisibility();
                break;
            }
            default: {
                super.onAnimationStart(animation);
            }
        }
    }
}
