/*
 * Pairs a scale with a focus point, which ZoomAnimation hands to TileImageView.applyScale.
 */
package app.viewer;

import android.graphics.PointF;

public final class ScaleAnchor {
    public final PointF anchorFocus;
    public float scale;

    public ScaleAnchor(float scale, PointF anchorFocus) {
        this.scale = scale;
        this.anchorFocus = anchorFocus;
    }
}
