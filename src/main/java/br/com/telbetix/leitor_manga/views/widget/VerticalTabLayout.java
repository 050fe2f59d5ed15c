package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.dialogs.ActionClickListener;
import app.reader.ResultCallback;

/**
 * The main screen's tab bar: a column of AdvancedActionButton tabs of which one is checked. A tap
 * checks that tab (ActionClickListener's tab branch); with syncWithPager the linked ViewPager
 * follows, and tabListener hears of the selection. selectedIndex counts every child.
 */
public class VerticalTabLayout extends LinearLayout {
    /** ActionClickListener kind of the tab tap (its default branch). */
    public static final int TAB_CLICK = 17;

    public boolean syncWithPager = false;
    public ViewPager viewPager;
    public int selectedIndex = 0;
    public ResultCallback tabListener;

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdvancedActionButton) {
                child.setOnClickListener(new ActionClickListener(this, TAB_CLICK, child));
            }
        }
        setSelectedIndex(selectedIndex);
    }

    public void setOnSelectionChangeListener(ResultCallback listener) {
        this.tabListener = listener;
    }

    /**
     * Checks the tab at index (as the pager reports its page) and unchecks the others, without
     * moving the pager or calling the listener.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdvancedActionButton) {
                ((AdvancedActionButton) child).setChecked(i == index);
            }
        }
    }
}
