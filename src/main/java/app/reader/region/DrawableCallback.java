package app.reader.region;

/**
 * Told by a TiledDrawable once its coarsest whole-image tile has been decoded, so the drawable can
 * be put on screen.
 */
public interface DrawableCallback {
    void applyDrawable();
}
