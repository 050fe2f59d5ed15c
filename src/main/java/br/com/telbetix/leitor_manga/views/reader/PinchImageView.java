/*
 * Shows a page image through two matrices: a fit matrix built from the drawable and view sizes by
 * computeBaseMatrix, then imageMatrix, which holds the user's zoom and pan; onDraw joins them on
 * each frame. onTouchEvent runs a state machine in pinchMode (idle, drag, two-finger pinch, and a
 * one-finger drift zoom) that edits imageMatrix directly. snapToBounds and animateZoomTo instead
 * compute a target matrix and hand it to a MatrixAnimator, whose running state blocks touch edits.
 * updateFitMatrix seeds imageMatrix for each fit mode relative to the base fit, and
 * translateWithinBounds and the canScroll overrides keep pans inside the image and tell parents
 * when they may take over.
 */
package br.com.telbetix.leitor_manga.views.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.reader.ui.ViewerPageAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.ConnectionFactory;

import app.reader.scale.FlingAnimator;
import app.reader.scale.GeometryPools;
import app.reader.scale.MatrixAnimator;
import app.reader.scale.OffsetAnimator;
import app.reader.scale.OnPinchListener;
import app.reader.scale.ReaderGestureListener;
import app.reader.scale.ReaderMode;

import app.accessibility.HostDelegate;

import app.reader.ui2.NewReaderFragment;

/**
 * ImageView with its own handling of pinch-to-zoom, pan and tap zoom.
 */
public class PinchImageView extends AppCompatImageView {

    /**
     * Clears FILTER_BITMAP_FLAG so scaled pages draw without bitmap filtering; antiAliasFilter
     * below sets the flag instead.
     */
    public static final PaintFlagsDrawFilter noAntiAliasFilter = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
    public static final PaintFlagsDrawFilter antiAliasFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

    /**
     * Read from the "image_filtering_aa" preference in the constructor; onDraw chooses the draw
     * filter from it on every frame.
     */
    public boolean antiAliasing = true;

    // Reader modes
    public ReaderMode imageFitMode = ReaderMode.CENTER_INSIDE;

    // Matrix animations (fling + scale)
    public OffsetAnimator flingAnimator;
    /**
     * Only matrixAnimator is consulted by touch handling: while it runs, ACTION_DOWN keeps the
     * current mode and ACTION_MOVE is ignored. cancelAnimations cancels and nulls all three.
     */
    public FlingAnimator scaleAnimator;
    public MatrixAnimator matrixAnimator;

    // Matrix applied to the original image in addition to the fit matrix
    public final Matrix imageMatrix = new Matrix();

    // Click listeners, stored here instead of being handed to the view
    public View.OnClickListener clickListener;
    /**
     * Held here because the overrides below never forward the listeners to the base class.
     */
    public View.OnLongClickListener longClickListener;

    // Image event listener
    public OnPinchListener pinchListener;
    // Gesture detector fed with the touch events of this view
    public final GestureDetector gestureDetector;

    // Touch/pinch state members
    public int pinchMode = MODE_NONE;
    /**
     * During a drag, the last finger position; during pinch and drift, the screen point the pivot
     * is moved to. snapToBounds also scales about it.
     */
    public final PointF startPoint = new PointF();
    /**
     * Pinch midpoint mapped back through the inverse of imageMatrix by startPinchAt, so it is in
     * fit-matrix space rather than screen space.
     */
    public final PointF pivotPoint = new PointF();
    /**
     * imageMatrix scale divided by the finger distance at pinch start, so a new distance times
     * this gives the new scale. Scale 1.5 with fingers 300 px apart gives 0.005; fingers 400 px
     * apart then give 2.0.
     */
    public float pinchScaleFactor = 0;

    /**
     * Where the latest pointer went down; drift mode measures its vertical swipe from this point.
     */
    public int downX = 0;
    public int downY = 0;
    /**
     * Distance a drag must travel from the down point before a raised scrolling flag turns it into
     * a drift.
     */
    public final int touchSlop;

    /**
     * When true at ACTION_UP it triggers animateZoomTo; when true during a drag that passes
     * touchSlop it starts drift mode. Cleared on up, on cancel and on drift entry.
     */
    public boolean scrolling = false;
    /**
     * Makes the full-height pinch origin of an upward drift be set only once per drift.
     */
    public boolean edgeSet = false;
    /**
     * swipeDown and swipeUp latch the first vertical direction of a drift. swipeUp is only set
     * while swipeDown is false, so the first direction chooses the drift branch until the drift
     * ends.
     */
    public boolean swipeDown = false;
    public boolean swipeUp = false;
    /**
     * Only fit case 2 reads this, to choose between centring and edge-aligning the image.
     */
    public boolean inReader = true;

    /**
     * Lets updateFitMatrix show one half of a wide page in a portrait view; set through
     * setDoublePageDividerEnabled.
     */
    public boolean doublePageDivider = false;

