package app.ui;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * Settings of one ScrimView: the view it blurs, the blur radius, the drawable drawn behind that
 * view (its window background) and the tint laid over the blur.
 */
public final class ScrimBuilder {
    public final ScrimView view;
    public final ViewGroup target;
    public float radius = 1.0f;
    public Drawable frameBackground;
    public int overlayColor;

    public ScrimBuilder(ScrimView view, ViewGroup target) {
        this.view = view;
        this.target = target;
    }

    public final ScrimBuilder setOverlayColor(int color) {
        this.overlayColor = color;
        view.invalidate();
        return this;
    }
}
