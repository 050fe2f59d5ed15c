/*
 * Wraps a single child view, draws a scrim behind it whose opacity follows swipe progress, and
 * calls dismissListener on Back or Escape. A drag can begin only when ACTION_DOWN lands in one of
 * the edge zones, whose sizes are set in density-scaled pixels in the constructor; isInEdgeZone
 * also records whether the gesture is vertical or horizontal. Touch events are handed to a
 * ViewDragHelper built with a DragCallback and driven from onInterceptTouchEvent, onTouchEvent and
 * computeScroll. The static helpers updateSwipeProgress, resetState and animateBounce act on a
 * given layout instance, changing the child's outline, scrim alpha, elevation and scale, and
 * animateBounce may also vibrate.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.drawer.DragCallback;
import app.reader.ui3.ActionListener;
import app.reader.ui3.ExpandEndListener;
import app.reader.ui3.LayoutExpandUpdateListener;
import app.reader.ui3.RoundOutlineProvider;
import app.ui3.TargetOutlineProvider;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.haptics.VibrationUtils;

import app.util.PathUtils;

import app.prefs.AppSettings;

import androidx.customview.widget.ViewDragHelper;

public class PredictiveFrameLayout extends FrameLayout {
    public final ViewDragHelper dragHelper;
    public final Paint scrimPaint;
    /**
     * Touch-zone widths in pixels, equal to 20, 40, 20 and 60 dp.
     */
    public final float[] edgeMargins; // [left, top, right, bottom]
    public final float maxSwipeDistance;
    public final float touchSlop;
    public final float dismissDistance;
    /**
     * The single child, assigned in onViewAdded. It is null until a child is added, yet onDraw,
     * onTouchEvent and the static helpers dereference it.
     */
    public View content;
    /**
     * updateSwipeProgress also uses this as the scrim alpha input at zero progress.
     */
    public final float restScale = 0.8f;
    /**
     * Separate from View's own enabled state; setEnabled writes only this field.
     */
    public boolean enabled = true;
    public ActionListener dismissListener;
    public boolean verticalGesture = false; // true = top/bottom, false = left/right
    /**
     * With limitAlpha on, updateSwipeProgress clamps alpha to the range 0 to maxAlpha and then
     * lowers maxAlpha to the result, so the scrim can only fade further during the gesture.
     */
    public boolean limitAlpha = false;
    public float maxAlpha = 1f;
    public boolean dragging = false;
    public int touchStartX = 0;
    public int touchStartY = 0;
    public float dragStartX, dragStartY;
    public final float dismissRatio = 0.45f;
    public final int bounceDp = 12;
    public Vibrator vibrator;
    
    public long downTime = 0;
    public final long vibrateIntervalMs = 45L;
    
    /**
     * The running bounce animation; animateBounce cancels it before starting another, so two
     * animators never drive content at once.
     */
    public ValueAnimator currentAnimator = null;
    public boolean animating = false;
    
    
    /**
     * Starts as the display width so it has a value before the first layout; onLayout replaces it
     * with the real width.
     */
    public int viewWidth;

    public PredictiveFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        DragCallback callback = new DragCallback(3, this);
        // FrameLayout skips onDraw by default, and the scrim is drawn there, so drawing must be
        // turned on.
        setWillNotDraw(false);
        setClipToOutline(true);
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        
        // Settings of margins and gestures (in px)
        float density = Utils.getDensity(getContext());
        // Example at density 2.0: zones of 40, 80, 40 and 120 px, maxSwipeDistance 300 px,
        // touchSlop 30 px and dismissDistance 160 px.
        this.edgeMargins = new float[]{20 * density, 40 * density, 20 * density, 60 * density};
        this.maxSwipeDistance = 150 * density;
        this.touchSlop = 15 * density;
        this.dismissDistance = 80 * density;
        
        // Sensitivity 1 keeps the helper's own touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, callback);
        dragHelper.setMinVelocity(400 * density);
        // 15 equals ViewDragHelper.EDGE_ALL (1 + 2 + 4 + 8), so edge touches on all four sides are
        // tracked.
        dragHelper.setEdgeTrackingEnabled(15);
        // Keeps every pointer of a gesture in one event stream for the drag helper instead of
        // splitting it across children.
        setMotionEventSplittingEnabled(false);
        scrimPaint = new Paint();

        // The scrim colour follows the theme: black in dark mode, white otherwise. It starts fully
        // transparent.
        int background = AppSettings.isDarkThemeActive(getContext())? Color.BLACK : Color.WHITE;
        scrimPaint.setColor(background);

        scrimPaint.setAlpha(0);
        // vibrator stays null when haptic feedback is off or the service lookup fails, and
        // animateBounce checks for null before vibrating.
        if(KuroReaderApp.getInstance().prefs.getBooleanPreference("haptic_feedback", true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                VibratorManager vibratorManager = (VibratorManager) getContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                if (vibratorManager != null) {
                    vibrator = vibratorManager.getDefaultVibrator();
                }
            } else {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
        }
    }

    /**
     * At progress 0 the content gets a TargetOutlineProvider; above 0 it gets a
     * RoundOutlineProvider built from the progress; negative progress keeps the current provider.
     * Alpha comes from PathUtils.lerp, clamped when limitAlpha is set. The full measured area is
     * then invalidated so onDraw repaints the scrim. Requires content to be set.
     */
    public static void updateSwipeProgress(PredictiveFrameLayout layout, float swipeProgress) {
        if (swipeProgress == 0) {
            layout.content.setOutlineProvider(new TargetOutlineProvider(2, layout));
        } else if (swipeProgress > 0) {
            layout.content.setOutlineProvider(new RoundOutlineProvider(layout, swipeProgress));
        }
        float alpha = PathUtils.lerp(layout.restScale, 0f, swipeProgress, 0f);
        if (layout.limitAlpha) {
            alpha = Math.min(Math.max(alpha, 0), layout.maxAlpha);
            layout.maxAlpha = alpha;
        }
        // Paint alpha is 0 to 255 and the cast truncates, so alpha 0.5 becomes 127.
        layout.scrimPaint.setAlpha((int) (alpha * 255));
        Rect rect = new Rect();
        rect.set(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.invalidate(rect);
    }

    /**
     * Clears the drag bookkeeping. Elevation drops to 0 at once while translationZ animates to 0
     * over 140 ms, so the shadow, which is elevation plus translationZ, shrinks to only the
     * animated part.
     */
    public static void resetState(PredictiveFrameLayout layout) {
        layout.dragging = false;
        layout.dragStartX = 0;
        layout.dragStartY = 0;
        layout.downTime = 0;

        layout.content.animate().translationZ(0f).setDuration(140).setInterpolator(new DecelerateInterpolator()).start();
        layout.content.setElevation(0f);
    }

    /**
     * Consumes the first ACTION_DOWN of Back or Escape and returns true even without a listener,
     * so those presses never reach children or default handling. Repeats, key-up events and other
     * keys go to super.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && 
            event.getRepeatCount() == 0 &&
            (event.getKeyCode() == KeyEvent.KEYCODE_BACK || 
             event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
            if (dismissListener != null) {
                dismissListener.onAction();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returning false lets the framework apply alpha to this view without an offscreen layer.
     */
    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * The scrim covers the child's measured width and this layout's full height, at the alpha last
     * set by updateSwipeProgress.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, content.getMeasuredWidth(), getMeasuredHeight(), scrimPaint);
    }

    /**
     * While continueSettling reports more motion, another frame is requested, so settling
     * animations from the drag helper run to the end.
     */
    @Override
    public final void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * A down outside the edge zones is never intercepted, so children keep ordinary touches; every
     * later event of a gesture is offered to the helper.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isInEdgeZone(ev)) {
                return dragHelper.shouldInterceptTouchEvent(ev);
            }
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * The Y pivot follows the finger so any scaling during the drag is anchored at the touch
     * point, and it is reset to the vertical centre on ACTION_UP. Returning false for a down
     * outside the edge zones lets the event go elsewhere; every other event is fed to the helper
     * and consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        content.setPivotY(event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isInEdgeZone(event)) {
                dragHelper.processTouchEvent(event);
                return true;
            }
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            dragHelper.processTouchEvent(event);
            content.setPivotY(content.getHeight() / 2f);
            return true;
        } else {
            dragHelper.processTouchEvent(event);
            return true;
        }
    }

    /**
     * Checks left, right, top and bottom in that order and stops at the first hit, so in a corner
     * a horizontal test wins and verticalGesture becomes false. Example at density 2: x = 30 is in
     * the left zone because 30 < 40. On a miss, verticalGesture is left unchanged.
     */
    public final boolean isInEdgeZone(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        if (x < edgeMargins[0]) {
            verticalGesture = false;
            return true;
        }

        if (x > getWidth() - edgeMargins[2]) {
            verticalGesture = false;
            return true;
        }

        if (y < edgeMargins[1]) {
            verticalGesture = true;
            return true;
        }

        if (y > getHeight() - edgeMargins[3]) {
            verticalGesture = true;
            return true;
        }

        return false;
    }

    /**
     * The check runs after super.onViewAdded, so the exception is thrown with the second child
     * already added.
     */
    @Override
    public final void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content != null)
            throw new IllegalStateException("The PredictiveFrameLayout can only have one child");

        content = child;
        content.setClipToOutline(true);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
    }

    public void setDismissListener(ActionListener listener) {
        dismissListener = listener;
    }

    /**
     * Computes a target scale from velocity relative to the content's width when overallProgress
     * is true, or its height otherwise. It falls back to the layout's own size when content has no
     * size yet. Both signs reduce to 1 - |velocity| / dim, clamped to 0.5 to 1.0. Example:
     * velocity 300 on 1000 px gives 0.7, while 800 gives 0.2, clamped to 0.5. A 100 ms animator
     * receives the start values and the targets.
     */
    public static void animateBounce(PredictiveFrameLayout layout, int velocity, boolean overallProgress) {
        if (layout.currentAnimator != null) {
            layout.currentAnimator.cancel();
            layout.currentAnimator = null;
        }

        layout.animating = true;

        // bounceDp in pixels, for example 24 px at density 2.
        final float translationZ = Utils.dpToPixelsFor(layout.getContext(), layout.bounceDp);

        View content = layout.content;
        float scale;
        if (overallProgress) {
            int dim = content.getWidth() == 0 ? layout.getWidth() : content.getWidth();
            if (velocity >= 0) {
                scale = 1f - (velocity / (float) dim);
            } else {
                scale = 1f + (velocity / (float) dim);
            }
        } else {
            int dim = content.getHeight() == 0 ? layout.getHeight() : content.getHeight();
            if (velocity >= 0) {
                scale = 1f - (velocity / (float) dim);
            } else {
                scale = 1f + (velocity / (float) dim);
            }
        }
        scale = Math.max(0.5f, Math.min(1.0f, scale));

        final float startX = content.getTranslationX();
        final float startY = content.getTranslationY();
        final float startScaleX = content.getScaleX();
        final float startScaleY = content.getScaleY();
        final float startZ = content.getTranslationZ();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(100);
        animator.setInterpolator(new DecelerateInterpolator());

        final float finalScale = scale;
        animator.addUpdateListener(new LayoutExpandUpdateListener(layout, startX, startY, startScaleX, finalScale, startScaleY, finalScale, startZ, translationZ));

        animator.addListener(new ExpandEndListener(layout, finalScale, finalScale, translationZ));

        layout.currentAnimator = animator;
        animator.start();

        // Vibrate when the bounce happens
        if (layout.vibrator != null) {
            // On API 26 and up, VibrationUtils supplies the effect; an IllegalArgumentException
            // falls back to a 28 ms vibration, which is also the only path on older releases.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                try {
                    VibrationEffect effect = VibrationUtils.createEffect();
                    layout.vibrator.vibrate(effect);
                } catch (IllegalArgumentException e) {
                    // Effect not supported, fall back to a plain vibration
                    layout.vibrator.vibrate(28);
                }
            } else {
                layout.vibrator.vibrate(28);
            }
        }
    }
}
