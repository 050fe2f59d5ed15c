/*
 * Sizes the children of a flexbox into equal columns. After each layout whose width is positive
 * and differs from the stored one, recalculateColumns splits the width inside the padding into
 * columns, writes the share into every child's params and requests another layout. onViewAdded
 * gives children added later the same share, computed from the stored width.
 */
package br.com.telbetix.leitor_manga.reader.menu_overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexboxLayout;


public class ComicMenuFlexboxLayout extends FlexboxLayout {

    /**
     * Stays -1 until the first layout with a positive width, and onViewAdded leaves children
     * untouched until then.
     */
    public int lastLayoutWidth = -1;

    public final float density;

    public ComicMenuFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int newWidth = r - l;
        // The equality check stops a loop: the requestLayout in recalculateColumns brings another
        // onLayout with the same width, which then does nothing.
        if (newWidth > 0 && newWidth != lastLayoutWidth) {
            lastLayoutWidth = newWidth;
            recalculateColumns();
        }
    }

    @Override
    public final void onViewAdded(View child) {
        super.onViewAdded(child);
        // Children added after the first layout get the same width a recalculation would give
        // them, because recalculateColumns reruns only when the width changes.
        if (lastLayoutWidth != -1) {
            int availableWidth = lastLayoutWidth - getPaddingLeft() - getPaddingRight();
            int numColumns = (int) Math.ceil((double) availableWidth / (int) (220 * density));
            ViewGroup.MarginLayoutParams lp = (FlexboxLayout.LayoutParams) child.getLayoutParams();
            lp.width = (int) ((float) availableWidth / numColumns - 0.5f);
            child.setLayoutParams(lp);
        }
    }

    // Splits the width into the fewest columns that are no wider than 220dp
    private void recalculateColumns() {
        int width = lastLayoutWidth;

            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int availableWidth = width - paddingLeft - paddingRight;

            int itemWidthPx = (int) (220 * density);
            int numColumns = (int) Math.ceil((double) availableWidth / itemWidthPx);


            float availablePerChild = (float) availableWidth / numColumns;

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                ViewGroup.MarginLayoutParams lp = (FlexboxLayout.LayoutParams) child.getLayoutParams();
                // Half a pixel comes off before truncating: at density 2 with 1000px inside the
                // padding, ceil(1000/440) = 3 columns and 333.33 becomes 332, so the three items
                // take 996px.
                lp.width = (int) (availablePerChild - 0.5f);
                child.setLayoutParams(lp);
            }


        requestLayout();
    }


}
