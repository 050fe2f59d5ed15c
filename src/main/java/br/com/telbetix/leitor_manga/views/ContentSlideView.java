/*
 * Moves a content child (content_layout) beside a drawer (drawer_layout) in one of two modes,
 * picked by the state bitmask. When isStateOpen is true, the content's left margin is set or
 * animated between the closed and opened widths. Otherwise ViewDragHelper drags or settles the
 * child itself. open and close flip the opened flag and start the matching movement, computeScroll
 * advances each settle frame by frame, and onDraw re-offsets a drag-mode child found at the wrong
 * place. The locked flag makes open and close return early and turns off touch interception.
 */
package br.com.telbetix.leitor_manga.views;

import app.drawer.DragCallback;
import app.reader.ReaderUtils;
import app.reader.TaskRunnable;

import app.ui2.ContentSlideClickListener;
import app.ui2.ContentSlideGlobalLayoutListener;
import app.ui2.ContentSlideLayoutListener;
import app.ui2.MarginAnimatorListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import androidx.customview.widget.ViewDragHelper;

public class ContentSlideView extends FrameLayout {

    public static final int DEFAULT_STATE = 0;
    public final ViewDragHelper dragHelper;
    public final float swipeVelocity = 2400.0f;
    /**
     * Pixel width of the content's left margin when closed in margin mode, fixed at 60dp when
     * constructed; for example 120 at density 2.
     */
    public final int closedWidth;

    /**
     * Pixel width for the opened position, 300dp, so 600 at density 2; the margin animation runs
     * between this and closedWidth.
     */
    public final int openedWidth;
    public boolean opened = false;
    public boolean locked = false;
    /**
     * Bitmask read by isStateOpen; the initial -1 has every bit set, so margin mode is active
     * until another value is stored.
     */
    public int state = -1;
    public int currentOffset = 0;
    public int pendingOffset = 0;

    public ContentSlideView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        DragCallback callback = new DragCallback(1, this);

        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        this.openedWidth = (int) (density * 300f);

