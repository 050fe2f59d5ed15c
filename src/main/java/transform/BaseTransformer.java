/*
 * Common base for the page transformers. It keeps the ViewPager2 so subclasses can read its
 * orientation and layout direction when they position pages.
 */
package transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import androidx.viewpager2.widget.ViewPager2.PageTransformer;

public abstract class BaseTransformer implements PageTransformer {

    private final ViewPager2 pager;

    public BaseTransformer(ViewPager2 pager) {
        this.pager = pager;
    }

    public ViewPager2 getPager() {
        return pager;
    }

    @Override
    public abstract void transformPage(View view, float position);
}
