/*
 * Page transformer used for NONE. It cancels a page's pager offset while the page is less than
 * half a page from the center, so the page holds still. From half a page outward, it translates
 * the page by position times its size. Alpha is set only at position 0.
 */
package transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class SlideTransformer extends BaseTransformer {

    public SlideTransformer(ViewPager2 pager) {
        super(pager);
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // At ±0.5 and beyond, the translation is position times size, with the sign flipped for
        // right-to-left layout: 0.5 with width 800 gives 400 in left-to-right layout.
        if(position <= -0.5f || position >= 0.5f) {
            if(getPager().getOrientation() == ViewPager2.ORIENTATION_VERTICAL) {
                page.setTranslationY(pageHeight * position);
            } else {
                if(getPager().getLayoutDirection() == ViewPager2.LAYOUT_DIRECTION_LTR) {
                    page.setTranslationX(pageWidth * position);
                } else {
                    page.setTranslationX(pageWidth * -position);
                }
            }
        } else if(position==0) {
            // At exactly 0 the translation resets to zero and alpha to 1, which restores a page
            // that another transformer may have faded.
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
            // For nonzero positions strictly between -0.5 and 0.5, the translation is the negated
            // offset: 0.25 with width 800 gives -200 in left-to-right layout and 200 in
            // right-to-left.
            if(getPager().getOrientation() == ViewPager2.ORIENTATION_VERTICAL) {
                page.setTranslationY(-pageHeight * position);
            } else {
                if(getPager().getLayoutDirection() == ViewPager2.LAYOUT_DIRECTION_LTR) {
                    page.setTranslationX(-pageWidth * position);
                } else {
                    page.setTranslationX(pageWidth * position);
                }
            }
        }
    }
}
