package transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Only translationX is shifted, whatever the pager's orientation.
 */
public class ZoomOutTransformer extends BaseTransformer {

    private final float MIN_SCALE = 0.85f;
    private final float MIN_ALPHA = 0.5f;

    public ZoomOutTransformer(ViewPager2 pager) {
        super(pager);
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // Pages beyond one step are only hidden. Their scale and translation keep their last
        // values.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Scale reaches MIN_SCALE at |position| 0.15 and stays there. Position 0.1 with width
            // 1000 and height 2000 gives scale 0.9, margins 50 and 100, translationX 0 and alpha
            // about 0.67.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }
}
