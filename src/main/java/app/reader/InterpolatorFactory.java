package app.reader;

import android.view.View;

/**
 * Padding spec for ReaderUtils.applyInsets: which sides of the view take the window insets as extra
 * padding. applyInsets fills the view and its original padding and size the first time it runs, and
 * InsetsMarginApplier adds the insets on the chosen sides each time they arrive.
 */
public final class InterpolatorFactory {
    public final boolean applyLeft;
    public final boolean applyTop;
    public final boolean applyRight;
    public final boolean applyBottom;

    public View view;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    // Raw layout param values, so WRAP_CONTENT and MATCH_PARENT keep their negative constants.
    public int layoutWidth;
    public int layoutHeight;
    // When set, the insets of the padded sides are also added to the fixed width or height.
    public boolean adjustWidth;
    public boolean adjustHeight;

    public InterpolatorFactory(boolean applyLeft, boolean applyTop, boolean applyRight, boolean applyBottom) {
        this.applyLeft = applyLeft;
        this.applyTop = applyTop;
        this.applyRight = applyRight;
        this.applyBottom = applyBottom;
    }

    /**
     * Pads all four sides.
     */
    public static InterpolatorFactory create() {
        return new InterpolatorFactory(true, true, true, true);
    }
}
