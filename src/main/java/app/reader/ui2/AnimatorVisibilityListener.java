/*
 * Hides or shows the resume button of a ComicFolderFragment around an animation and tracks whether
 * the animation is running. Kind 0 hides the button when the animation ends. Kind 1 makes it
 * visible when the animation starts. Every kind sets owner.running to false at the end, so the
 * owner's flag stays set until the animation finishes.
 */
package app.reader.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.tasks.AnimationState;

/**
 * Animator listener that shows or hides the resume button of a ComicFolderFragment
 * and clears the running flag of the owner when the animation ends.
 */
public final class AnimatorVisibilityListener extends AnimatorListenerAdapter {
    /**
     * 0 hides the button at the end, 1 shows it at the start, and any other value only clears the
     * flag.
     */
    public final int kind;
    public final AnimationState owner;

    public AnimatorVisibilityListener(AnimationState owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Kind 0 needs owner.fragment to be a ComicFolderFragment, or the cast throws.
        switch(kind) {
            case 0:
                ((ComicFolderFragment) owner.fragment).resumeButton.setVisibility(View.GONE);

                this.owner.running = false;
                break;
            default:
                this.owner.running = false;
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch(this.kind) {
            case 0:
                super.onAnimationStart(animation);
                break;
            // The button becomes visible before the first frame, so the animation runs on a view
            // that can be seen.
            case 1:
                ((ComicFolderFragment) this.owner.fragment).resumeButton.setVisibility(View.VISIBLE);
                break;
            default:
                super.onAnimationStart(animation);
        }
    }
}
