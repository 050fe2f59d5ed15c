package app.metadata.toc;

import app.reader.region.DrawableCallback;
import app.reader.region.TiledDrawable;

import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

/**
 * Puts a decoded TiledDrawable into the TOC item editor's page preview (kind 3) once its
 * whole-image tile is ready, and fits it to the view.
 */
public final class RegionDrawableCallback implements DrawableCallback {
    public final PinchImageView imageView;
    public final int kind;
    public final TiledDrawable drawable;

    public RegionDrawableCallback(PinchImageView imageView, int kind, TiledDrawable drawable) {
        this.imageView = imageView;
        this.kind = kind;
        this.drawable = drawable;
    }

    @Override
    public void applyDrawable() {
        this.imageView.setImageDrawable(this.drawable);
        this.imageView.updateFitMatrix();
    }
}