    /**
     * Values of pinchMode. Drift is a one-finger zoom driven by vertical finger travel.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;
    private static final int MODE_DRIFT = 3;

    public PinchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs, 0);

        // MATRIX scale type is required for the setImageMatrix call in onDraw to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
        antiAliasing = KuroReaderApp.getInstance().prefs.getBooleanPreference("image_filtering_aa", true);

        // The listener gets this view, so it can read and change the public state fields.
        gestureDetector = new GestureDetector(getContext(), new ReaderGestureListener(this));

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Scaled for the screen density, so the drift threshold is in pixels.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        longClickListener = l;
    }

    /**
     * onTouchEvent and updateFitMatrix cast this listener to HostDelegate, so an implementation
     * that is not one throws at those casts.
     */
    public void setOnTouchListener(final OnPinchListener l) {
        pinchListener = l;
    }

    /**
     * Does not recompute anything; the new mode applies to the fit matrix at the next draw and to
     * imageMatrix only after updateFitMatrix or resetMatrix.
     */
    public void setImageFitMode(final ReaderMode readerMode) {
        imageFitMode = readerMode;
    }

    public void setInReader(final boolean inReader) {
        this.inReader = inReader;
    }

    /**
     * Returns the x scale of the fit matrix, which is the displayed scale when imageMatrix is
     * identity.
     */
    public float getMinScale() {
        final Matrix m = GeometryPools.obtainMatrix();
        computeBaseMatrix(m);
        return GeometryPools.getMatrixScale(m)[0];
    }

    public float getMaxScale() {
        return 6.0f;
    }

    public int getPinchMode() {
        return pinchMode;
    }

    /** True once the view has a drawable and a size, so its matrices mean something. */
    public final boolean isReady() {
        // Gives false until both the drawable's intrinsic size and the view's size are positive.
        return hasDrawableAndSize();
    }

