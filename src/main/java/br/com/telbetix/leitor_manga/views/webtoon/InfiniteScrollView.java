/*
 * A View that draws manga pages as one vertical strip that wraps back to the first page after the
 * last. onDraw starts at startIndex shifted up by scrollPosition, takes each bitmap from the cache
 * or decodes it through the provider's ReaderFragment, scales it to the view width times zoom, and
 * stacks pages down until the screen is filled. Each drawn page's native size goes into sizes,
 * which getVisibleIndexes walks to find the pages overlapping the viewport. Touches feed a scale
 * detector and a gesture detector whose listeners are given this view; resetToIndex recycles every
 * cached bitmap and restarts the strip at a chosen page.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.Nullable;

import app.reader.ui.ReaderFragment;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import app.reader.util.TaggedDispatcher;

import app.comic.content.ActivityHolder;

import app.viewer.ZoomGestureListener;

import app.webtoon.WebtoonScaleListener;

import app.webtoon.PageProvider;

import app.cache.Store;

public class InfiniteScrollView extends View {
    public PageProvider imageProvider;
    public float scrollPosition = 0f;
    public float offsetX = 0;
    public final GestureDetector gestureDetector;
    public float zoom = 1.0f;
    public final OverScroller scroller;
    {
        // Instance initializers run after the View super-constructor, so getContext() already
        // returns the constructor's context.
        scroller = new OverScroller(getContext());
    }

    public final ScaleGestureDetector scaleDetector;
    public final HashMap<Integer, Size> pendingSizes = new HashMap<>();
    public final TaggedDispatcher bitmapCache = new TaggedDispatcher(8);
    /**
     * Native bitmap size per page index, filled during onDraw and read by getVisibleIndexes;
     * resetToIndex clears it.
     */
    public final HashMap<Integer, Size> sizes = new HashMap<>();

    /**
     * Page whose top sits at scrollPosition 0.
     */
    public int startIndex = 0;

    public int getCenterImageIndex() {
        if(imageProvider==null)
            return -1;

        if(((ActivityHolder) imageProvider).getPageCount()==0)
            return -1;

        // Assumes every page is exactly one view-height times zoom tall: height 1000, zoom 1,
        // scroll 2600 gives (500 + 2600) / 1000 = 3 after truncation, then mod the page count.
        return (int) ((
                (this).getHeight()/2f+(scrollPosition)
        )/((this).getHeight()*zoom)) % ((ActivityHolder) imageProvider).getPageCount();
    }


    public static final PaintFlagsDrawFilter df;
    static {
        new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
        // Clears no flags and sets bitmap filtering, so scaled pages are filtered even though
        // drawBitmap gets a null Paint.
        df = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    public float getZoom() {
        return zoom;
    }

    public float getScrollPosition() {
        return scrollPosition;
    }

    public int imageWidth = -1;
    public int imageHeight = -1;

    public InfiniteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);

        this.gestureDetector = new GestureDetector(context, new ZoomGestureListener(this,1));
        this.scaleDetector = new ScaleGestureDetector(context, new WebtoonScaleListener(this));
        setClickable(true);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The scale detector is called first and the gesture detector is called regardless,
        // because it sits on the left of the ||.
        boolean b = scaleDetector.onTouchEvent(event);
        b = gestureDetector.onTouchEvent(event) || b;

        if (!b && event.getAction() == MotionEvent.ACTION_UP) {
            invalidate();
        }
        // Always consumes the event so the rest of the gesture keeps arriving.
        return true;
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(imageProvider==null)
            return;

        if(((ActivityHolder) imageProvider).getPageCount()==0)
            return;

        canvas.setDrawFilter(df);

        int width = (this).getWidth();
        int height = (this).getHeight();
        int count = ((ActivityHolder) imageProvider).getPageCount();

        float myZoom = zoom;
        // Guards against a zero zoom in the public field, which would give pages no height;
        // setZoom itself never goes below 0.4.
        if(myZoom == 0)
            myZoom = 1;

        Matrix activeMatrix = new Matrix();

        int idx = startIndex;
        // Pages are laid out from startIndex downward, so the scroll offset shifts the whole stack
        // up.
        float y = -scrollPosition;
        int t=0;
        // Stops once the next top passes the bottom edge, or after count + 2 pages; the count cap
        // ends the loop when pages fail to load (y then never grows) or when few pages wrap round.
        while (y<height&&t<count+2) {
            Optional<Bitmap> cached = Optional.ofNullable(((Store) bitmapCache.target).get(idx));
            Bitmap bm;
            if (cached.isPresent()) {
                bm = cached.get();
            } else {
                ActivityHolder provider = (ActivityHolder) imageProvider;
                bm = null;
                try {
                    // A cache miss decodes the page synchronously inside the draw.
                    bm = ((ReaderFragment) provider.target).pageSource.decodePage(idx, false);
                } catch (Exception e) {
                    // the page is skipped when it can't be loaded
                }
                Log.d("TAG", "onDraw idx: " + idx);
                if (bm != null) {
                    ((Store) bitmapCache.target).put(idx, bm);
                }
            }
            if(bm!=null) {
                sizes.put(idx,new Size(bm.getWidth(), bm.getHeight()));

                float sWidth = bm.getWidth();
                // Fits the page to the view width, then applies zoom: a 720-wide page in a
                // 1080-wide view at zoom 1 scales by 1.5, so 720x2000 draws as 1080x3000.
                float scale = (width / sWidth) * myZoom;

                float imageWidth = bm.getWidth() * scale;
                float imageHeight = bm.getHeight() * scale;

                // Centres the scaled page horizontally before the pan: at zoom 2 that page is 2160
                // wide, so it starts at -540 plus offsetX.
                float off = (width - imageWidth) / 2f;
                off = off + offsetX;


                activeMatrix.reset();

                activeMatrix.postScale(scale, scale);
                activeMatrix.postTranslate(off, y);

                canvas.drawBitmap(bm, activeMatrix, null);

                // Only a drawn page advances y; a page that failed to load takes up no space.
                y = y + imageHeight;

            }

            // Wraps to page 0 after the last page.
            idx = (++ idx) % count;
            t++;
        }
        getVisibleIndexes();
    }
    public ArrayList<Integer> getVisibleIndexes() {
        ArrayList<Integer> indexes = new ArrayList<>();
        // Viewport in strip coordinates, measured from the top of startIndex.
        float top = scrollPosition;
        float bottom = scrollPosition+getHeight();
        if(scrollPosition<0) {
            int idx = startIndex;
            int bottom_ = getHeight();
            while (sizes.get(idx)!=null) {
                idx--;
            }
            }
        else {
            int idx = startIndex;
            float off = 0;
            while (true) {
                Size s = sizes.get(idx);
                if (s == null) {
                    break;
                }
                // Same height rule as onDraw: native height times width over native width, times
                // zoom.
                float h = s.getHeight() * (getWidth() / (float) s.getWidth()) * zoom;
                float nOff = off + h;
                // Completed visible
                if (off >= top && nOff <= bottom) {
                    indexes.add(idx);
                }

                // Partial
                else if (nOff >= top && off <= bottom) {
                    indexes.add(idx);
                } else if(off > bottom)
                    break;

                off += h;
                idx += 1;
            }
        }

        StringBuilder t = new StringBuilder();
        for (Integer i:indexes) {t.append(i).append(",");}
        Log.d("TAG", "getVisibleIndexes: "+t.toString());

        return indexes;
    }
    public final Runnable invalidateTask = () -> invalidate();


    public void setImageProvider(PageProvider imageProvider_) {
        this.imageProvider = imageProvider_;
        pendingSizes.clear();

        // The first page is decoded for its size only while both dimensions are still -1; if it
        // fails they stay -1 and the next call tries again.
        if(imageHeight==-1&&imageWidth==-1) {
            ActivityHolder provider = (ActivityHolder) imageProvider;
            Object owner = provider.target;
            Bitmap bm = null;
            try {
                bm = ((ReaderFragment) owner).pageSource.decodePage(0, false);
            } catch (Exception e) {
                // the size stays unknown when the first page can't be loaded
            }
            if (bm != null) {
                this.imageWidth = bm.getWidth();
                this.imageHeight = bm.getHeight();
            }
        }
        invalidate();
    }

    public void setScrollPosition(float scrollPosition_) {
        this.scrollPosition = scrollPosition_;
        invalidate();
    }

    public void setZoom(float zoom_) {
        // Keeps zoom within 0.4 to 8: 10 becomes 8 and 0.1 becomes 0.4.
        this.zoom = Math.max(0.4f, Math.min(8, zoom_));
        invalidate();
    }

    public final void resetToIndex(int target) {
        if(imageProvider==null)
            return;

        if(((ActivityHolder) imageProvider).getPageCount()==0)
            return;

        startIndex = target;
        // The target page is put at the very top of the view.
        scrollPosition = 0;


        // Recorded sizes are dropped, so getVisibleIndexes finds nothing until the next draw
        // records them again.
        sizes.clear();
        AbstractMap cache = (Store) bitmapCache.target;
        // Each cached bitmap not already recycled is recycled before the map is cleared, freeing
        // its pixel memory at once rather than waiting for collection.
        for (Map.Entry b : (Set<Map.Entry>) cache.entrySet()
        ) {
            Bitmap bm = (Bitmap) b.getValue();
            if(bm==null)
                continue;
            if(bm.isRecycled())
                continue;
            bm.recycle();
        }

        cache.clear();

        invalidate();

        invalidate();
    }
}
