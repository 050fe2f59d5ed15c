/*
 * Cross-fades pages in place of sliding them. Within one page of the center, a page is translated
 * against its pager offset so it holds still, and its alpha falls linearly with distance. Further
 * out, pages are hidden.
 */
package transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class FadeTransformer extends BaseTransformer {

    public FadeTransformer(ViewPager2 pager) {
        super(pager);
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // At one page or more from the center, the page is translated by position times its size,
        // with the sign flipped for right-to-left layout, and made fully transparent.
        if(position <= -1 || position >= 1) {
            if(getPager().getOrientation() == ViewPager2.ORIENTATION_VERTICAL) {
                page.setTranslationY(pageHeight * position);
            } else {
                if(getPager().getLayoutDirection() == ViewPager2.LAYOUT_DIRECTION_LTR) {
                    page.setTranslationX(pageWidth * position);
                } else {
                    page.setTranslationX(pageWidth * -position);
                }
            }
            page.setAlpha(0);
        } else if(position==0) {
            if(getPager().getOrientation() == ViewPager2.ORIENTATION_VERTICAL) {
                page.setTranslationY(pageHeight * position);
            } else {
                if(getPager().getLayoutDirection() == ViewPager2.LAYOUT_DIRECTION_LTR) {
                    page.setTranslationX(pageWidth * position);
                } else {
                    page.setTranslationX(pageWidth * -position);
                }
            }
            page.setAlpha(1);
        } else {
            // Between the edges, the translation is the negated offset: position 0.25 with width
            // 800 gives -200 in left-to-right layout and alpha 0.75.
            if(getPager().getOrientation() == ViewPager2.ORIENTATION_VERTICAL) {
                page.setTranslationY(-pageHeight * position);
            } else {
                if(getPager().getLayoutDirection() == ViewPager2.LAYOUT_DIRECTION_LTR) {
                    page.setTranslationX(-pageWidth * position);
                } else {
                    page.setTranslationX(pageWidth * position);
                }
            }
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