    /** The displayed scale relative to image pixels: the fit scale times the image matrix's scale. */
    public static float scaleOf(PinchImageView view) {
        // Example: a fit scale of 0.5 and an image-matrix scale of 2 give 1.0, one screen pixel
        // per image pixel.
        final Matrix base = GeometryPools.obtainMatrix();
        view.computeBaseMatrix(base);
        final float scale = GeometryPools.getMatrixScale(base)[0] * GeometryPools.getMatrixScale(view.imageMatrix)[0];
        GeometryPools.recycleMatrix(base);
        return scale;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    public RectF getMask() {
        return null;
    }

    // --------------------------------------------------------------------------------------------
    // Touch event handling
    // --------------------------------------------------------------------------------------------

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Alias of the field; reads through it see every edit made while this event is handled.
        final Matrix currentMatrix = imageMatrix;

        try {
            // Called only for its side effects; its result is ignored and this method returns true
            // for every event.
            super.onTouchEvent(event);

            final int actionMasked = event.getActionMasked();
            final int pointerIndex = event.getActionIndex();

            // Each event reaches the host delegate before any mode handling, WEBTOON mode
            // included.
            if (pinchListener != null) {
                ((HostDelegate) pinchListener).onStatusBarTouch(event);
            }
            final PointF start = startPoint;

            // In WEBTOON mode only the gesture detector sees events; the matrix logic below never
            // runs.
            if (imageFitMode == ReaderMode.WEBTOON) {
                gestureDetector.onTouchEvent(event);
                return true;
            }

            switch (actionMasked) {
                case (MotionEvent.ACTION_DOWN):
                    // Mark the start point of a drag
                    if (matrixAnimator == null || !matrixAnimator.isRunning()) {
                        cancelAnimations();
                        pinchMode = MODE_DRAG;
                        start.set(event.getX(), event.getY());
                    }

                    // Disable parent view intercept to enable panning
                    requestParentDisallowIntercept(false);

                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;

                case (MotionEvent.ACTION_UP):
                    // Ending a pinch or drift animates any over-zoom, under-zoom or gap back into
                    // bounds.
                    if (pinchMode == MODE_PINCH || pinchMode == MODE_DRIFT) {
                        snapToBounds();
                    }
                    pinchMode = MODE_NONE;

                    if (scrolling) {
                        if (imageFitMode == ReaderMode.WEBTOON) {
                            return false;
                        } else {
                            // The scrolling flag at lift-off turns the gesture into one zoom step
                            // centred on the finger.
                            animateZoomTo(event.getX(), event.getY());
                        }
                    }
                    scrolling = false;

                    break;

                case (MotionEvent.ACTION_POINTER_UP):
                    // A pinch ended: snap back into bounds.
                    if (event.getPointerCount() >= 2) {
                        if (pinchMode == MODE_PINCH) {
                            snapToBounds();
                        }
                    }
                    break;

                case (MotionEvent.ACTION_POINTER_DOWN):
                    // Mark the start point of a pinch
                    cancelAnimations();
                    pinchMode = MODE_PINCH;
                    if (pointerIndex != -1) {
                        downX = (int) event.getX(pointerIndex);
                        downY = (int) event.getY(pointerIndex);
                    }
                    requestParentDisallowIntercept(false);
                    // The pinch always uses pointers 0 and 1, even when a third finger is the one
                    // that went down.
                    startPinchAt(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    break;

                case (MotionEvent.ACTION_MOVE):
                    // Moves are dropped while the matrix animator runs, so the finger cannot fight
                    // the animation.
                    if (matrixAnimator != null && matrixAnimator.isRunning()) {
                        break;
                    }

                    final Matrix baseMatrix = GeometryPools.obtainMatrix();
                    computeBaseMatrix(baseMatrix);

                    final float baseMatrixScale = GeometryPools.getMatrixScale(baseMatrix)[0];
                    final float currentMatrixScale = GeometryPools.getMatrixScale(currentMatrix)[0];

                    if (pinchMode == MODE_DRAG) {
                        // Delta from the previous move, not from the down point; start is reset
                        // after each step so increments add up.
                        final float dx = event.getX() - start.x;
                        final float dy = event.getY() - start.y;

                        // Clamped so an image larger than the view never shows empty space at an
                        // edge.
                        translateWithinBounds(dx, dy);
                        start.set(event.getX(), event.getY());
                        final RectF display = getDisplayRect(null);

                        // Reads the pointer whose id is 0, which is the first finger of the
                        // gesture.
                        final int eventPointerId = event.findPointerIndex(0);
                        final int moveX = (int) event.getX(eventPointerId);
                        final int moveY = (int) event.getY(eventPointerId);

                        final int diffX = (moveX - downX);
                        final int diffY = (moveY - downY);

                        // With the scrolling flag raised, travel beyond touchSlop on either axis
                        // starts a drift. Example: slop 16 px and a finger 20 px below the down
                        // point. The drift latches are cleared and a pinch is started between the
                        // finger and the down point.
                        if (pinchMode != MODE_DRIFT && scrolling) {
                            if (Math.abs(diffX) > touchSlop || Math.abs(diffY) > touchSlop) {
                                scrolling = false;
                                edgeSet = false;
                                swipeDown = false;
                                swipeUp = false;
                                startPinchAt(event.getX(0), event.getY(0), downX, downY);
                                pinchMode = MODE_DRIFT;
                            }
                        }

                        // A true argument lets the parent intercept, and it is passed when the
                        // image edge along the page axis is at or inside the view. With
                        // pageOrientation 1 top and bottom are tested, otherwise left and right;
                        // an image whose left edge sits at 0 lets the parent take the horizontal
                        // swipe.
                        if (pinchListener != null && pinchMode != MODE_DRIFT) {
                            final boolean isVertical = ((NewReaderFragment) ((ViewerPageAdapter) ((HostDelegate) pinchListener).target).host).pageOrientation
                                    == 1;
                            if (isVertical) {
                                requestParentDisallowIntercept(display.top >= 0 || display.bottom <= getHeight());
                            } else {
                                requestParentDisallowIntercept(display.left >= 0 || display.right <= getWidth());
                            }
                        }
                    } else if (pinchMode == MODE_DRIFT) {
                        if (event.getPointerCount() == 1) {
                            // The parent stays blocked for the whole drift.
                            requestParentDisallowIntercept(false);

                            final float x = event.getX();
                            final int y = (int) event.getY();

                            final float[] midpoint;

                            final float newScale;
                            float distance = 0;

                            // Positive when the finger is below the down point.
                            final float distY = y - downY;

                            if (distY > 0) {
                                swipeDown = true;
                            } else {
                                if (!swipeDown) {
                                    swipeUp = true;
                                }
                            }

                            if (swipeDown && !swipeUp) {
                                // Downward branch: the midpoint of the down point with itself is
                                // the down point, and the scale grows linearly with the travel.
                                // With pinchScaleFactor 0.05, moving 40 px down gives 2.0.
                                midpoint
                                        = GeometryPools.midpoint(downX, downY, downX, downY);
                                newScale = pinchScaleFactor * distY;
                            } else {
                                // Upward branch: four times the upward travel is taken off a pinch
                                // that spans the view height. distance equals getHeight.
                                final float diffY = (downY - y) * 4;
                                distance = (float) Math.sqrt(((getHeight() - 0f) * (getHeight() - 0f)));

                                if (!edgeSet) {
                                    edgeSet = true;
                                    // Sets pinchScaleFactor to the current scale divided by the
                                    // view height, with the pivot at the mid-height point under
                                    // downX.
                                    startPinchAt(downX, 0, downX, getHeight());
                                }

                                midpoint = GeometryPools.midpoint(downX, 0, downX, getHeight());
                                // With no travel this equals the scale at entry. Example: height
                                // 1000 and scale 2 give a factor of 0.002, and moving 100 px up
                                // gives (1000 - 400) * 0.002 = 1.2.
                                newScale = (distance - diffY) * pinchScaleFactor;
                            }
                            // The pivot is moved onto this point, so the image under it stays
                            // there.
                            start.set(midpoint[0], midpoint[1]);

                            final Matrix matrix = GeometryPools.obtainMatrix();

                            // The 0.01 floor keeps the scale positive; 300 px of upward travel on
                            // a 1000 px view would otherwise give (1000 - 1200) times the factor,
                            // a negative scale.
                            matrix.postScale(
                                    Math.max(0.01f, newScale),
                                    Math.max(0.01f, newScale),
                                    pivotPoint.x, pivotPoint.y);
                            matrix.postTranslate(
                                    start.x - pivotPoint.x,
                                    start.y - pivotPoint.y);

                            // Replaces imageMatrix entirely; the previous pan exists only through
                            // the pivot computed at pinch start.
                            imageMatrix.set(matrix);
                            GeometryPools.recycleMatrix(matrix);
                            invalidate();
                        }
                    } else if (pinchMode == MODE_PINCH && event.getPointerCount() > 1) {
                        final float pow1 = event.getX(0) - event.getX(1);
                        final float pow2 = event.getY(0) - event.getY(1);
                        // Current distance between the first two fingers.
                        final float newDist = (float) Math.sqrt(pow1 * pow1 + pow2 * pow2);
                        final float[] midpoint = GeometryPools.midpoint(
                                event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));
                        // The fit-space pivot is moved under the fingers' current midpoint, so the
                        // image point first pinched follows the fingers.
                        start.set(midpoint[0], midpoint[1]);

                        final float newScale = newDist * pinchScaleFactor;

                        if (hasDrawableAndSize()) {
                            final Matrix matrix = GeometryPools.obtainMatrix();

                            // Scaling about the pivot keeps it fixed, and the translate then
                            // carries it to the current midpoint.
                            matrix.postScale(newScale, newScale, pivotPoint.x, pivotPoint.y);
                            matrix.postTranslate(
                                    start.x - pivotPoint.x,
                                    start.y - pivotPoint.y);

                            imageMatrix.set(matrix);
                            GeometryPools.recycleMatrix(matrix);
                            invalidate();
                        }
                    }

                    break;

                case (MotionEvent.ACTION_CANCEL):
                    // A cancelled gesture drops the mode and the scrolling flag without snapping.
                    pinchMode = MODE_NONE;
                    scrolling = false;
                    break;
            }

            // The detector runs after the switch, so its listener sees the state already updated
            // for this event.
            gestureDetector.onTouchEvent(event);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is only printed, and the event is still reported as consumed.
            return true;
        }
    }

