/*
 * A frame around one WebtoonImageView that passes a vertical scroll delta into the image.
 * scrollImage clamps the image's scroll offset to its range, recentres the image at its minimum
 * scale on the new offset, and returns how far it actually moved, which WebtoonRecyclerView counts
 * as consumed.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import app.reader.ReaderUtils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.telbetix.kuro_reader_pro.open.R;

public class WebtoonFrameLayout extends FrameLayout {
    public WebtoonImageView imageView;

    /**
     * The child is found once by id and kept in the field after that.
     */
    private WebtoonImageView getImageView() {
        if(imageView==null)
            imageView = (WebtoonImageView) findViewById(R.id.img_layout);
        return imageView;
    }

    public WebtoonFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs,0);
    }

    public final int scrollImage(int delta_) {
        if(delta_==0) {
            return 0;
        }

        WebtoonImageView img = getImageView();
        // Scroll before the move, so the return value is the distance actually travelled.
        int scroll = img.getScroll();
        img = getImageView();
        int range = img.getScrollRange();
        // A range of 0 means the image is not taller than the view, or getScrollRange could not
        // compute it yet; nothing moves and 0 is returned.
        if(range!= 0) {
            // Clamps to [0, range]: scroll 100, range 500, delta 450 gives 500, and the method
            // returns 400.
            int clamped = img.scroll = ReaderUtils.clamp(img.scroll+delta_, 0, range);
            // keep the image at minimum scale, centred on the scrolled position
            PointF center = img.focusPoint;
            // Source coordinates: half the source width, and the view's centre line plus scroll
            // divided by the minimum scale; height 1000, scroll 500, scale 0.5 gives Y = 2000.
            center.set(img.getSWidth() / 2f, (img.getHeight() / 2f + clamped) / img.getMinScale());
            float minScale = img.getMinScale();
            img.animation = null;
            img.pendingScale = minScale;
            img.pendingCenter = center;
            img.requestedCenter = center;
            img.invalidate();
        }
        img = getImageView();

        return img.getScroll() - scroll;
    }

}
