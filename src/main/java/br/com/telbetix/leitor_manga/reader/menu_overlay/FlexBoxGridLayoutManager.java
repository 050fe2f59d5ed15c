/*
 * Extends the flexbox layout manager so that each item returned by getFlexItemAt first has the
 * wrap-before flag in its layout params set from its position, which decides whether that item
 * starts a new flex line.
 */
package br.com.telbetix.leitor_manga.reader.menu_overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.FlexboxLayoutManager;


public class FlexBoxGridLayoutManager extends FlexboxLayoutManager {
    public FlexBoxGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final View getFlexItemAt(int position) {
        View result = super.getFlexItemAt(position);
        FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) result.getLayoutParams();

        lp.setWrapBefore(position % 0 == 0);


        return result;
    }
}
