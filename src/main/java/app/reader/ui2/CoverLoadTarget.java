/*
 * Image target that, after a cover bitmap is applied to its view, tells the host fragment to start
 * its postponed enter transition, so the transition waits until the cover image is in place.
 */
package app.reader.ui2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.cover.ImageTarget;

public final class CoverLoadTarget extends ImageTarget {
    public final int variant;
    public final LibraryFlexFragment host;

    public CoverLoadTarget(LibraryFlexFragment host, ImageView imageView, int variant) {
        super(imageView, 2);
        this.variant = variant;
        this.host = host;
    }

    @Override
    public final void applyBitmap(Bitmap bitmap) {
        // Every variant does the same thing: the parent applies the bitmap first, then the
        // transition is released, so the view already holds the image when the animation starts.
        switch (this.variant) {
            case 0:
                super.applyBitmap(bitmap);
                this.host.startPostponedEnterTransition();
                return;
            default:
                super.applyBitmap(bitmap);
                this.host.startPostponedEnterTransition();
                return;
        }
    }
}
