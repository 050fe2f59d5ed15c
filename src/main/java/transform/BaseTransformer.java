package transform;

import android.view.View;

import br.com.telbetix.leitor_manga.views.viewpager2.widget.ViewPager2;

import pager.PageTransformer;

public abstract class BaseTransformer implements PageTransformer {

    private final ViewPager2 pager;

    /**
     * Subclasses need a constructor taking only a ViewPager2, because TransformerType creates them
     * by reflection.
     */
    public BaseTransformer(ViewPager2 pager) {
        this.pager = pager;
    }

    public ViewPager2 getPager() {
        return pager;
    }

    @Override
    public abstract void transformPage(View view, float position);
}
