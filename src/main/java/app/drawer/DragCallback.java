package app.drawer;

import app.haptics.VibrationUtils;
import app.reader.ReaderUtils;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import app.ui2.MarginAnimatorListener;

import java.util.Iterator;
import java.util.Set;

import app.util.PathUtils;

import androidx.customview.widget.ViewDragHelper;

import app.reader.ui3.DeferredAction;

/**
 * Drag callback shared by four targets. `kind` picks which target's rules apply, and `target` must
 * have the matching type, or the casts below throw ClassCastException.
 */
public final class DragCallback extends ViewDragHelper.Callback {

    // Selects the target: 0 side sheet, 1 content slide view, 2 bottom sheet, otherwise predictive frame layout.
    public final int kind;

    public final Object target;

    /**
     * kind and target must agree: 0 with SideSheetBehavior, 1 with ContentSlideView, 2 with
     * BottomSheetBehavior, 3 with PredictiveFrameLayout. Several methods send any kind they don't
     * list into the PredictiveFrameLayout branch.
     */
    public DragCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void dispatchNoop(View child, int state, int targetState) {
    }

    /**
     * Vertical position per kind. The side sheet keeps its current top, so it moves only sideways.
     * The bottom sheet is clamped between C() and N(). The predictive frame follows the summed
     * vertical drag, damped until dismissDistance is passed.
     */
    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        switch (kind) {
            case 0: {
                return child.getTop();
            }
            case 1:
            default: {
                return super.clampViewPositionVertical(child, top, dy);
            }
            /* Left out: kind 2 is material's bottom sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 2 DragCallback is built (the library uses its own).
            case 2: {
                return k_2.i(top, ((BottomSheetBehavior) target).C(), N());
            }
            */
            case 3: {
                int newY;
                PredictiveFrameLayout predictiveFrameLayout = (PredictiveFrameLayout) target;
                // While disabled, the vertical position is pinned to 0.
                if (!predictiveFrameLayout.enabled) {
                    newY = 0;
                } else {
                    // dragStartY sums dy over the whole gesture and is reset to 0 in d0 when a
                    // child is captured.
                    predictiveFrameLayout.dragStartY += (float) dy;
                    int newY2 = predictiveFrameLayout.touchStartY + Math.round(predictiveFrameLayout.dragStartY);
                    newY = newY2;
                    if (!predictiveFrameLayout.dragging) {
                        float absDragY = Math.abs(predictiveFrameLayout.dragStartY);
                        float threshold = predictiveFrameLayout.dismissDistance;
                        // Within dismissDistance the offset is scaled by dismissRatio, which gives
                        // a resisted pull. For example, 40 px of drag with a ratio of 0.5 moves
                        // the view 20 px.
                        if (absDragY <= threshold) {
                            int rounded = Math.round(predictiveFrameLayout.dragStartY * predictiveFrameLayout.dismissRatio);
                            newY = (int) ((float) (rounded + predictiveFrameLayout.touchStartY));
                        } else {
                            // Once the threshold is passed, dragging latches true for the rest of
                            // the gesture, so the damped branch is skipped until d0 clears it.
                            predictiveFrameLayout.dragging = true;
                            // The layout top jumps to the undamped newY, and this translation
                            // keeps the view drawn where it was. For example, top 20 and newY 80
                            // give a translation of -60.
                            float translationY = (float) (child.getTop() - newY);
                            child.setTranslationY(translationY);
                            PredictiveFrameLayout.animateBounce(predictiveFrameLayout, newY, false);
                        }
                    }
                }
                return newY;
            }
        }
    }

    /**
     * Horizontal drag range per kind. Side sheet: l + o. Slide view: the drawer width. Predictive
     * frame: a quarter of its width, so 1080 px gives 270.
     */
    @Override
    public int getViewHorizontalDragRange(View child) {
        switch (kind) {
            /* Left out: kind 0 is material's side sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 0 DragCallback is built (the library uses its own).
            case 0: {
                SideSheetBehavior sideSheetModalBehavior = (SideSheetBehavior) target;
                return sideSheetModalBehavior.l + sideSheetModalBehavior.o;
            }
            */
            case 1: {
                return ((ContentSlideView) target).findViewById(R.id.drawer_layout).getWidth();
            }
            case 3:
                return ((PredictiveFrameLayout) target).getWidth() / 4;
            default:
                return super.getViewHorizontalDragRange(child);
        }
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        switch (kind) {
            /* Left out: kind 2 is material's bottom sheet drag callback (see above).
            case 2:
                return ((BottomSheetBehavior) target).I ? ((BottomSheetBehavior) target).V : ((BottomSheetBehavior) target).G;
            */
            case 3:
                return ((PredictiveFrameLayout) target).getHeight() / 4;
            default:
                return super.getViewVerticalDragRange(child);
        }
    }

    /**
     * Only kind 1 reacts. In the open state it hands the drawer layout to dragHelper.b. When the
     * view is neither in the open state nor opened, it hands over the content layout instead.
     */
    @Override
    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        if (kind == 1) {
            final ContentSlideView contentSlideView = (ContentSlideView) target;
            ViewDragHelper dragHelper = contentSlideView.dragHelper;
            if (contentSlideView.isStateOpen()) {
                dragHelper.captureChildView(contentSlideView.findViewById(R.id.drawer_layout), pointerId);
            } else if (!contentSlideView.opened && !contentSlideView.isStateOpen()) {
                dragHelper.captureChildView(contentSlideView.findViewById(R.id.content_layout), pointerId);
            }
        }
    }

    /**
     * Records where the captured child starts and clears the per-gesture fields, so that k and j
     * measure the drag from this capture.
     */
    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        if (kind == 3) {
            PredictiveFrameLayout predictiveFrameLayout = (PredictiveFrameLayout) target;
            predictiveFrameLayout.touchStartX = capturedChild.getLeft();
            predictiveFrameLayout.touchStartY = capturedChild.getTop();
            predictiveFrameLayout.dragging = false;
            predictiveFrameLayout.dragStartX = 0.0f;
            predictiveFrameLayout.dragStartY = 0.0f;
            predictiveFrameLayout.downTime = 0L;
            predictiveFrameLayout.content.setElevation(0.0f);
        }
    }

    /**
     * Reacts to state changes. Only states 1 and 0 do anything, and each kind handles them
     * differently.
     */
    @Override
    public final void onViewDragStateChanged(int state) {
        switch (kind) {
            /* Left out: kind 0 is material's side sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 0 DragCallback is built (the library uses its own).
            case 0: {
                if (state == 1) {
                    SideSheetBehavior sideSheetModalBehavior = (SideSheetBehavior) target;
                    if (sideSheetModalBehavior.g) {
                        sideSheetModalBehavior.w(1);
                    }
                }
                break;
            }
            */
            case 1: {
                // pxToDp ends up true only when the content layout's left is not 0, and it becomes
                // the new opened flag.
                boolean pxToDp = true;
                final ContentSlideView contentSlideView = (ContentSlideView) target;
                View contentLayout = contentSlideView.findViewById(R.id.content_layout);
                if (!contentSlideView.isStateOpen()) {
                    if (state == 1) {
                        ReaderUtils.fadeOutHide(contentSlideView.findViewById(R.id.opacity_fg));
                        contentLayout.setElevation((float) Utils.dpToPixelsFor(
                                contentSlideView.getContext(), 8));
                    } else if (state == 0) {
                        contentLayout.setElevation(0.0f);
                        if (contentLayout.getLeft() == 0) {
                            pxToDp = false;
                        }
                        contentSlideView.opened = pxToDp;
                        if (!pxToDp || contentSlideView.isStateOpen()) {
                            ReaderUtils.fadeOutHide(contentSlideView.findViewById(R.id.opacity_fg));
                        } else {
                            // Shifted content brings opacity_fg back with fadeIn at 0.7f.
                            // Unshifted content, or the open state, keeps it hidden.
                            ReaderUtils.fadeIn(contentSlideView.findViewById(R.id.opacity_fg), 0.7f);
                        }
                    }
                }
                break;
            }
            /* Left out: kind 2 is material's bottom sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 2 DragCallback is built (the library uses its own).
            case 2: {
                if (state == 1) {
                    BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) target;
                    if (bottomSheetBehavior.K) {
                        bottomSheetBehavior.I(1);
                    }
                }
                break;
            }
            */
            default: {
                if (state == 0) {
                    // In state 0, any offset of the content from (0, 0) counts as a dismissal. It
                    // fires dismissListener, if one is set, and returns without resetState.
                    // Content back at the origin gets resetState.
                    final PredictiveFrameLayout predictiveFrameLayout = (PredictiveFrameLayout) target;
                    PredictiveFrameLayout.updateSwipeProgress(predictiveFrameLayout, 0.0f);
                    if (predictiveFrameLayout.content.getLeft() != 0 || predictiveFrameLayout.content.getTop() != 0) {
                        if (predictiveFrameLayout.dismissListener != null) {
                            predictiveFrameLayout.dismissListener.onAction();
                        }
                        return;
                    }
                    PredictiveFrameLayout.resetState(predictiveFrameLayout);
                }
                break;
            }
        }
    }

    /**
     * Position change. The side sheet copies changedView's left and right into the margins of the
     * view held in q. The bottom sheet forwards top to y(). The predictive frame updates progress,
     * scale and haptics.
     */
    @Override
    public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        switch (kind) {
            /* Left out: kind 0 is material's side sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 0 DragCallback is built (the library uses its own).
            case 0: {
                SideSheetBehavior sideSheetModalBehavior = (SideSheetBehavior) target;
                View settlingChild = sideSheetModalBehavior.q != null
                        ? (View) sideSheetModalBehavior.q.get() : null;
                if (settlingChild != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) settlingChild.getLayoutParams();
                    if (lp != null) {
                        sideSheetModalBehavior.a_3.N0(
                                lp,
                                changedView.getLeft(),
                                changedView.getRight());
                        settlingChild.setLayoutParams(lp);
                    }
                }
                Set<?> callbacks = sideSheetModalBehavior.v;
                if (!callbacks.isEmpty()) {
                    sideSheetModalBehavior.a_3.m(left);
                    Iterator<?> iterator = callbacks.iterator();
                    if (iterator.hasNext()) {
                        throw PathUtils.unexpectedElement(iterator);
                    }
                }
                break;
            }
            */
            case 1:
                break;
            /* Left out: kind 2 is material's bottom sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 2 DragCallback is built (the library uses its own).
            case 2: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) target;
                bottomSheetBehavior.y(top);
                break;
            }
            */
            default: {
                PredictiveFrameLayout predictiveFrameLayout = (PredictiveFrameLayout) target;
                int viewWidth = changedView.getWidth();
                int viewHeight = changedView.getHeight();
                // Progress is 1 at the origin and falls linearly toward 0 as the view moves a full
                // width or height away in either direction. With a width of 1080, left = 270 and
                // left = -270 both give 0.75. The axis with the lower progress wins.
                float progressX = left < 0 ? (float) left / viewWidth + 1f : 1f - (float) left / viewWidth;
                float progressY = top < 0 ? (float) top / viewHeight + 1f : 1f - (float) top / viewHeight;
                float progress = Math.min(progressX, progressY);
                PredictiveFrameLayout.updateSwipeProgress(predictiveFrameLayout, progress);
                // Scale is not touched while animating is set.
                if (!predictiveFrameLayout.animating) {
                    predictiveFrameLayout.content.setScaleX(progress);
                    predictiveFrameLayout.content.setScaleY(progress);
                }
                // Haptic ticks come only before dragging latches and only once the drag passes 6
                // dp, at most one per vibrateIntervalMs. downTime holds the time of the last tick
                // and is reset to 0 in d0.
                if (!predictiveFrameLayout.dragging) {
                    float dragDistance = predictiveFrameLayout.verticalGesture ? predictiveFrameLayout.dragStartY : predictiveFrameLayout.dragStartX;
                    float func_absDragDistance = Math.abs(dragDistance);
                    if (func_absDragDistance > (float) Utils.dpToPixelsFor(predictiveFrameLayout.getContext(), 6)) {
                        long time = SystemClock.uptimeMillis();
                        if (time - predictiveFrameLayout.downTime >= predictiveFrameLayout.vibrateIntervalMs) {
                            predictiveFrameLayout.downTime = time;
                            float threshold = Math.min(1f, func_absDragDistance / predictiveFrameLayout.dismissDistance);
                            // Amplitude rises with the pull toward dismissDistance: 20 at none,
                            // 180 at the full distance or more. Half the distance gives 20 + 80 =
                            // 100.
                            int amplitude = 20 + (int) (threshold * 160f);
                            if (predictiveFrameLayout.vibrator != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    try {
                                        VibrationEffect effect =
                                                VibrationUtils.createEffect(Math.min(255, amplitude));
                                        predictiveFrameLayout.vibrator.vibrate(effect);
                                    } catch (IllegalArgumentException e) {
                                        predictiveFrameLayout.vibrator.vibrate(12);
                                    }
                                } else {
                                    predictiveFrameLayout.vibrator.vibrate(12);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * On release, picks where the child settles for each kind.
     */
    @Override
    public final void onViewReleased(View releasedChild, float velocityX, float velocityY) {
        switch (kind) {
            /* Left out: kind 0 is material's side sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 0 DragCallback is built (the library uses its own).
            case 0: {
                SideSheetBehavior sideSheetModalBehavior = (SideSheetBehavior) target;
                int targetState;
                if (!sideSheetModalBehavior.a_3.h0(velocityX)) {
                    if (sideSheetModalBehavior.a_3.D0(releasedChild, velocityX)) {
                        if (!sideSheetModalBehavior.a_3.m0(velocityX, velocityY)
                                && !sideSheetModalBehavior.a_3.l0(releasedChild)) {
                            targetState = 3;
                        } else {
                            targetState = 5;
                        }
                    } else if (velocityX == 0.0f || !(Math.abs(velocityX) > Math.abs(velocityY))) {
                        int currentLeft = releasedChild.getLeft();
                        if (Math.abs(currentLeft - sideSheetModalBehavior.a_3.T())
                                < Math.abs(currentLeft - sideSheetModalBehavior.a_3.U())) {
                            targetState = 3;
                        } else {
                            targetState = 5;
                        }
                    } else {
                        targetState = 5;
                    }
                } else {
                    targetState = 3;
                }
                sideSheetModalBehavior.y(releasedChild, targetState, true);
                break;
            }
            */
            case 1: {
                ContentSlideView contentSlideView = (ContentSlideView) target;
                float swipeVelocity = contentSlideView.swipeVelocity;
                // Content slides to the drawer width or back to 0. It opens on a rightward fling
                // faster than swipeVelocity without a stronger vertical speed, or when moved past
                // a quarter of the width (250 px for a width of 1000).
                if (!contentSlideView.isStateOpen()) {
                    int currentLeft = releasedChild.getLeft();
                    int swipeOffset = (int) ((float) contentSlideView.getWidth() * 0.25f);
                    boolean strongYMovement = Math.abs(velocityY) > swipeVelocity;
                    int targetLeft = 0;
                    if (velocityX > 0.0f) {
                        if (Math.abs(velocityX) > swipeVelocity && !strongYMovement
                                || currentLeft > swipeOffset) {
                            targetLeft = contentSlideView.findViewById(
                                    R.id.drawer_layout).getWidth();
                        } else {
                            targetLeft = 0;
                        }
                    } else if (velocityX == 0.0f && currentLeft > swipeOffset) {
                        targetLeft = contentSlideView.findViewById(R.id.drawer_layout).getWidth();
                    } else {
                        targetLeft = 0;
                    }
                    int minX = contentSlideView.getMinLeftMargin();
                    // The target is floored at getMinLeftMargin. opened is true only when the
                    // target ends above that minimum.
                    contentSlideView.dragHelper.settleCapturedViewAt(Math.max(minX, targetLeft), releasedChild.getTop());
                    int newMinX = contentSlideView.getMinLeftMargin();
                    contentSlideView.opened = Math.max(newMinX, targetLeft) != newMinX;
                    contentSlideView.invalidate();
                } else {
                    // In the open state, leftMargin is animated between the closed and opened
                    // tablet widths instead of settling through dragHelper. The cut-off is 40% of
                    // the opened width, over 140 ms.
                    int currentLeft = ((FrameLayout.LayoutParams) ((ConstraintLayout) contentSlideView.findViewById(
                            R.id.content_layout)).getLayoutParams()).leftMargin;
                    int minX = contentSlideView.getClosedTabletWidth();
                    int swipeOffset = (int) ((float) contentSlideView.getOpenedTabletWidth() * 0.4f);
                    boolean strongYMovement = Math.abs(velocityY) > swipeVelocity;
                    int targetTabletWidth = minX;
                    // opened starts false and turns true only when the opened width is chosen.
                    contentSlideView.opened = false;
                    if (velocityX > 0.0f) {
                        if (Math.abs(velocityX) > swipeVelocity && !strongYMovement
                                || currentLeft > swipeOffset) {
                            targetTabletWidth = contentSlideView.getOpenedTabletWidth();
                            contentSlideView.opened = true;
                        }
                    } else if (velocityX == 0.0f && currentLeft > swipeOffset) {
                        targetTabletWidth = contentSlideView.getOpenedTabletWidth();
                        contentSlideView.opened = true;
                    }
                    ValueAnimator animator = ValueAnimator.ofInt(new int[]{
                            ((FrameLayout.LayoutParams) ((ConstraintLayout) contentSlideView.findViewById(
                                    R.id.content_layout)).getLayoutParams()).leftMargin,
                            targetTabletWidth
                    });
                    animator.addUpdateListener(new MarginAnimatorListener(
                            (FrameLayout.LayoutParams) ((ConstraintLayout) contentSlideView.findViewById(
                                    R.id.content_layout)).getLayoutParams(),
                            (ConstraintLayout) contentSlideView.findViewById(
                                    R.id.content_layout),
                            0));
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.setDuration(140L);
                    animator.start();
                }
                break;
            }
            /* Left out: kind 2 is material's bottom sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 2 DragCallback is built (the library uses its own).
            case 2: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) target;
                int targetState;
                // Upward fling. With b set it goes to 3. Otherwise it goes to 6 while the top is
                // still below E, and to 3 above it.
                if (velocityY < 0.0f) {
                    if (!bottomSheetBehavior.b) {
                        int currentTop = releasedChild.getTop();
                        SystemClock.uptimeMillis();
                        bottomSheetBehavior.getClass();
                        int dragUpThreshold = bottomSheetBehavior.E;
                        targetState = currentTop > dragUpThreshold ? 6 : 3;
                    } else {
                        targetState = 3;
                    }
                } else if (bottomSheetBehavior.I && bottomSheetBehavior.J(releasedChild, velocityY)) {
                    if (Math.abs(velocityX) < Math.abs(velocityY) && velocityY > bottomSheetBehavior.d) {
                        targetState = 5;
                    } else {
                        int topBoundary = bottomSheetBehavior.V;
                        int currentTop = releasedChild.getTop();
                        targetState = currentTop > (topBoundary + bottomSheetBehavior.C()) / 2 ? 5 :
                                (bottomSheetBehavior.b || Math.abs(releasedChild.getTop() - bottomSheetBehavior.C())
                                        < Math.abs(releasedChild.getTop() - bottomSheetBehavior.E)) ? 3 : 6;
                    }
                } else if (velocityY == 0.0f || Math.abs(velocityX) > Math.abs(velocityY)) {
                    int currentTop = releasedChild.getTop();
                    if (bottomSheetBehavior.b) {
                        targetState = Math.abs(currentTop - bottomSheetBehavior.D)
                                < Math.abs(currentTop - bottomSheetBehavior.G) ? 3 : 4;
                    } else if (currentTop < bottomSheetBehavior.E) {
                        targetState = currentTop < Math.abs(currentTop - bottomSheetBehavior.G) ? 3 : 6;
                    } else if (Math.abs(currentTop - bottomSheetBehavior.E)
                            < Math.abs(currentTop - bottomSheetBehavior.G)) {
                        targetState = 6;
                    } else {
                        targetState = 4;
                    }
                } else {
                    // Slow downward release. It goes to 6 when b is unset and E is nearer than G,
                    // and to 4 otherwise.
                    int currentTop = releasedChild.getTop();
                    if (!bottomSheetBehavior.b && Math.abs(currentTop - bottomSheetBehavior.E)
                            < Math.abs(currentTop - bottomSheetBehavior.G)) {
                        targetState = 6;
                    } else {
                        targetState = 4;
                    }
                }
                bottomSheetBehavior.getClass();
                bottomSheetBehavior.K(releasedChild, targetState, true);
                break;
            }
            */
            default: {
                PredictiveFrameLayout predictiveFrameLayout = (PredictiveFrameLayout) target;
                // While disabled, nothing settles and the view stays where it was dropped.
                if (!predictiveFrameLayout.enabled) {
                    return;
                }
                int startX = releasedChild.getLeft();
                int dismissThreshold = (int) predictiveFrameLayout.dismissDistance;
                boolean strongVelocityY = Math.abs(velocityY) > 2400f;
                int finalX;
                // On each axis, a fling faster than 2400 px/s throws the view a full width or
                // height off in the fling's direction. Otherwise only an offset beyond
                // dismissDistance does, toward the side it was pulled. A strong vertical speed
                // cancels the horizontal throw.
                if (velocityX == 0f) {
                    if (startX >= 0) {
                        finalX = startX > dismissThreshold ? predictiveFrameLayout.viewWidth : 0;
                    } else {
                        finalX = Math.abs(startX) > dismissThreshold ? -predictiveFrameLayout.viewWidth : 0;
                    }
                } else {
                    boolean strongVelocityX = Math.abs(velocityX) > 2400f;
                    if (!strongVelocityX || strongVelocityY) {
                        if (startX >= 0) {
                            finalX = startX > dismissThreshold ? predictiveFrameLayout.viewWidth : 0;
                        } else {
                            finalX = Math.abs(startX) > dismissThreshold ? -predictiveFrameLayout.viewWidth : 0;
                        }
                    } else {
                        finalX = velocityX > 0f ? predictiveFrameLayout.viewWidth : -predictiveFrameLayout.viewWidth;
                    }
                }
                int startY = releasedChild.getTop();
                int secondaryThreshold = (int) predictiveFrameLayout.dismissDistance;
                int finalY;
                // Without verticalGesture, the view never leaves vertically.
                if (!predictiveFrameLayout.verticalGesture) {
                    finalY = 0;
                } else if (velocityY == 0f) {
                    if (startY >= 0) {
                        finalY = startY > secondaryThreshold ? predictiveFrameLayout.getHeight() : 0;
                    } else {
                        finalY = Math.abs(startY) > secondaryThreshold ? -predictiveFrameLayout.getHeight() : 0;
                    }
                } else if (Math.abs(velocityY) <= 2400f || !predictiveFrameLayout.verticalGesture) {
                    if (startY >= 0) {
                        finalY = startY > secondaryThreshold ? predictiveFrameLayout.getHeight() : 0;
                    } else {
                        finalY = Math.abs(startY) > secondaryThreshold ? -predictiveFrameLayout.getHeight() : 0;
                    }
                } else {
                    finalY = velocityY > 0f ? predictiveFrameLayout.getHeight() : -predictiveFrameLayout.getHeight();
                }
                // If either axis leaves, limitAlpha is set and the other axis, if it is 0, takes
                // the frame's own left or top.
                if (finalX != 0 || finalY != 0) {
                    predictiveFrameLayout.limitAlpha = true;
                    finalX = finalX == 0 ? predictiveFrameLayout.getLeft() : finalX;
                    finalY = finalY == 0 ? predictiveFrameLayout.getTop() : finalY;
                }
                // DeferredAction is posted only for a return to the origin while limitAlpha is
                // still unset.
                if (!predictiveFrameLayout.limitAlpha && finalX == 0 && finalY == 0) {
                    predictiveFrameLayout.post(new DeferredAction(1, this));
                }
                predictiveFrameLayout.dragHelper.settleCapturedViewAt(finalX, finalY);
                predictiveFrameLayout.invalidate();
                break;
            }
        }
    }

    /**
     * Horizontal position per kind. The side sheet is clamped between W() and V(). The bottom
     * sheet never moves sideways. The predictive frame mirrors the vertical rules of k.
     */
    @Override
    public final int clampViewPositionHorizontal(View child, int left, int dx) {
        switch (kind) {
            /* Left out: kind 0 is material's side sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 0 DragCallback is built (the library uses its own).
            case 0: {
                SideSheetBehavior sideSheetModalBehavior = (SideSheetBehavior) target;
                int minX = sideSheetModalBehavior.a_3.W();
                int maxX = sideSheetModalBehavior.a_3.V();
                return k_2.i(left, minX, maxX);
            }
            */
            case 1: {
                ContentSlideView contentSlideView = (ContentSlideView) target;
                if (contentSlideView.isStateOpen()) {
                    if (contentSlideView.dragHelper.getCapturedView() != null) {
                        ConstraintLayout contentLayout
                                = (ConstraintLayout) contentSlideView.findViewById(
                                        R.id.content_layout);
                        FrameLayout.LayoutParams params
                                = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                        // In the open state the drag moves the content layout's leftMargin,
                        // clamped to the tablet widths, and only while dragHelper.s is set. The
                        // returned left stays at the opened or closed width.
                        params.leftMargin = ReaderUtils.clamp(
                                params.leftMargin + dx,
                                contentSlideView.getClosedTabletWidth(),
                                contentSlideView.getOpenedTabletWidth());
                        contentLayout.requestLayout();
                    }
                    return contentSlideView.opened
                            ? contentSlideView.getOpenedTabletWidth()
                            : contentSlideView.getClosedTabletWidth();
                }
                int minX = contentSlideView.getMinLeftMargin();
                int maxX = contentSlideView.findViewById(R.id.drawer_layout).getWidth();
                // When closed, left is clamped between the minimum margin and the drawer width.
                return Math.max(minX, Math.min(left, maxX));
            }
            case 2: {
                return child.getLeft();
            }
            default: {
                PredictiveFrameLayout predictiveFrameLayout = (PredictiveFrameLayout) target;
                int newX = 0;
                if (!predictiveFrameLayout.enabled) {
                    return 0;
                } else {
                    // Same damping as k: dragStartX sums over the gesture and is scaled by
                    // dismissRatio until it passes dismissDistance, then dragging latches.
                    predictiveFrameLayout.dragStartX += (float) dx;
                    newX = predictiveFrameLayout.touchStartX + Math.round(predictiveFrameLayout.dragStartX);
                    if (!predictiveFrameLayout.dragging) {
                        float maxVisualOffset = Math.abs(predictiveFrameLayout.dragStartX);
                        float threshold = predictiveFrameLayout.dismissDistance;
                        if (maxVisualOffset <= threshold) {
                            newX = (int) ((float) (predictiveFrameLayout.touchStartX
                                    + Math.round(predictiveFrameLayout.dragStartX * predictiveFrameLayout.dismissRatio)));
                        } else {
                            predictiveFrameLayout.dragging = true;
                            child.setTranslationX((float) (child.getLeft() - newX));
                            PredictiveFrameLayout.animateBounce(predictiveFrameLayout, newX, true);
                        }
                    }
                }
                return newX;
            }
        }
    }

    /**
     * Decides whether a child may be captured.
     */
    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        switch (kind) {
            /* Left out: kind 0 is material's side sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 0 DragCallback is built (the library uses its own).
            case 0: {
                SideSheetBehavior sideSheetModalBehavior = (SideSheetBehavior) target;
                // The side sheet refuses while h is 1, and otherwise accepts only the view held in
                // p.
                if (sideSheetModalBehavior.h != 1) {
                    return sideSheetModalBehavior.p != null && sideSheetModalBehavior.p.get() == child;
                }
                return false;
            }
            */
            case 1: {
                final ContentSlideView contentSlideView = (ContentSlideView) target;
                // In the open state only the drawer is captured. Otherwise the content is captured
                // only while opened.
                if (contentSlideView.isStateOpen()) {
                    return child.getId() == R.id.drawer_layout;
                }
                if (contentSlideView.opened && child.getId() == R.id.content_layout) {
                    return true;
                }
                return false;
            }
            /* Left out: kind 2 is material's bottom sheet drag callback, merged in by the shrinker; it reads the
               behavior's private state, and no kind 2 DragCallback is built (the library uses its own).
            case 2: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) target;
                // The bottom sheet refuses while N is 1 or d0 is set. In state 3, for the pointer
                // b0, it also refuses while the scrolling child can still scroll up, so the inner
                // content scrolls first. Only the view held in W is captured.
                if (bottomSheetBehavior.N == 1 || bottomSheetBehavior.d0) {
                    return false;
                }
                if (bottomSheetBehavior.N == 3 && bottomSheetBehavior.b0 == pointerId) {
                    View scrollingChild = bottomSheetBehavior.X != null
                            ? (View) bottomSheetBehavior.X.get() : null;
                    if (scrollingChild != null && scrollingChild.canScrollVertically(-1)) {
                        return false;
                    }
                }
                SystemClock.uptimeMillis();
                return bottomSheetBehavior.W != null && bottomSheetBehavior.W.get() == child;
            }
            */
            default: {
                return child.getId() == ((PredictiveFrameLayout) target).content.getId();
            }
        }
    }
}
