/*
 * A tiled image view for one webtoon page that can scroll vertically inside itself. scroll holds
 * the offset within the image and getScrollRange works out, once the image is ready, how much of
 * the image at minimum scale extends past the view, caching the result. Measuring follows the
 * source aspect ratio along whichever side is not fixed, then bounds the height using the
 * suggested minimum and the enclosing RecyclerView's height.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import app.reader.ReaderUtils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.viewer.TileImageView;

public class WebtoonImageView extends TileImageView {
    public final PointF focusPoint = new PointF();
    /**
     * Offset in view pixels, kept within [0, getScrollRange()] by WebtoonFrameLayout.
     */
    public int scroll;
    /**
     * -1 until getScrollRange has computed the range.
     */
    public int scrollRange = -1;

    public WebtoonImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final int getScroll() {
        return scroll;
    }

    public final int getScrollRange() {
        // Computed only once the image is ready; until then the -1 comes back as 0.
        if (scrollRange == -1 && ready) {
            float sHeight = getSHeight();
            float scaledHeight = getMinScale() * sHeight;
            int height = (int) scaledHeight;
            // round the scaled height up
            if (scaledHeight != height)
                height++;
            scrollRange = Math.max(height - getHeight(), 0);
        }

        return Math.max(scrollRange,0);
    }

    @Override
    public int getSuggestedMinimumHeight() {
        int targetHeight = super.getSuggestedMinimumHeight();
        // Before the source size is known, the minimum height is raised to the nearest
        // RecyclerView ancestor's height, or left as is when there is no such ancestor.
        if(getSHeight()==0) {
            int parentHeight;
            for (ViewParent p = getParent(); ;) {
                if (p instanceof RecyclerView) {
                    parentHeight = ((RecyclerView)p).getHeight();
                    break;
                }
                if (p == null) {
                    parentHeight = 0;
                    break;
                }
                p = p.getParent();
            }

            if(targetHeight<parentHeight)
                targetHeight = parentHeight;
        }
        return targetHeight;
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Any side not fixed EXACTLY may follow the source aspect ratio.
        boolean resizeWidth = widthMode != MeasureSpec.EXACTLY;
        boolean resizeHeight = heightMode != MeasureSpec.EXACTLY;
        int width = parentWidth;
        int height = parentHeight;
        if (getSWidth() > 0 && getSHeight() > 0) {
            if (resizeWidth && resizeHeight) {
                width = getSWidth();
                height = getSHeight();
            } else if (resizeHeight) {
                // Width fixed, height free: a 720x2000 source in a 1080-wide slot measures 3000
                // tall.
                height = (int)((double)getSHeight() / (double)getSWidth() * (double)width);
            } else if (resizeWidth) {
                width = (int)((double)getSWidth() / (double)getSHeight() * (double)height);
            }
        }

        int width_ = Math.max(width, getSuggestedMinimumWidth());
        int height_ = height;
        int minHeight = getSuggestedMinimumHeight();

        int recyclerViewHeight = 0;
        for (ViewParent parent = getParent(); ;) {
            if (parent instanceof RecyclerView) {
                recyclerViewHeight = ((RecyclerView) parent).getHeight();
                break;
            }
            if (parent == null) {
                break;
            }
            parent = parent.getParent();
        }

        // The bounds are the suggested minimum height and the RecyclerView's current height; with
        // no RecyclerView ancestor the upper bound is 0.
        height_ = ReaderUtils.clamp(height_,minHeight,recyclerViewHeight);
        setMeasuredDimension(width_, height_);
    }
}
