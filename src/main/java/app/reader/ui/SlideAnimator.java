/*
 * Posted Runnable that slides a LinearLayout right over 300 ms, setting translationX to its width
 * plus end padding plus Utils.dpToPixels(20). Both type branches do the same. translationX is set,
 * not added to, so running it twice moves the layout no further. Example: width 300 and padding 16
 * give 316 plus the converted 20 dp.
 */
package app.reader.ui;

import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import br.com.telbetix.leitor_manga.utils.Utils;

public final class SlideAnimator implements Runnable {
    public final int type;
    public final LinearLayout layout;

    public SlideAnimator(LinearLayout layout, int i) {
        this.type = i;
        this.layout = layout;
    }

   public final void run() {
        switch (this.type) {
            case 0:
                LinearLayout layout = this.layout;
                ViewPropertyAnimator animate = layout.animate().setDuration(300L);
                animate.translationX(layout.getWidth() + layout.getPaddingEnd() + Utils.dpToPixels(20)).start();
                return;
            default:
            	layout = this.layout;
                ViewPropertyAnimator animate2 = layout.animate().setDuration(300L);
                animate2.translationX(layout.getWidth() + layout.getPaddingEnd() + Utils.dpToPixels(20)).start();
                return;
        }
    }
}
