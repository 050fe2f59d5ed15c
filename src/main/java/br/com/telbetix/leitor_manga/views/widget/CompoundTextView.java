/*
 * A text view that scales its compound drawables down to fit optional maximum width and height
 * limits, keeping each drawable's aspect ratio. The limits come from StyleableIds.fontAttrs.
 * Scaling runs once in the constructor on drawables set from the layout, and again on every later
 * setCompoundDrawablesRelative call. Drawables are only ever shrunk, never enlarged.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.Arrays;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui4.StyleableIds;

public class CompoundTextView extends AppCompatTextView {

    /** Maximum drawable width */
    public final int maxWidth;

    /** Maximum drawable height */
    public final int maxHeight;

    public CompoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.fontAttrs, 0, 0);
        try{
            maxWidth = a.getDimensionPixelSize(1, -1);
            maxHeight = a.getDimensionPixelSize(0, -1);
        } finally {
            a.recycle();
        }
        // With no limits set, nothing is rescaled.
        if (maxWidth <= 0 && maxHeight <= 0)
            return;
        Drawable [] draws = getCompoundDrawablesRelative();
        for (Drawable draw : draws) {
            if (draw != null) {
                Rect rect = draw.getBounds();
                // The ratio is height over width. Width is capped first, then height. E.g. a
                // 100x50 drawable with maxWidth 40 becomes 40x20, and with maxHeight 15 it then
                // becomes 30x15.
                float ratio = (float)rect.height() / (float)rect.width();
                float nW = rect.width(), nH = rect.height();
                if (maxWidth > 0 && nW > maxWidth) {
                    nW = maxWidth;
                    nH = nW * ratio;
                }
                if (maxHeight > 0 && nH > maxHeight) {
                    nH = maxHeight;
                    nW = nH / ratio;
                }
                // Only right and bottom move, so the left and top edges of the bounds stay where
                // they were.
                rect.right = rect.left + Math.round(nW);
                rect.bottom = rect.top + Math.round(nH);
                draw.setBounds(rect);
            }
        }
        // This goes to super directly because the bounds are already scaled.
        super.setCompoundDrawablesRelative(draws[0], draws[1], draws[2], draws[3]);
    }

    /**
     * While the superclass constructor runs, both final limits still read 0, so any call made then
     * leaves the bounds unchanged. The constructor's own pass covers that case.
     */
    @Override
    public final void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        Drawable [] drawables = {start, top, end, bottom};
        for (Drawable draw : Arrays.asList(drawables)) {
            if (draw == null) continue;
            Rect rect = draw.getBounds();
            float ratio = (float)rect.height() / (float)rect.width();
            float nW = rect.width(), nH = rect.height();
            if (maxWidth > 0 && nW > maxWidth) {
                nW = maxWidth;
                nH = nW * ratio;
            }
            if (maxHeight > 0 && nH > maxHeight) {
                nH = maxHeight;
                nW = nH / ratio;
            }
            rect.right = rect.left + Math.round(nW);
            rect.bottom = rect.top + Math.round(nH);
            draw.setBounds(rect);
        }
        super.setCompoundDrawablesRelative(start, top, end, bottom);
    }
}