    public final void startPinchAt(float x1, float y1, float x2, float y2) {
        float matrixScale = GeometryPools.getMatrixScale(imageMatrix)[0];
        // Coincident points give a zero distance and an infinite factor.
        pinchScaleFactor = matrixScale / (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        final float[] midpoint = GeometryPools.midpoint(x1, y1, x2, y2);
        float[] viewCoords = new float[2];
        if (imageMatrix != null) {
            Matrix inverse = GeometryPools.obtainMatrix();
            imageMatrix.invert(inverse);
            // The pivot is the fit-space point that currently appears under the midpoint. With
            // imageMatrix scaling by 2 and no translation, a midpoint at (200, 300) gives a pivot
            // of (100, 150).
            inverse.mapPoints(viewCoords, midpoint);
            GeometryPools.recycleMatrix(inverse);
        }
        pivotPoint.set(viewCoords[0], viewCoords[1]);
    }

    // --------------------------------------------------------------------------------------------
    // Image draw
    // --------------------------------------------------------------------------------------------

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            if (hasDrawableAndSize()) {
                final Matrix m = GeometryPools.obtainMatrix();
                // postConcat applies imageMatrix after the fit, so zoom and pan work in view
                // pixels. The fit is rebuilt each frame, so size changes take effect without
                // touching imageMatrix.
                computeBaseMatrix(m).postConcat(imageMatrix);
                this.setImageMatrix(m);
                GeometryPools.recycleMatrix(m);
            }
            canvas.setDrawFilter(antiAliasing ? antiAliasFilter : noAntiAliasFilter);
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // A non-WEBTOON page that is re-attached starts again from its fit layout; WEBTOON pages
        // keep their matrix.
        if (imageFitMode != ReaderMode.WEBTOON) {
            resetMatrix();
        }
        super.onDetachedFromWindow();
    }

    // --------------------------------------------------------------------------------------------
    // View logic:
    // reset, snap, etc
    // --------------------------------------------------------------------------------------------

    public final void resetMatrix() {
        // Clearing comes before updateFitMatrix, which may replace the identity with the mode's
        // seed matrix.
        imageMatrix.reset();
        pinchMode = MODE_NONE;
        startPoint.set(0, 0);
        pivotPoint.set(0, 0);
        pinchScaleFactor = 0;
        cancelAnimations();
        updateFitMatrix();
        invalidate();
    }

