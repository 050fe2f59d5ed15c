package app.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewOverlay;
import android.view.WindowManager;

import androidx.appcompat.widget.ActionBarOverlayLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.ArrayList;

import app.adapter.ComicPopupMenu;
import app.dialogs.ManageLibraryFoldersFragment;
import app.ui4.EditorMenuPopup;
/* Left out: import used only by kind 9 (left out below).
import p0.r0_2;
*/

/**
 * One listener class whose behaviour depends on kind. The target must be the type that kind casts
 * to, or the first callback throws ClassCastException. Kinds not listed fall back to the adapter's
 * empty methods.
 */
public final class TaggedAnimatorListener extends AnimatorListenerAdapter {
  public final int kind;
  public final Object target;

  public TaggedAnimatorListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * The view argument is ignored. This always builds kind 9 with the listener as target.
   */
  /* Left out: builds kind 9 (a library animator callback, see onAnimationStart); nothing in the app uses it.
  public TaggedAnimatorListener(r0_2 listener, View view) {
    this.kind = 9;
    this.target = listener;
  }
  */

  @Override
  public void onAnimationStart(Animator animation) {
    switch (kind) {
      /* Left out: kinds 9, 11 and 18 are animator callbacks of library classes (material, transition); nothing in the app builds them.
      case 11:
        ((r8.b_2) target).f(animation);
        break;
      case 18:
        var session = (y1.e_2) target;
        // Loops over a copy of h, so a callback that adds or removes listeners does not disturb
        // the iteration.
        for (Object listener : new ArrayList<>(session.h)) {
          ((v8.c_2) listener).b(session);
        }
        break;
      case 9:
        ((r0_2) target).i();
        break;
      */
      default:
        super.onAnimationStart(animation);
    }
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    switch (kind) {
      /* Left out: kinds 11, 17 and 18: library animator callbacks (see onAnimationStart).
      case 11:
        ((r8.b_2) target).e();
        break;
      case 18:
        var session = (y1.e_2) target;
        for (Object listener : new ArrayList<>(session.h)) {
          ((v8.c_2) listener).a(session);
        }
        break;
      case 17:
        ((x1.l_2) target).m();
        // Detaches itself after the first end, so a restarted animator does not call m() again.
        animation.removeListener(this);
        break;
      */
      case 10:
        var popup = (ComicPopupMenu) target;
        // Pulses the anchor to 95% scale and back over 200 ms while the popup window is torn down.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
            ObjectAnimator.ofFloat(popup.anchorView, "scaleX", 1f, 0.95f, 1f),
            ObjectAnimator.ofFloat(popup.anchorView, "scaleY", 1f, 0.95f, 1f)
        );
        set.setDuration(200);
        set.start();
        // Cancel runs the same removal, and Android follows a cancel with an end call. Clearing
        // popupView keeps removeView from running twice.
        if (popup.popupView != null) {
          ((WindowManager) popup.anchorView.getContext().getSystemService(Context.WINDOW_SERVICE))
              .removeView(popup.popupView);
          popup.popupView = null;
        }
        break;
      /* Left out: kind 2: material Slider label overlay (private library fields); nothing in the app builds it.
      case 2: {
        super.onAnimationEnd(animation);
        var slider = (com.google.android.material.slider.Slider) target;
        View anchor = s8.m_2.e(slider);
        // Without an anchor there is no overlay, and the items are left in place.
        final ViewOverlay overlay = anchor != null ? anchor.getOverlay() : null;
        if (overlay != null) {
          for (Object item : slider.D) {
            overlay.remove((h9.a_2) item);
          }
        }
        break;
      }
      */
      case 12: {
        super.onAnimationEnd(animation);
        ((ManageLibraryFoldersFragment) target).folderAddView.setVisibility(View.GONE);
        break;
      }
      /* Left out: kinds 1 and 6: material Side/BottomSheetBehavior hide animation (private fields); nothing in the app builds them.
      case 1: {
        var slideBehavior = (SideSheetBehavior) target;
        slideBehavior.w(5);
        // Relayout happens only if a view is currently held.
        if (slideBehavior.p != null
            && slideBehavior.p.get() != null) {
          ((View) slideBehavior.p.get()).requestLayout();
        }
        break;
      }
      case 6: {
        var bottomSheetBehavior = (BottomSheetBehavior) target;
        bottomSheetBehavior.I(5);
        if (bottomSheetBehavior.W != null
            && bottomSheetBehavior.W.get() != null) {
          ((View) bottomSheetBehavior.W.get()).requestLayout();
        }
        break;
      }
      */
      case 0:
        ((Runnable) target).run();
        break;
      /* Left out: kinds 4, 5 and 7: material HideViewOnScroll behaviours and appcompat ActionBarOverlayLayout (private fields); nothing in the app builds them.
      case 4:
        ((HideBottomViewOnScrollBehavior) target).k = null;
        break;
      case 5:
        ((HideViewOnScrollBehavior) target).k = null;
        break;
      case 7:
        var actionBarLayout = (ActionBarOverlayLayout) target;
        actionBarLayout.f0 = null;
        actionBarLayout.B = false;
        break;
      */
      case 8:
        EditorMenuPopup.dismissImmediately((EditorMenuPopup) target);
        break;
      case 13: {
        var constraintLayout = (ConstraintLayout) target;
        constraintLayout.setVisibility(View.GONE);
        break;
      }
      /* Left out: kinds 14, 3, 9 and 16: library animator callbacks (material menus, popups); nothing in the app builds them.
      case 14: {
        u8.f_2 pp = (u8.f_2) target;
        pp.b.setTranslationY(0);
        pp.b(0);
        break;
      }
      case 3: {
        var menu = (e9.k_2) target;
        menu.p();
        menu.r.start();
        break;
      }
      case 9: {
        ((r0_2) target).b();
        break;
      }
      case 16: {
        w5.c_2 popupState = (w5.c_2) target;
        popupState.y = false;
        popupState.C = null;
        break;
      }
      */
      default:
        super.onAnimationEnd(animation);
    }
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    switch (kind) {
      /* Left out: kind 11: library callback (see onAnimationStart).
      case 11:
        ((r8.b_2) target).d();
        break;
      */
      case 0:
        ((Runnable) target).run();
        break;
      /* Left out: kinds 7 and 9: library callbacks (see onAnimationEnd).
      case 7:
        var actionBarLayout = (ActionBarOverlayLayout) target;
        actionBarLayout.f0 = null;
        actionBarLayout.B = false;
        break;
      case 9: {
        ((r0_2) target).c();
        break;
      }
      */
      case 10:
        var popup = (ComicPopupMenu) target;
        if (popup.popupView != null) {
          ((WindowManager) popup.anchorView.getContext().getSystemService(Context.WINDOW_SERVICE))
              .removeView(popup.popupView);
          popup.popupView = null;
        }
        break;
      default:
        super.onAnimationCancel(animation);
    }
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
    switch (kind) {
      /* Left out: kind 15: a library frame cycler; nothing in the app builds it.
      case 15:
        super.onAnimationRepeat(animation);
        var frameCycler = (v8.u_2) target;
        // Advances the frame index cyclically, e.g. with 4 frames index 3 becomes 0. An empty
        // array makes the modulo throw ArithmeticException.
        frameCycler.f = (frameCycler.f + 1) % frameCycler.e.e.length;
        frameCycler.g = true;
        break;
      */
      default:
        super.onAnimationRepeat(animation);
    }
  }
}
