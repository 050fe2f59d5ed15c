/*
 * Target for BoundsProperty: the wrapper to resize, plus the view to refresh.
 */
package app.ui3;

import android.view.View;

public final class WrapperViewPair {
    public final DrawableWrapper wrapper;
    public final View view;

    public WrapperViewPair(DrawableWrapper wrapper, View view) {
        this.wrapper = wrapper;
        this.view = view;
    }
}