        this.closedWidth = (int) (60 * density);
        // Sensitivity 1 keeps the platform touch slop.
        ViewDragHelper helper = ViewDragHelper.create(this, 1.0f, callback);
        dragHelper = helper;
        // Flings slower than 400dp per second do not count as flings for the drag helper.
        dragHelper.setMinVelocity(density * 400f);
        // 1 is ViewDragHelper.EDGE_LEFT, so drags starting at the left edge are reported to the
        // callback.
        dragHelper.setEdgeTrackingEnabled(1);
        // With splitting off, each touch stream goes to one child, which matches the drag helper
        // tracking all pointers of a gesture on this view.
        setMotionEventSplittingEnabled(false);
        addOnLayoutChangeListener(new ContentSlideLayoutListener(this, density));
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ContentSlideGlobalLayoutListener(this, density));
    } //end constructor

    @Override
    public final boolean hasOverlappingRendering() {
        // Returning false lets the platform apply alpha to this view without rendering it to an
        // offscreen layer first.
        return false;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The overlay is optional; without it, nothing is set up here.
        if (this.findViewById(R.id.opacity_fg) != null) {
            this.findViewById(R.id.opacity_fg).setClipToOutline(true);
            this.findViewById(R.id.opacity_fg).setOnClickListener(new ContentSlideClickListener(this, 0));
        }
    } //end onAttachedToWindow


    /**
     * No-op while locked or already closed. In margin mode the margin animates back to
     * closedWidth. In drag mode the overlay fades and the child settles to getMinLeftMargin, which
     * is 0 there, keeping its current top. Only one of the two ifs runs, since nothing between
     * them changes state.
     */
    public final void close() {
        if (locked) return;
        if (!opened) return;

        this.opened = false;
        if (this.isStateOpen()) {
            this.animateLayout(true);
        }

        if (!this.isStateOpen()) {
            ReaderUtils.fadeOutHide(this.findViewById(R.id.opacity_fg));
            final View child = this.findViewById(R.id.content_layout);
            final int finalLeft = this.getMinLeftMargin();
            final int finalTop = this.findViewById(R.id.content_layout).getTop();
            this.dragHelper.smoothSlideViewTo(child, finalLeft, finalTop);
        }
        // Forces a redraw, so computeScroll is called and the settle started above begins to move.
        this.invalidate();
    } //end close

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In drag mode, a child that should be open but sits at 0 is shifted right by openedWidth
        // minus 0, for example by 600 px at density 2.
        if (opened && (this.findViewById(R.id.content_layout).getLeft() == this.getMinLeftMargin()) && (!this.isStateOpen())) {
            // fix view position
            this.findViewById(R.id.content_layout).offsetLeftAndRight(this.getOpenedTabletWidth() - this.getMinLeftMargin());
        }
    }

    public int getClosedTabletWidth() {
        return closedWidth;
    }

    public int getOpenedTabletWidth() {
        return openedWidth;
    }

    /**
     * Smallest left position of the content: closedWidth in margin mode, 0 in drag mode, so close
     * can use it as its target in either mode.
     */
    public int getMinLeftMargin() {
        if (this.isStateOpen()) {
            return this.getClosedTabletWidth();
        } else {
            return 0;
        }
    }

    /**
     * The mask is 14 (bits 1, 2 and 3): states 2, 4, 8 or -1 give true, while 0, 1 or 16 give
     * false.
     */
    public final boolean isStateOpen() {
        return (this.state & (1 << 1 | 1 << 2 | 1 << 3)) != 0;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Mirrors close: no-op while locked or already open. The margin animates out to openedWidth,
     * or the child settles at the drawer's current width.
     */
    public final void open() {
        if (locked) return;
        if (opened) return;
        this.opened = true;

        if (this.isStateOpen()) {
            this.animateLayout(true);
        } else {
            final View child = this.findViewById(R.id.content_layout);
            // The drawer's measured width is the target, so the content slides right exactly far
            // enough to uncover it; a drawer not laid out yet has width 0.
            final int finalLeft = this.findViewById(R.id.drawer_layout).getWidth();
            final int finalTop = this.findViewById(R.id.content_layout).getTop();
            this.dragHelper.smoothSlideViewTo(child, finalLeft, finalTop);
        }
        this.invalidate();
    } //end open

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While locked, touches are never intercepted and reach the children unchanged.
        if (locked)
            return false;
        boolean handled = false;
        // Any exception from the helper is dropped and the event is not intercepted.
        try {
            handled = dragHelper.shouldInterceptTouchEvent(event);

        } catch (Exception e) {
            //ignored
        }
        return handled;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // If the helper rejects the event, false tells the parent this view did not consume it.
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException iae) {
            return false;
        }

        return true;
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();

        // continueSettling returns true while a settle started by smoothSlideViewTo still has
        // distance to go, so each frame schedules the next until it ends.
        if (this.dragHelper.continueSettling(true)) {
            // Keep on animating
            this.postInvalidateOnAnimation();
        }
    }

    /**
     * Applies the current mode and opened flag to content_layout's FrameLayout margins and to the
     * overlay. When doAnimate is true and the margin is not yet at its target, a 250 ms
     * accelerating margin animation runs instead of an immediate set. Returns at once if
     * content_layout is absent.
     */
    public final void animateLayout(final boolean doAnimate) {
        ConstraintLayout contentMainLayout = this.findViewById(R.id.content_layout);
        if (contentMainLayout == null) {
            return;
        }
        FrameLayout.LayoutParams contentMainLayoutParams =
                ((FrameLayout.LayoutParams) contentMainLayout.getLayoutParams());

        View forgroundLayer = this.findViewById(R.id.opacity_fg);
        View toolbar = this.findViewById(R.id.menu_button2);
        if (toolbar != null) {
            // The task is queued on the toolbar's message queue and so runs after this method
            // returns.
            toolbar.post(new TaskRunnable(this, 11, toolbar));
        }

        if (isStateOpen()) {
            if (forgroundLayer != null) {
                forgroundLayer.setVisibility(View.INVISIBLE);
            }

            // True when the margin already equals the target for the current flag; for example,
            // opened with leftMargin 600 at density 2 means nothing needs animating.
            final boolean alreadyAnimated = this.opened ?
                    contentMainLayoutParams.leftMargin == getOpenedTabletWidth() :
                    contentMainLayoutParams.leftMargin == getClosedTabletWidth();

            boolean animate = doAnimate && !alreadyAnimated;
            if (animate) {
                ValueAnimator valueAnimator;
                if (!this.opened) {
                    // Closing runs from openedWidth down to closedWidth, for example 600 to 120 at
                    // density 2; opening runs the other way.
                    valueAnimator = ValueAnimator.ofInt(getOpenedTabletWidth(), getClosedTabletWidth());
                } else {
                    valueAnimator = ValueAnimator.ofInt(getClosedTabletWidth(), getOpenedTabletWidth());
                }
                valueAnimator.addUpdateListener(
                        new MarginAnimatorListener(contentMainLayoutParams, contentMainLayout, 1));
                valueAnimator.setInterpolator(new AccelerateInterpolator());
                valueAnimator.setDuration(250L);
                valueAnimator.start();
            } else {
                // Without animation the margins jump to their final values: 8dp on the right and
                // the width for the current flag on the left.
                contentMainLayoutParams.rightMargin =
                        Utils.dpToPixelsFor(getContext(), 8);

                contentMainLayoutParams.leftMargin =
                        this.opened ? getOpenedTabletWidth() : getClosedTabletWidth();
            }
        } else {
            // In drag mode the overlay is 70% opaque and shown only while opened, and both margins
            // are zeroed because the drag helper moves the child by offset instead.
            if (forgroundLayer != null) {
                forgroundLayer.setAlpha(0.7f);
                forgroundLayer.setVisibility(this.opened ? View.VISIBLE : View.INVISIBLE);
            }
            contentMainLayoutParams.rightMargin = 0;
            contentMainLayoutParams.leftMargin = 0;
        }
        // Reapplying the params and requesting layout makes the margin changes made above take
        // effect; in the animated branch, the margins themselves are left to the update listener.
        contentMainLayout.setLayoutParams(contentMainLayoutParams);
        contentMainLayout.requestLayout();
    } //end animateLayout
} //end class
