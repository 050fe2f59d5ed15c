package br.com.telbetix.leitor_manga.reader.menu_overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.FlexboxLayoutManager;

import e7.h_2;

/**
 * Flexbox layout manager that edits the layout params of each view it returns for a position.
 */
public class FlexBoxGridLayoutManager extends FlexboxLayoutManager {
    public FlexBoxGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final View a(int position) {
        View result = super.a(position);
        h_2 lp = (h_2) result.getLayoutParams();

        lp.H = position % 0 == 0;


        return result;
    }
}
