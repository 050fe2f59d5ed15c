/*
 * Animator update listener that copies each animated integer into the params' left margin and asks
 * the ConstraintLayout to lay out again, so the view slides frame by frame.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class MarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
	public final ConstraintLayout layout;
	public final FrameLayout.LayoutParams params;
	public final int mode;
	
	public MarginAnimatorListener(FrameLayout.LayoutParams params, ConstraintLayout constraintLayout, int mode)
	{
		this.mode = mode;
		this.params = params;
		layout = constraintLayout;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator)
	{
		switch (mode)
		{
			case 0:
				// The animator must produce Integer values, such as from ValueAnimator.ofInt; a
				// Float value makes this cast throw ClassCastException.
				int newMargin = (int) valueAnimator.getAnimatedValue();
				params.leftMargin = newMargin;
				layout.requestLayout();
				break;
			default:
				newMargin = (int) valueAnimator.getAnimatedValue();
				params.leftMargin = newMargin;
				layout.requestLayout();
				break;
		}
	}
}
