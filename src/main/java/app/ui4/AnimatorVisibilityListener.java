/*
 * Animator listener that shows or hides the editor activity's saveView, depending on mode. Mode 0
 * makes the view visible when the animation starts. Mode 1 removes it from the layout once the
 * animation ends. Every other pairing of mode and event falls through to the adapter's empty
 * default.
 */
package app.ui4;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import br.com.telbetix.leitor_manga.ComicEditorNewActivity;

public final class AnimatorVisibilityListener extends AnimatorListenerAdapter {
    public final int mode;
    public final ComicEditorNewActivity activity;

    public AnimatorVisibilityListener(ComicEditorNewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Showing the view at start keeps it visible for the whole enter animation.
        switch (mode) {
            case 0:
                activity.saveView.setVisibility(View.VISIBLE);
                break;
            default:
                super.onAnimationStart(animation);
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The view becomes GONE at the end rather than the start, so the exit animation stays on
        // screen until it finishes.
        switch (mode) {
            case 1:
                activity.saveView.setVisibility(View.GONE);
                break;
            default:
                super.onAnimationEnd(animation);
                break;
        }
    }
}
