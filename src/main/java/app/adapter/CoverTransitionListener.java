/*
 * Plays the popup's opening animation after its first layout. The popup cover starts at the card
 * cover's screen position and size, then grows and slides into place while the menu unfolds and
 * the three buttons pop in. This roughly reverses ComicPopupMenu.dismiss.
 */
package app.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public final class CoverTransitionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ComicPopupMenu popup;
    public final ImageView coverView;
    public final View menuView;
    public final View sourceView;

    public CoverTransitionListener(ComicPopupMenu popup, ImageView coverView, View sourceView, View menuView) {
        this.popup = popup;
        this.coverView = coverView;
        this.sourceView = sourceView;
        this.menuView = menuView;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered at once so the animation runs only on the first layout pass and is not
        // restarted by later ones.
        coverView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int[] sourceLocation = new int[2];
        // Sizes and positions exist only after layout; screen coordinates let views in different
        // windows be compared.
        sourceView.getLocationOnScreen(sourceLocation);
        int[] coverLocation = new int[2];
        coverView.getLocationOnScreen(coverLocation);
        float sourceX = sourceLocation[0];
        float sourceY = sourceLocation[1];
        float sourceW = sourceView.getWidth();
        float sourceH = sourceView.getHeight();
        float coverX = coverLocation[0];
        float coverY = coverLocation[1];
        float coverW = coverView.getWidth();
        float coverH = coverView.getHeight();
        // Start values map the popup cover onto the card: a 120 by 180 card cover against a 240 by
        // 360 popup cover starts at scale 0.5, 0.5.
        float scaleX = sourceW / coverW;
        float scaleY = sourceH / coverH;
        float translateX = sourceX - coverX;
        float translateY = sourceY - coverY;
        AnimatorSet animatorSet = new AnimatorSet();
        // Top and top-left pivots keep the scaled cover anchored at the corner that the
        // translation places on the card.
        menuView.setPivotY(0.0f);
        coverView.setPivotY(0.0f);
        coverView.setPivotX(0.0f);
        // Across 500 ms the cover regains full size in the first third, about 167 ms, and its
        // translation ends at 250 ms. The menu stays flat until about 286 ms, overshoots to 1.1
        // near 429 ms and settles at 1.0 at 500 ms.
        ObjectAnimator coverScaleX = ObjectAnimator.ofFloat(coverView, "scaleX", new float[]{scaleX, 1.0f, 1.0f, 1.0f});
        ObjectAnimator coverScaleY = ObjectAnimator.ofFloat(coverView, "scaleY", new float[]{scaleY, 1.0f, 1.0f, 1.0f});
        ObjectAnimator menuScaleY = ObjectAnimator.ofFloat(menuView, "scaleY", new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.1f, 1.0f});
        // Buttons appear top first: the top grows from 125 to 250 ms, the middle from 250 to 375
        // ms and the bottom from 375 to 500 ms.
        ObjectAnimator btnTopScaleY = ObjectAnimator.ofFloat(popup.topButton, "scaleY", new float[]{0.0f, 0.0f, 1.0f, 1.0f, 1.0f});
        ObjectAnimator btnTopScaleX = ObjectAnimator.ofFloat(popup.topButton, "scaleX", new float[]{0.0f, 0.0f, 1.0f, 1.0f, 1.0f});
        ObjectAnimator btnMiddleScaleY = ObjectAnimator.ofFloat(popup.middleButton, "scaleY", new float[]{0.0f, 0.0f, 0.0f, 1.0f, 1.0f});
        ObjectAnimator btnMiddleScaleX = ObjectAnimator.ofFloat(popup.middleButton, "scaleX", new float[]{0.0f, 0.0f, 0.0f, 1.0f, 1.0f});
        ObjectAnimator btnBottomScaleY = ObjectAnimator.ofFloat(popup.bottomButton, "scaleY", new float[]{0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        ObjectAnimator btnBottomScaleX = ObjectAnimator.ofFloat(popup.bottomButton, "scaleX", new float[]{0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        ObjectAnimator coverTranslateX = ObjectAnimator.ofFloat(coverView, "translationX", new float[]{translateX, 0.0f, 0.0f});
        ObjectAnimator coverTranslateY = ObjectAnimator.ofFloat(coverView, "translationY", new float[]{translateY, 0.0f, 0.0f});
        animatorSet.playTogether(coverScaleX, coverScaleY, menuScaleY, btnTopScaleY, btnTopScaleX, btnMiddleScaleY, btnMiddleScaleX, btnBottomScaleY, btnBottomScaleX, coverTranslateX, coverTranslateY);
        animatorSet.setDuration(500L);
        animatorSet.start();
    }
}
