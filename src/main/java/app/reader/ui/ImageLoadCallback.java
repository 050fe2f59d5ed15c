/*
 * Puts a finished tiled drawable into a page holder's image view once the drawable calls
 * applyDrawable(). Kind 0 only swaps the image, and any other kind also recomputes the view's fit
 * matrix. TaskRunner uses kind 0 for ReaderFragment pages and kind 1 for NewReaderFragment pages.
 */
package app.reader.ui;

import app.reader.region.DrawableCallback;
import app.reader.region.TiledDrawable;
import app.ui.holder.ReaderPageViewHolder;

public final class ImageLoadCallback implements DrawableCallback {
    public final TiledDrawable drawable;
    public final ReaderPageViewHolder viewHolder;

    public final int kind;

    public ImageLoadCallback(ReaderPageViewHolder viewHolder, TiledDrawable drawable, int kind) {
        this.kind = kind;
        this.viewHolder = viewHolder;
        this.drawable = drawable;
    }

    @Override
    public final void applyDrawable() {
        switch (kind) {
            case 0: {
                viewHolder.imageView.setImageDrawable(drawable);
                break;
            }
            default: {
                viewHolder.imageView.setImageDrawable(drawable);
                viewHolder.imageView.updateFitMatrix();
                break;
            }
        }
    }
}