    public final void cancelAnimations() {
        // Each animator is nulled after cancelling, so the isRunning checks in onTouchEvent see
        // none.
        if (matrixAnimator != null) {
            matrixAnimator.cancel();
            matrixAnimator = null;
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * Animates a zoom step around the touched point, keeping the image inside the view bounds.
     */
    public final void animateZoomTo(float touchX, float touchY) {
        // If view is not ready, cancel
        if (!hasDrawableAndSize()) {
            return;
        }

        final Matrix baseMatrix = GeometryPools.obtainMatrix();
        computeBaseMatrix(baseMatrix);

        final Matrix matrix = imageMatrix;
        final float baseMatrixScale = GeometryPools.getMatrixScale(baseMatrix)[0];
        final float matrixScale = GeometryPools.getMatrixScale(matrix)[0];
        // Displayed scale in image pixels, the same value scaleOf returns.
        final float scale = matrixScale * baseMatrixScale;

        final float width = getWidth();
        final float height = getHeight();
        final float halfWidth = width / 2;
        final float halfHeight = height / 2;

        final float maxScale = getMaxScale();

        // Decide target scale
        float targetScale;
        // With fit 0.5 and image scale 1, scale 0.5 targets 1.0; scale 1.2 targets 2.0; scale 2.5
        // returns to the fit scale. Scales from 0.95 up to 1.9 give 2.0.
        if (scale >= 0.95f && scale < 1.9f) {
            // Around the original size: zoom to twice the size
            targetScale = 2.0f;
        } else if (scale < 0.95f) {
            // Smaller than the original size: zoom to the original size
            targetScale = 1.0f;
        } else {
            // Otherwise, go back to the fit scale
            targetScale = baseMatrixScale;
        }
        targetScale = targetScale > maxScale ? maxScale : targetScale;
        // Clamped to the range from the fit scale to 6. With a fit of 2.2, the fit scale is
        // reached by the last rule and stays 2.2.
        targetScale = targetScale < baseMatrixScale ? baseMatrixScale : targetScale;

        final Matrix baseClone = GeometryPools.copyMatrix(matrix);
        final float postScale = targetScale / scale;
        // The ratio brings the displayed scale to the target about the touch, and the translate
        // then moves the touch point to the view centre.
        baseClone.postScale(postScale, postScale, touchX, touchY);
        baseClone.postTranslate(halfWidth - touchX, halfHeight - touchY);

        final Matrix preClone = GeometryPools.copyMatrix(baseMatrix);
        // Fit followed by the target image matrix, used only to predict where the drawable will
        // land.
        preClone.postConcat(baseClone);

        final RectF rect = GeometryPools.obtainRect(
                getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight());
        preClone.mapRect(rect);
        final float rectWidth = rect.right - rect.left;
        final float rectHeight = rect.bottom - rect.top;

        final float deltaX;
        final float deltaY;

        // Same gap rules as snapToBounds. Example: view width 1080 and predicted rect 100 to 900
        // is narrower, so deltaX = 540 - 500 = 40, which centres it.
        if ((rectWidth) < width) {
            // If the width of the scaled image is smaller than the view width
            deltaX = halfWidth - (rect.right + rect.left) / 2;
        } else if (rect.left > 0) {
            // No empty space on left
            deltaX = -rect.left;
        } else if (rect.right < width) {
            // No empty space on right
            deltaX = width - rect.right;
        } else {
            deltaX = 0;
        }

        if (rectHeight < height) {
            // if the height of the scaled image is smaller than the view height
            deltaY = halfHeight - (rect.bottom + rect.top) / 2;
        } else if (rect.top > 0) {
            // No empty space on top
            deltaY = -rect.top;
        } else if (rect.bottom < height) {
            // No empty space on bottom
            deltaY = height - rect.bottom;
        } else {
            deltaY = 0;
        }

        // The correction is folded into the target, so the animation ends already in bounds.
        baseClone.postTranslate(deltaX, deltaY);

        // Animate
        cancelAnimations();
        // Animates imageMatrix from its current value to the target; a new down does not interrupt
        // it.
        matrixAnimator = new MatrixAnimator(this, matrix, baseClone);
        matrixAnimator.start();

        GeometryPools.recycleRect(rect);
        GeometryPools.recycleMatrix(preClone);
        GeometryPools.recycleMatrix(baseClone);
        GeometryPools.recycleMatrix(baseMatrix);
    }

    public final void requestParentDisallowIntercept(boolean disallowIntercept) {
        final ViewParent parent = this.getParent();
        if (parent != null) {
            // Inverted on purpose: true lets the parent intercept and false blocks it.
            parent.requestDisallowInterceptTouchEvent(!disallowIntercept);
        }
    }

    /**
     * Snaps the view to the screen bounds.
     */
    public final void snapToBounds() {
        // If view is not ready, cancel
        if (!hasDrawableAndSize()) {
            return;
        }
        final Matrix base = GeometryPools.obtainMatrix();
        // computeBaseMatrix fills and returns the matrix it is given, so both ternary branches
        // yield the same object: the fit followed by imageMatrix.
        final Matrix baseTranslated = computeBaseMatrix(base);
        final Matrix matrix = imageMatrix;
        final Matrix baseValues = baseTranslated.postConcat(matrix) ? base : baseTranslated;
        // currentScale is the displayed scale in image pixels; origScale is the scale relative to
        // the fit.
        final float currentScale = GeometryPools.getMatrixScale(baseValues)[0];
        final float origScale = GeometryPools.getMatrixScale(matrix)[0];
        final float width = getWidth();
        final float height = getHeight();
        final float maxScale = getMaxScale();

        float scale = 1;
        if (currentScale > maxScale) {
            // Over-zoom is measured in image pixels: a displayed scale of 8 with a maximum of 6
            // gives 0.75.
            scale = maxScale / currentScale;
        }

        if (origScale * scale < 1) {
            // Under-zoom is measured against the fit and overrides the shrink above. An
            // image-matrix scale of 0.6 gives 1 / 0.6, about 1.67, back to fit.
            scale = 1 / origScale;
        }

        final boolean scaleChanged = scale != 1;

        final Matrix preClone = GeometryPools.copyMatrix(baseValues);
        // Predicts the display rect after the scale, about the last pinch or drift point.
        preClone.postScale(scale, scale, startPoint.x, startPoint.y);

        final RectF rect = GeometryPools.obtainRect(
                getDrawable().getIntrinsicWidth(),
                getDrawable().getIntrinsicHeight());

        preClone.mapRect(rect);
        final float rectWidth = rect.right - rect.left;
        final float rectHeight = rect.bottom - rect.top;

        final float deltaX;
        final float deltaY;

        // Narrower than the view: centre it. Wider: close a gap at the left or right edge by
        // moving that edge to the view edge. The vertical rules below match.
        if ((rectWidth) < width) {
            // If the width of the scaled image is smaller than the view width
            deltaX = (width / 2) - (rect.right + rect.left) / 2;
        } else if (rect.left > 0) {
            // No empty space on left
            deltaX = -rect.left;
        } else if (rect.right < width) {
            // No empty space on right
            deltaX = width - rect.right;
        } else {
            deltaX = 0;
        }

        if (rectHeight < height) {
            // If the height of the scaled image is smaller than the view height
            deltaY = (height / 2) - (rect.bottom + rect.top) / 2;
        } else if (rect.top > 0) {
            // No empty space on top
            deltaY = -rect.top;
        } else if (rect.bottom < height) {
            // No empty space on bottom
            deltaY = height - rect.bottom;
        } else {
            deltaY = 0;
        }

        // The animation starts only when the scale or position changes.
        if (!(deltaX == 0 && deltaY == 0) || scaleChanged) {
            final Matrix targetValues = GeometryPools.copyMatrix(matrix);
            // The same scale and shift applied to imageMatrix alone, since the fit is added again
            // at draw time.
            targetValues.postScale(scale, scale, startPoint.x, startPoint.y);
            targetValues.postTranslate(deltaX, deltaY);
            cancelAnimations();
            matrixAnimator = new MatrixAnimator(this, matrix, targetValues);
            matrixAnimator.start();
            GeometryPools.recycleMatrix(targetValues);
        }
        GeometryPools.recycleRect(rect);
        GeometryPools.recycleMatrix(preClone);
        GeometryPools.recycleMatrix(base);
    }

    /**
     * Translates the image by the given deltas, clamped so that no empty space appears around an
     * image larger than the view. Returns whether any translation was applied.
     */
    public final boolean translateWithinBounds(float deltaX, float deltaY) {
        if (hasDrawableAndSize()) {
            // The pooled rect is filled in place by getDisplayRect.
            final RectF displayRect = (RectF) GeometryPools.rectPool.next();
            getDisplayRect(displayRect);

            // Check X
            {
                float left = displayRect.left;
                float right = displayRect.right;
                float width = getWidth();
                // Image is smaller than screen
                if (right - left < width) {
                    deltaX = 0;
                } else if (left + deltaX > 0) { // Empty space on left
                    // The delta is cut so the left edge stops at 0: left -30 with deltaX 50
                    // becomes 30. An edge already at or past 0 gets no move. The right edge works
                    // the same way below.
                    if (left < 0) {
                        deltaX = -left;
                    } else {
                        deltaX = 0;
                    }
                } else if (right + deltaX < width) { // Empty space on right
                    if (right > width) {
                        deltaX = width - right;
                    } else {
                        deltaX = 0;
                    }
                }
            }
            // Check Y
            {
                float top = displayRect.top;
                float bottom = displayRect.bottom;
                float height = getHeight();
                // Image is smaller than screen
                if (bottom - top < height) {
                    deltaY = 0;
                } else if (top + deltaY > 0) { // Empty space on top
                    if (top < 0) {
                        deltaY = -top;
                    } else {
                        deltaY = 0;
                    }
                } else if (bottom + deltaY < height) { // Empty space on bottom
                    if (bottom > height) {
                        deltaY = height - bottom;
                    } else {
                        deltaY = 0;
                    }
                }
            }

            GeometryPools.recycleRect(displayRect);
            // Finally actually translate the matrix
            imageMatrix.postTranslate(deltaX, deltaY);
            invalidate();

            // Reports whether the image moved; the drag handling in onTouchEvent ignores the
            // result.
            return deltaX != 0 || deltaY != 0;
        }
        return false;
    }


    // --------------------------------------------------------------------------------------------
    // Private methods - coordinate transforms
    // --------------------------------------------------------------------------------------------
    /**
     * Get the scale defined by the current matrix.
     *
     * @return Current scale.
     */
    private float getScale() {
        // Same product as scaleOf: the fit followed by imageMatrix, taking its x scale.
        final Matrix base = GeometryPools.obtainMatrix();
        final Matrix baseTranslated = computeBaseMatrix(base);
        final Matrix scaleMatrix = baseTranslated.postConcat(imageMatrix)
                ? baseTranslated : base;
        return GeometryPools.getMatrixScale(scaleMatrix)[0];
    }

    /**
     * Get the display rect of the image, that is its position and size with the base and the
     * current transformations applied.
     *
     * @return display rect of the image in screen coordinates
     */
    public final RectF getDisplayRect(RectF r) {
        // Fills the given rect in place or allocates one when null; an empty result means the view
        // is not ready, which the canScroll methods treat as no room.
        if (r != null) {
            r.setEmpty();
        } else {
            r = new RectF();
        }
        if (hasDrawableAndSize()) {
            final Drawable drawable = getDrawable();
            final Matrix base = GeometryPools.obtainMatrix();
            final Matrix baseTranslated = computeBaseMatrix(base);
            baseTranslated.postConcat(imageMatrix);
            r.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The drawable's bounds mapped through the fit and the image matrix, in view pixels.
            baseTranslated.mapRect(r);
            GeometryPools.recycleMatrix(baseTranslated);
        }
        return r;
    }

    public final Matrix computeBaseMatrix(Matrix matrix) {
        if (matrix != null) {
            // Reset first, so a view that is not ready gets the identity matrix.
            matrix.reset();
        } else {
            matrix = new Matrix();
        }
        if (hasDrawableAndSize()) {
            final float width = getWidth();
            final float height = getHeight();
            float initialScale;
            final RectF source = GeometryPools.obtainRect(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            final RectF dest = GeometryPools.obtainRect(width, height);
            float dx = 0;
            float dy = 0;

            if (imageFitMode == ReaderMode.WEBTOON) {
                // WEBTOON fits the width exactly, with no offset, so the image starts at the
                // top-left.
                initialScale = dest.right / source.right;
            } else {
                // Fits inside the view by the smaller ratio. A 1080 x 1920 view and an 800 x 1200
                // image give ratios 1.35 and 1.6, so 1.35.
                initialScale = Math.min(dest.right / source.right, dest.bottom / source.bottom);
                dx = ConnectionFactory.alignOffset(source.right, initialScale, dest.right, 0.5f);
                dy = ConnectionFactory.alignOffset(source.bottom, initialScale, dest.bottom, 0.5f);
            }
            matrix.setScale(initialScale, initialScale);
            matrix.postTranslate(dx, dy);

            GeometryPools.recycleRect(dest);
            GeometryPools.recycleRect(source);
        }
        return matrix;
    }

    public final boolean hasDrawableAndSize() {
        return getDrawable() != null && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    public final void updateFitMatrix() {
        // Runs only outside WEBTOON with a drawable of positive size. If the view has no size yet,
        // imageMatrix becomes the identity.
        if (imageFitMode != ReaderMode.WEBTOON && getDrawable() != null
                && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0) {
            float h;
            float w;
            float x;
            float y;
            final Matrix m = GeometryPools.obtainMatrix();
            m.reset();
            if (hasDrawableAndSize()) {
                final RectF source = GeometryPools.obtainRect(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
                final RectF dest = GeometryPools.obtainRect(getWidth(), getHeight());
                final float baseScale = Math.min(dest.right / source.right, dest.bottom / source.bottom);
                final float initialX = ConnectionFactory.alignOffset(source.right, baseScale, dest.right, 0.5f);
                final float initialY = ConnectionFactory.alignOffset(source.bottom, baseScale, dest.bottom, 0.5f);
                // Splits only with the divider on, a portrait view and a wide image. A 2000 x 1400
                // image splits, because 2000 / 0.8 = 2500 is at least 2 * 980 = 1960.
                boolean split = doublePageDivider && dest.width() < dest.height() &&
                        (getDrawable().getIntrinsicWidth() >= getDrawable().getIntrinsicHeight() &&
                                (float) getDrawable().getIntrinsicWidth() / 0.8f >=
                                        (int) (getDrawable().getIntrinsicHeight() * 0.7f) * 2);
                // Cases follow the declaration order of ReaderMode
                switch (imageFitMode.ordinal()) {
                    case 0: {
                        if (split) {
                            // Fits one half of the image, its width floored, inside the view.
                            final float sourceWidth = (int) Math.floor(source.width() / 2.0f);
                            final float dividedScale = Math.min(dest.right / sourceWidth, dest.bottom / source.bottom);
                            y = ConnectionFactory.alignOffset(source.bottom, dividedScale, dest.bottom, 0.5f);
                            if (((NewReaderFragment) ((ViewerPageAdapter) ((HostDelegate) pinchListener).target).host).readingDirection == 2) {
                                // readingDirection 2 moves the left half off-screen, so the right
                                // half starts at x 0; otherwise the left half is centred.
                                x = -(dividedScale * sourceWidth);
                            } else {
                                x = (dest.right - dividedScale * sourceWidth) * 0.5f;
                            }
                            w = dividedScale;
                        } else {
                            w = Math.min(dest.right / source.right, dest.bottom / source.bottom);
                            x = ConnectionFactory.alignOffset(source.right, w, dest.right, 0.5f);
                            y = ConnectionFactory.alignOffset(source.bottom, w, dest.bottom, 0.5f);
                        }
                        break;
                    }
                    case 1: {
                        // Fit to width, anchored at the top-left.
                        w = dest.right / source.right;
                        x = 0.0f;
                        y = 0.0f;
                        break;
                    }
                    case 2: {
                        // An image relatively taller than the view fits its width, otherwise its
                        // height. Outside the reader, the free axis is centred; inside, it starts
                        // at 0.
                        if (source.bottom / source.right >= dest.bottom / dest.right) {
                            w = dest.right / source.right;
                            if (!inReader) {
                                y = ConnectionFactory.alignOffset(source.bottom, w, dest.bottom, 0.5f);
                                x = 0.0f;
                            } else {
                                x = 0.0f;
                                y = 0.0f;
                            }
                        } else {
                            w = dest.bottom / source.bottom;
                            y = 0.0f;
                            if (!inReader) {
                                x = ConnectionFactory.alignOffset(source.right, w, dest.right, 0.5f);
                            } else if (pinchListener != null
                                    && ((NewReaderFragment) ((ViewerPageAdapter) ((HostDelegate) pinchListener).target).host).readingDirection != 1) {
                                // readingDirection 3 centres, and directions other than 1 and 3
                                // right-align. Direction 1 or no listener keeps the image at the
                                // left.
                                if (((NewReaderFragment) ((ViewerPageAdapter) ((HostDelegate) pinchListener).target).host).readingDirection == 3) {
                                    x = ConnectionFactory.alignOffset(source.right, w, dest.right, 0.5f);
                                } else {
                                    x = dest.right - source.right * w;
                                }
                            } else {
                                x = 0.0f;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Fit to height, anchored at the top-left.
                        w = dest.bottom / source.bottom;
                        x = 0.0f;
                        y = 0.0f;
                        break;
                    }
                    case 4: {
                        // Fit to height, centred on both axes.
                        w = dest.bottom / source.bottom;
                        x = ConnectionFactory.alignOffset(source.right, w, dest.right, 0.5f);
                        y = ConnectionFactory.alignOffset(source.bottom, w, dest.bottom, 0.5f);
                        break;
                    }
                    case 5: {
                        // Fit to height, right-aligned and centred vertically.
                        w = dest.bottom / source.bottom;
                        x = dest.right - source.right * w;
                        y = ConnectionFactory.alignOffset(source.bottom, w, dest.bottom, 0.5f);
                        break;
                    }
                    case 6: {
                        w = dest.right / source.right;
                        x = 0.0f;
                        y = 0.0f;
                        // Fit to width, centred vertically only when the scaled height is shorter
                        // than the view. A 1000 x 1500 image in a 1080 x 1920 view scales to 1620,
                        // so it is centred.
                        if (((int) (source.height() / source.width() * dest.width())) < dest.height()) {
                            y = ConnectionFactory.alignOffset(source.bottom, w, dest.bottom, 0.5f);
                        }
                        break;
                    }
                    case 7: {
                        w = dest.bottom / source.bottom;
                        x = 0.0f;
                        y = 0.0f;
                        // Fit to height. Centred when readingDirection is 3 or the scaled width i
                        // is narrower than the view, right-aligned when it is 2, otherwise left.
                        // With no listener the image stays at the left.
                        int i = (int) (source.width() / source.height() * dest.height());
                        if (pinchListener != null) {
                            if (((NewReaderFragment) ((ViewerPageAdapter) ((HostDelegate) pinchListener).target).host).readingDirection == 3
                                    || i < dest.width()) {
                                x = ConnectionFactory.alignOffset(source.right, w, dest.right, 0.5f);
                            } else if (((NewReaderFragment) ((ViewerPageAdapter) ((HostDelegate) pinchListener).target).host).readingDirection == 2) {
                                x = dest.right - source.right * w;
                            }
                        }
                        break;
                    }
                    default: {
                        // Scale 1 shows image pixels one to one, at the top-left.
                        w = 1.0f;
                        x = 0.0f;
                        y = 0.0f;
                        break;
                    }
                }
                // h is the scale relative to the fit, and the translate cancels the fit's scaled
                // offset. So the fit then m maps p to baseScale * p * h + x, which is w * p + x.
                // Example: baseScale 1.35 and w 1.6 give h of about 1.185.
                if (split) {
                    h = w / baseScale;
                    m.postScale(h, h);
                    m.postTranslate(x - (initialX * h), y - (initialY * h));
                } else {
                    h = w / baseScale;
                    m.postScale(h, h);
                    m.postTranslate(x - (initialX * h), y - (initialY * h));
                }
                GeometryPools.recycleRect(dest);
                GeometryPools.recycleRect(source);
            }
            // Replaces imageMatrix entirely, discarding any zoom or pan.
            imageMatrix.set(m);
            GeometryPools.recycleMatrix(m);
            invalidate();
        }
    }

    private void setDoublePageDividerEnabled(boolean enabled) {
        // Takes effect at the next updateFitMatrix call.
        doublePageDivider = enabled;
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        // During pinch or drift, room is always reported, so containers that ask do not take the
        // gesture.
        if (pinchMode == MODE_PINCH || pinchMode == MODE_DRIFT) {
            return true;
        }
        final RectF rect = getDisplayRect(null);

        if (rect.isEmpty()) {
            return false;
        } else {
            // A positive direction asks about content beyond the right edge, a negative one about
            // content beyond the left edge.
            return direction > 0 ? rect.right > getWidth() : rect.left < 0;
        }
    }

    @Override
    public final boolean canScrollVertically(int direction) {
        // Vertical counterpart: a positive direction checks the bottom edge, a negative one the
        // top.
        if (pinchMode == MODE_PINCH || pinchMode == MODE_DRIFT) {
            return true;
        }
        final RectF rect = getDisplayRect(null);

        if (rect.isEmpty()) {
            return false;
        } else {
            return direction > 0 ? rect.bottom > getHeight() : rect.top < 0;
        }
    }
}
