/*
 * Makes a page's image appear to stay in place while the pager moves the page itself. Within one
 * page of the center, the img_layout child is translated opposite to the page's offset along the
 * pager's axis.
 */
package transform;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import androidx.viewpager2.widget.ViewPager2;

public class CurtainTransformer extends BaseTransformer {

    public CurtainTransformer(ViewPager2 pager) {
        super(pager);
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // Pages more than one page away get full opacity, and their image translation is left
        // unchanged.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen.
            page.setAlpha(1);
        } else if (position <= 1) { // [-1,1]
            if(getPager().getOrientation() == ViewPager2.ORIENTATION_VERTICAL) {
                // The pager offsets a page by position times its size, so translating the image by
                // the negative of that cancels the motion: at 0.5 with height 1000 the image moves
                // by -500.
                page.findViewById(R.id.img_layout).setTranslationY(-position * pageHeight);
            } else {
                if(getPager().getLayoutDirection() == ViewPager2.LAYOUT_DIRECTION_LTR) {
                    page.findViewById(R.id.img_layout).setTranslationX(-position * pageWidth);
                } else {
                    // In right-to-left layout pages move the other way, so the sign flips.
                    page.findViewById(R.id.img_layout).setTranslationX(position * pageWidth);
                }
            }
        } else { // (1,+Infinity]
            // This page is way off-screen.
            page.setAlpha(1);
        }
    }
}
