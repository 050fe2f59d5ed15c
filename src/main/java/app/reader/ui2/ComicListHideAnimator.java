/*
 * Animator listener that ties a ComicFolderFragment's animations to its resume button and back
 * stack. It switches on a mode fixed at construction.
 */
package app.reader.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Mode 0 hides the resume button when the animation ends. Mode 1 shows it when the animation
 * starts. Mode 2 pops the back stack to a tag once the animation ends.
 */
public final class ComicListHideAnimator extends AnimatorListenerAdapter
{
    public final ComicFolderFragment comicListFragment;
    public final int mode;

    public ComicListHideAnimator(ComicFolderFragment comicListFragment1, int mode)
    {
        this.mode = mode;
        comicListFragment = comicListFragment1;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        switch (mode)
        {
            case 0:
                comicListFragment.resumeButton.setVisibility(View.GONE);
                break;
            case 2:
                try
                {
                    // POP_BACK_STACK_INCLUSIVE also removes the entry added under this name, not
                    // only those above it. Any exception thrown by the fragment manager is
                    // swallowed, so the end of the animation never fails.
                    comicListFragment.getParentFragmentManager().popBackStack("ComicListFolderTreePred", androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                catch(Exception e) {
                }
                break;
            // Mode 1 and any unknown mode reach the adapter's empty default.
            default:
                super.onAnimationEnd(animator);
                break;
        }

    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        switch (mode)
        {
            case 1:
                comicListFragment.resumeButton.setVisibility(View.VISIBLE);
                break;
            // Modes 0 and 2 act only at the end, so they do nothing at the start.
            default:
                super.onAnimationStart(animator);
                break;
        }
    }
}
