/*
 * Sets its view to GONE when an animation ends. DeferredViewTask uses it after a fade so the
 * transparent view stops taking layout space.
 */
package app.reader.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideViewOnAnimationEnd extends AnimatorListenerAdapter
{

    public final View target;

    public HideViewOnAnimationEnd(View view)
    {
        target = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean flag)
    {
        super.onAnimationEnd(animator, flag);
        target.setVisibility(View.GONE);
    }
}
