/*
 * Turns touch gestures on a WebtoonScalableView into changes of its transform matrix and into
 * tap-zone events. Scroll pans the matrix only while zoomed in. Fling starts the view's
 * OverScroller, and this object, as a Runnable, is then reposted each animation frame to apply the
 * scroller's positions. Double tap animates the zoom through ZoomAnimatorListener. Single taps and
 * long presses are mapped to one of nine TapZone cells and passed to the view's
 * displayZoneTouchListener. All state these methods use, including the matrix, scroller, zoom
 * bounds and listener, lives on the view.
 */
package app.webtoon;

import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import app.reader.action.TapZone;
import display.DisplayController;

import br.com.telbetix.leitor_manga.views.webtoon.WebtoonScalableView;

/**
 * View gesture listener: handles scroll, fling, double tap, single tap and
 * long press gestures over the scalable view.
 */
public final class WebtoonGestureListener extends GestureDetector.SimpleOnGestureListener implements Runnable {

    public final WebtoonScalableView view;

    public WebtoonGestureListener(WebtoonScalableView view) {
        this.view = view;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // At scale 1 or below nothing is panned, and returning false leaves the event unconsumed.
        if (WebtoonScalableView.getScale(view) <= 1) {
            return false;
        }

        // The distances are the finger's movement reversed, so negating them makes the content
        // follow the finger.
        view.matrix.postTranslate(-distanceX, -distanceY);
        view.updateTransform();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        OverScroller scroller = view.scroller;
        // The fling starts from the current translation and is bounded by zoomBounds, so the
        // scroller produces no position outside those bounds.
        scroller.fling((int) WebtoonScalableView.getTransX(view), (int) WebtoonScalableView.getTransY(view),
                (int) velocityX, (int) velocityY,
                (int) view.zoomBounds.left, (int) view.zoomBounds.right,
                (int) view.zoomBounds.top, (int) view.zoomBounds.bottom
        );
        // run applies the first scroller step on the next frame and keeps reposting itself from
        // there.
        view.postOnAnimation(this);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Only an exact scale of 1 zooms in to 3.2; any other scale, for example 2.0 after a
        // pinch, animates back to 1.
        float endValue = WebtoonScalableView.getScale(view) == 1 ? 3.2f : 1; // Right here you can set your double tap target zoom level

        ValueAnimator animator = ValueAnimator.ofFloat(WebtoonScalableView.getScale(view), endValue);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        // On each animation frame the listener zooms to the animated value around the tapped
        // point.
        animator.addUpdateListener(new ZoomAnimatorListener(this, animator, e));
        animator.start();

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // A tap made while a fling is still running is handed to the superclass without firing a
        // zone.
        if (view.displayZoneTouchListener == null || !view.scroller.isFinished()) return super.onSingleTapConfirmed(event);

        // Column and row borders use strict comparisons, so a point exactly on a border falls into
        // the center cell; with a width of 900, x = 300 and x = 600 both land in the center
        // column.
        float x = event.getX();
        float y = event.getY();

        //the view is split into a 3x3 grid of tap zones; while zoomed in,
        //taps on the left and right thirds scroll the view instead

        if(x < ((float) view.getWidth() / 3)){
            if(WebtoonScalableView.getScale(view) > 1){
                // While zoomed, the left third scrolls in direction 1 and the right third in
                // direction 2 instead of firing a zone, but the center column fires its zone at
                // any zoom.
                view.scrollDirection(1);
            }else if(y < ((float) view.getHeight() / 3))
                view.displayZoneTouchListener.onZoneTap(TapZone.TOP_LEFT);
            else if(y > ((float) view.getHeight() / 3)*2)
                view.displayZoneTouchListener.onZoneTap(TapZone.BOTTOM_LEFT);
            else
                view.displayZoneTouchListener.onZoneTap(TapZone.CENTER_LEFT);
        }else if(x > ((float) view.getWidth() / 3)*2){
            if(WebtoonScalableView.getScale(view) > 1){
                view.scrollDirection(2);
            }else if(y < ((float) view.getHeight() / 3))
                view.displayZoneTouchListener.onZoneTap(TapZone.TOP_RIGHT);
            else if(y > ((float) view.getHeight() / 3)*2)
                view.displayZoneTouchListener.onZoneTap(TapZone.BOTTOM_RIGHT);
            else
                view.displayZoneTouchListener.onZoneTap(TapZone.CENTER_RIGHT);
        }else {
            if(y < ((float) view.getHeight() / 3))
                view.displayZoneTouchListener.onZoneTap(TapZone.TOP_CENTER);
            else if(y > ((float) view.getHeight() / 3)*2)
                view.displayZoneTouchListener.onZoneTap(TapZone.BOTTOM_CENTER);
            else
                view.displayZoneTouchListener.onZoneTap(TapZone.CENTER_CENTER);
        }

        return super.onSingleTapConfirmed(event);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Long press uses the same 3x3 grid but checks neither zoom nor fling state, so it reports
        // a zone whenever a listener is set.
        if (view.displayZoneTouchListener == null) {
            super.onLongPress(event);
            return;
        }
        float x = event.getX();
        float y = event.getY();

        if(x < ((float) view.getWidth() / 3)){
            if(y < ((float) view.getHeight() / 3))
                view.displayZoneTouchListener.onZoneLongPress(TapZone.TOP_LEFT);
            else if(y > ((float) view.getHeight() / 3)*2)
                view.displayZoneTouchListener.onZoneLongPress(TapZone.BOTTOM_LEFT);
            else
                view.displayZoneTouchListener.onZoneLongPress(TapZone.CENTER_LEFT);
        }else if(x > ((float) view.getWidth() / 3)*2){
            if(y < ((float) view.getHeight() / 3))
                view.displayZoneTouchListener.onZoneLongPress(TapZone.TOP_RIGHT);
            else if(y > ((float) view.getHeight() / 3)*2)
                view.displayZoneTouchListener.onZoneLongPress(TapZone.BOTTOM_RIGHT);
            else
                view.displayZoneTouchListener.onZoneLongPress(TapZone.CENTER_RIGHT);
        }else {
            if(y < ((float) view.getHeight() / 3))
                view.displayZoneTouchListener.onZoneLongPress(TapZone.TOP_CENTER);
            else if(y > ((float) view.getHeight() / 3)*2)
                view.displayZoneTouchListener.onZoneLongPress(TapZone.BOTTOM_CENTER);
            else
                view.displayZoneTouchListener.onZoneLongPress(TapZone.CENTER_CENTER);
        }

        super.onLongPress(event);
    }

    @Override
    public void run() {
        OverScroller scroller = view.scroller;
        // computeScrollOffset returns false once the fling has ended, which stops the reposting
        // loop.
        if (scroller.computeScrollOffset()) {
            // Translating by the difference between the scroller position and the current
            // translation places the matrix exactly on the scroller's position on each frame.
            view.matrix.postTranslate(scroller.getCurrX() - WebtoonScalableView.getTransX(view), scroller.getCurrY() - WebtoonScalableView.getTransY(view));
            view.updateTransform();
            view.postOnAnimation(this);
        }
    }
}
