/*
 * Animates a view's layout height from a ValueAnimator: each frame writes the animated value into
 * the view's layout params and asks for a new layout pass.
 */
package app.reader;

import android.animation.ValueAnimator;
import android.view.View;

public final class HeightAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
  public final View view;
  public final int kind;

  public HeightAnimatorUpdater(View view, int kind) {
    this.kind = kind;
    this.view = view;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    switch (kind) {
      case 0:
        // The animated value must be an Integer, as from ValueAnimator.ofInt; a float value makes
        // this cast throw ClassCastException.
        view.getLayoutParams().height = (int) animation.getAnimatedValue();
        // Changing the params field alone does not resize the view; requestLayout makes the new
        // height take effect.
        view.requestLayout();
        break;
      case 1:
        view.getLayoutParams().height = (int) animation.getAnimatedValue();
        view.requestLayout();
        break;
      case 2:
        view.getLayoutParams().height = (int) animation.getAnimatedValue();
        view.requestLayout();
        break;
      default:
        view.getLayoutParams().height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }
  }
}
