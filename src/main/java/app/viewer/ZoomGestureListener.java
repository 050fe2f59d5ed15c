/*
 * Gesture callbacks for two kinds of view, chosen by mode. In mode 1 the view is an
 * InfiniteScrollView: a touch stops its fling, scrolling wraps the vertical position around the
 * full page strip, and the horizontal offset is bounded by the zoomed width. In mode 0 a confirmed
 * single tap becomes a click on a TileImageView. Every other mode and callback pair falls through
 * to SimpleOnGestureListener's defaults. The scroll view's position, offset, zoom and scroller are
 * read and written here directly, and each change ends with an invalidate or a posted task.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import br.com.telbetix.leitor_manga.views.webtoon.InfiniteScrollView;

import app.comic.content.ActivityHolder;
import app.reader.ui.ReaderFragment;
import app.webtoon.PageProvider;

public final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final int mode;
    public final View view;

    /**
     * The mode decides which cast each callback makes, so it must match the view's type: 1 for
     * InfiniteScrollView, 0 for TileImageView.
     */
    public ZoomGestureListener(View view, int i) {
        this.mode = i;
        this.view = view;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        switch (this.mode) {
            case 1:
                InfiniteScrollView infiniteScrollView = (InfiniteScrollView) this.view;
                // A new touch stops any fling still running, so the strip halts under the finger.
                if (!infiniteScrollView.scroller.isFinished()) {
                    infiniteScrollView.scroller.forceFinished(true);
                }
                return true;
            default:
                return super.onDown(motionEvent);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float velocityY) {
        int i;
        int maxX;
        switch (this.mode) {
            case 1:
                InfiniteScrollView infiniteScrollView = (InfiniteScrollView) this.view;
                float width = ((View) infiniteScrollView).getWidth();
                float zoom = infiniteScrollView.zoom;
                float zoomedWidth = width * zoom;
                // Below full zoom the page is narrower than the view, so the offset is reset and
                // the horizontal fling range is zero. At zoom 1.5 on a 1000-pixel view, the zoomed
                // width is 1500 and the range runs from -250 to 250.
                if (zoom < 1.0f) {
                    infiniteScrollView.offsetX = 0.0f;
                    i = 0;
                    maxX = 0;
                } else {
                    float halfExcess = (zoomedWidth - width) / 2.0f;
                    i = (int) (-halfExcess);
                    maxX = (int) halfExcess;
                }
                // The vertical velocity is negated because scrollPosition grows as the finger
                // moves up, the same direction onScroll adds distanceY. The vertical range is 0 to
                // Integer.MAX_VALUE, and both velocities are truncated to int.
                infiniteScrollView.scroller.fling((int) infiniteScrollView.offsetX, (int) infiniteScrollView.scrollPosition, (int) f, (int) (-velocityY), i, maxX, 0, Integer.MAX_VALUE);
                // Schedules invalidateTask for the next animation frame.
                infiniteScrollView.postOnAnimation(infiniteScrollView.invalidateTask);
                return true;
            default:
                return super.onFling(motionEvent, motionEvent2, f, velocityY);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float distanceY) {
        float overflowPos;
        float underflowPos;
        switch (this.mode) {
            case 1:
                InfiniteScrollView infiniteScrollView = (InfiniteScrollView) this.view;
                // GestureDetector gives distances as previous minus current position. Adding
                // distanceY and subtracting distanceX therefore make the content follow the
                // finger.
                infiniteScrollView.scrollPosition += distanceY;
                infiniteScrollView.offsetX -= f;
                PageProvider imageScrollAdapter = infiniteScrollView.imageProvider;
                boolean canWrap = imageScrollAdapter != null && ((ActivityHolder) imageScrollAdapter).getPageCount() > 0 && infiniteScrollView.imageWidth != 0 && infiniteScrollView.imageHeight != 0;
                // The guard keeps the wrap length positive. A zero image size or page count would
                // divide by zero or leave the loops below running forever.
                if (canWrap) {
                    // Wrap the scroll position around the total height of all pages
                    float scale = (float) infiniteScrollView.getWidth() / infiniteScrollView.imageWidth * infiniteScrollView.zoom;
                    // This is the total strip height. With a view width of 1080, a 720 by 1000
                    // image, zoom 1 and 10 pages, scale is 1.5 and the total is 15000. A position
                    // of -200 becomes 14800 and 15100 becomes 100. Loops are used so that jumps
                    // longer than one strip are also folded back.
                    float width = infiniteScrollView.imageHeight * scale * ((ActivityHolder) infiniteScrollView.imageProvider).getPageCount();
                    while (true) {
                        underflowPos = infiniteScrollView.scrollPosition;
                        if (!(underflowPos < 0.0f)) {
                            break;
                        }
                        infiniteScrollView.scrollPosition = underflowPos + width;
                    }
                    while (true) {
                        overflowPos = infiniteScrollView.scrollPosition;
                        if (!(overflowPos >= width)) {
                            break;
                        }
                        infiniteScrollView.scrollPosition = overflowPos - width;
                    }
                }
                PageProvider imageScrollAdapter2 = infiniteScrollView.imageProvider;
                if (imageScrollAdapter2 != null && ((ActivityHolder) imageScrollAdapter2).getPageCount() > 0) {
                    PageProvider imageScrollAdapter3 = infiniteScrollView.imageProvider;
                    int centerImageIndex = infiniteScrollView.getCenterImageIndex();
                    ActivityHolder activityHolder = (ActivityHolder) imageScrollAdapter3;
                    Bitmap bitmapData = null;
                    try {
                        // Decode failures are swallowed, and a null bitmap leaves the offset
                        // unclamped.
                        bitmapData = ((ReaderFragment) activityHolder.target).pageSource.decodePage(centerImageIndex, false);
                    } catch (Exception ignored) {
                    }
                    if (bitmapData != null) {
                        // Keep the horizontal offset within the bounds of the centred page
                        float width2 = (float) infiniteScrollView.getWidth() / bitmapData.getWidth() * infiniteScrollView.zoom;
                        // Bitmap width × width2 equals view width × zoom, so the limit is view
                        // width × (zoom − 1) / 2. That is 540 for 1080 pixels at zoom 2 and 0 at
                        // zoom 1 or less, the same bounds onFling uses.
                        float max = Math.max(0.0f, (bitmapData.getWidth() * width2 - infiniteScrollView.getWidth()) / 2.0f);
                        if (infiniteScrollView.offsetX > max) {
                            infiniteScrollView.offsetX = max;
                        }
                        float f7 = infiniteScrollView.offsetX;
                        float minOffset = -max;
                        if (f7 < minOffset) {
                            infiniteScrollView.offsetX = minOffset;
                        }
                    }
                }
                // Below full zoom the offset is forced to 0, even when no page could be decoded.
                if (infiniteScrollView.zoom < 1.0f) {
                    infiniteScrollView.offsetX = 0.0f;
                }
                infiniteScrollView.invalidate();
                return true;
            default:
                return super.onScroll(motionEvent, motionEvent2, f, distanceY);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                ((TileImageView) this.view).performClick();
                return true;
            default:
                return super.onSingleTapConfirmed(motionEvent);
        }
    }
}
