/*
 * Handles pinch zoom on an InfiniteScrollView. Each scale event multiplies the zoom and clamps it
 * to the range 0.4 to 8, then rewrites scrollPosition and offsetX so that the content point under
 * the gesture focus stays under the fingers. offsetX is kept within the zoomed content's overhang
 * and reset to 0 below zoom 1, and then the view is redrawn.
 */
package app.webtoon;

import android.view.ScaleGestureDetector;

import br.com.telbetix.leitor_manga.views.webtoon.InfiniteScrollView;

/**
 * Zoom handler on scalable views. Allows zooming on the target view
 * based on the scale gesture data from Android
 */
public final class WebtoonScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final InfiniteScrollView scrollView;

    public WebtoonScaleListener(InfiniteScrollView scrollView){
        this.scrollView = scrollView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float oldZoom = scrollView.zoom;
        scrollView.zoom *= detector.getScaleFactor();
        scrollView.zoom = Math.max(0.4f, Math.min(8.0f, scrollView.zoom));

        final float pivotY = detector.getFocusY();
        float viewHeight = scrollView.getHeight() * oldZoom;
        final float newHeight = scrollView.getHeight() * scrollView.zoom;
        final float pivotPosY = scrollView.scrollPosition + pivotY;
        final float pivotPosFracY = pivotPosY / viewHeight;
        final float nextPivotPosY = pivotPosFracY * newHeight;
        // For example, with a height of 1000, zoom going from 1 to 2, scrollPosition 500 and
        // focusY 200, point 700 sits at fraction 0.7, maps to 1400, and scrollPosition becomes
        // 1200.
        scrollView.scrollPosition = nextPivotPosY - pivotY;

        final float pivotX = detector.getFocusX();
        final float oldWidth = scrollView.getWidth() * oldZoom;
        final float newWidth = scrollView.getWidth() * scrollView.zoom;
        // Content is centered horizontally and shifted by offsetX, so this is the focus position
        // measured from the content's left edge.
        final float pivotPosX = (pivotX - ((scrollView.getWidth() - oldWidth) / 2 + scrollView.offsetX));
        final float pivotPosFracX = pivotPosX / oldWidth;
        final float nextPivotPosX = pivotPosFracX * newWidth;
        scrollView.offsetX = pivotX - (scrollView.getWidth() - newWidth) / 2 - nextPivotPosX;

        /* right fit X */
        final float maxOffset = Math.max(0, (newWidth - scrollView.getWidth()) / 2);
        // For example, a width of 1000 at zoom 2 gives newWidth 2000 and a maxOffset of 500, while
        // at or below zoom 1 maxOffset is 0.
        if (scrollView.offsetX > maxOffset) {
            scrollView.offsetX = maxOffset;
        }
        if (scrollView.offsetX < -maxOffset) {
            scrollView.offsetX = -maxOffset;
        }

        /* reset X when the current zoom level is below a certain amount */
        if (scrollView.zoom < 1f) {
            scrollView.offsetX = 0f;
        }

        scrollView.invalidate();
        // Returning true makes the detector measure the next scale factor from this event, so the
        // factors are multiplied in step by step.
        return true;
    }
}
