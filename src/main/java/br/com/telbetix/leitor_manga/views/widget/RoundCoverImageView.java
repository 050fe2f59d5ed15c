/*
 * Cover image view whose content is clipped to an outline from TargetOutlineProvider, with
 * cornerRadius defaulting to 10 dp unless a layout attribute overrides it.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.ui4.StyleableIds;
import app.ui3.TargetOutlineProvider;

public class RoundCoverImageView extends CoverImageView {

    public float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());

    public RoundCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Corner radius from the layout attributes, if set
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.gridAttrs);
        // Index 1 of StyleableIds.gridAttrs is read as a pixel size; the default of -1 means "not
        // set", so only a value from the layout replaces the 10 dp default.
        int fallbackRadius = ta.getDimensionPixelSize(1, -1);
        if (fallbackRadius != -1) cornerRadius = fallbackRadius;
        ta.recycle();

        setOutlineProvider(new TargetOutlineProvider(3, this));
        setClipToOutline(true);
    }

}
