/*
 * An ImageTarget for the reader's cover image. When layout completes or a bitmap is applied, it
 * runs the base handling, resumes the activity's postponed enter transition and, unless
 * usingTempCopy is set, creates the reader fragment. Both kind values take this same path, so the
 * transition is started from whichever callback fires.
 */
package app.reader2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;

import app.cover.ImageTarget;

public final class ImageLoadCallback extends ImageTarget {
    public final ModularReaderActivity readerActivity;
    public final int kind;

    public ImageLoadCallback(ModularReaderActivity readerActivity, ImageView img, int FlagIndex) {
        super(img, 2);
        this.kind = FlagIndex;
        this.readerActivity = readerActivity;
    }

    public void onLayoutComplete() {
        switch (this.kind) {
            case 0:
                // The base handling runs before the transition is started.
                super.onLayoutComplete();
                var ra = this.readerActivity;
                ra.startPostponedEnterTransition();
                // While usingTempCopy is set, this callback leaves fragment creation to other
                // code.
                if (!ra.usingTempCopy) {
                    ra.createReaderFragment();
                }
                break;
            default:
                super.onLayoutComplete();
                ra = this.readerActivity;
                ra.startPostponedEnterTransition();
                if (!ra.usingTempCopy) {
                    ra.createReaderFragment();
                }
        }

    }

    public void applyBitmap(Bitmap bitmap) {
        switch (this.kind) {
            case 0:
                super.applyBitmap(bitmap);
                var ra = this.readerActivity;
                ra.startPostponedEnterTransition();
                if (!ra.usingTempCopy) {
                    ra.createReaderFragment();
                }
                break;
            default:
                super.applyBitmap(bitmap);
                ra = this.readerActivity;
                ra.startPostponedEnterTransition();
                if (!ra.usingTempCopy) {
                    ra.createReaderFragment();
                }
        }
    }
}
