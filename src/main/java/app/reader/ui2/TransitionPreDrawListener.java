/*
 * Runs a one-shot enter animation for a fragment's root view just before it is first drawn, once
 * layout has fixed its screen position and size. The mode picks which fragment type the listener
 * casts to and reads the starting rectangle from: 0 means ComicCategoryExpandedFragment, and any
 * other value means ComicFolderFragment. Each branch unregisters the listener and measures the
 * view. It then plays translation and scale animators from that start rectangle back to identity,
 * together with a fade-in, over 250 ms.
 */
package app.reader.ui2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

//Listener for the onPreDraw event of the fragment's root view, used for the enter animation and zoom transition
public final class TransitionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Only 0 selects the expanded-category branch; every other value falls into the default
     * branch, so the fragment passed in must match the mode or the cast fails.
     */
    public final int mode;
    public final androidx.fragment.app.Fragment fragment;
    public final View view;

    public TransitionPreDrawListener(androidx.fragment.app.Fragment fragment, View view, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        switch (mode) {
            case 0:
                //Play an enter animation for the fragment: move the root view from its start position to its finishing position on the screen, and fade in
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                // The listener has already removed itself, so the animation starts once rather
                // than on every later pre-draw pass; the measured values are final because
                // pre-draw runs after layout.
                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                final int oldLeft   = location[0];
                final int oldTop    = location[1];
                final int oldWidth  = view.getWidth();
                final int oldHeight = view.getHeight();
                // A top-left pivot makes scaling shrink toward the same corner the translation
                // moves, so the scaled view starts exactly on the start rectangle.
                view.setPivotY(0);
                view.setPivotX(0);
                final AnimatorSet animatorSet = new AnimatorSet();
                ArrayList<Animator> animators = new ArrayList<Animator>();
                // Throws ClassCastException if the fragment is not this type.
                final ComicCategoryExpandedFragment expandedFragment = (ComicCategoryExpandedFragment)fragment;
                //移动动画
                if (expandedFragment.startX != 0 && expandedFragment.startY != 0) {
                    // Starts at the offset from the laid-out position to the recorded start, e.g.
                    // startX 100 and oldLeft 40 give 60 px, which animates to 0; skipped if either
                    // start coordinate is 0.
                    ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(
                            view,
                            "translationX",
                            expandedFragment.startX - oldLeft, 0);
                    ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(
                            view,
                            "translationY",
                            expandedFragment.startY - oldTop, 0);
                    animators.add(translateXAnimator);
                    animators.add(translateYAnimator);
                }
                //缩放动画
                if (expandedFragment.startWidth != 0 && expandedFragment.startHeight != 0 && oldWidth != 0 && oldHeight != 0) {
                    // Starts at the ratio of start size to laid-out size, e.g. 200 / 800 = 0.25,
                    // which grows to 1; the zero checks keep the division from using a zero width
                    // or height.
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(
                            view,
                            "scaleX",
                            (float)expandedFragment.startWidth / oldWidth, 1);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(
                            view,
                            "scaleY",
                            (float)expandedFragment.startHeight / oldHeight, 1);
                    animators.add(scaleXAnimator);
                    animators.add(scaleYAnimator);
                }
                //渐变
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                        expandedFragment.predictiveView,
                        "alpha",
                        0f, 1f);
                animators.add(alphaAnimator);

                // All collected animators share one start and the 250 ms duration set below.
                animatorSet.playTogether(animators);
                animatorSet.setDuration(250);
                animatorSet.start();

                // Returning true lets the current frame draw, with the animators supplying the
                // starting values.
                return true;
            default:
                //Play an enter animation for the fragment: move the root view from its start position to its finishing position on the screen, and fade in
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                final int[] location2 = new int[2];
                view.getLocationOnScreen(location2);
                final int oldLeft2   = location2[0];
                final int oldTop2    = location2[1];
                final int oldWidth2  = view.getWidth();
                final int oldHeight2 = view.getHeight();
                view.setPivotY(0);
                view.setPivotX(0);
                final AnimatorSet animatorSet2 = new AnimatorSet();
                final ComicFolderFragment comicFolderFragment = (ComicFolderFragment)fragment;
                // Unlike mode 0, all five animators always play, with no zero checks on the start
                // values or the measured size.
                animatorSet2.playTogether(
                        ObjectAnimator.ofFloat(
                                view,
                                "translationX",
                                comicFolderFragment.startX - oldLeft2, 0),
                        ObjectAnimator.ofFloat(
                                view,
                                "translationY",
                                comicFolderFragment.startY - oldTop2, 0),
                        ObjectAnimator.ofFloat(
                                view,
                                "scaleX",
                                (float)comicFolderFragment.startWidth / oldWidth2, 1),
                        ObjectAnimator.ofFloat(
                                view,
                                "scaleY",
                                (float)comicFolderFragment.startHeight / oldHeight2, 1),
                        ObjectAnimator.ofFloat(
                                comicFolderFragment.rootView,
                                "alpha",
                                0f, 1f)
                );
                animatorSet2.setDuration(250);
                animatorSet2.start();

                return true;
        }
    }
}
