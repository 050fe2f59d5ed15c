/*
 * Window-insets listener that can push the insets of type mask 647 into two views in one pass. It
 * adds them to the base margins of marginSpec's view. It then adds them to the padding of
 * paddingSpec's view and, optionally, to that view's layout size. Either spec may be null, and its
 * step is then skipped. Both steps read the same incoming insets. The return value is either those
 * insets untouched or the consumed constant, as consumeInsets decides.
 */
package app.reader;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

//aplica margins
public final class InsetsMarginApplier implements OnApplyWindowInsetsListener {
    /**
     * Base margins come from this applier's fields height, paddingLeft, paddingTop and
     * paddingRight, used as left, top, right and bottom. Its view must carry MarginLayoutParams or
     * the cast below throws.
     */
    public final InsetsPaddingApplier marginSpec;
    public final InterpolatorFactory paddingSpec;
    public final boolean consumeInsets;

    public InsetsMarginApplier(InsetsPaddingApplier marginSpec, InterpolatorFactory paddingSpec, boolean consumeInsets) {
        this.marginSpec = marginSpec;
        this.paddingSpec = paddingSpec;
        this.consumeInsets = consumeInsets;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat rWindowInsetsCompat) {
        WindowInsetsCompat windowInsets = rWindowInsetsCompat;
        if (marginSpec != null) {
            Insets insets = windowInsets.getInsets(647);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) marginSpec.view.getLayoutParams();
            // Each margin is base plus inset, so repeated dispatches do not stack: height 16 with
            // a left inset of 24 gives leftMargin 40 on every call.
            int left = marginSpec.height + insets.left;
            int top = marginSpec.paddingLeft + insets.top;
            int right = marginSpec.paddingTop + insets.right;
            int bottom = marginSpec.paddingRight + insets.bottom;
            layoutParams.leftMargin = left;
            layoutParams.rightMargin = right;
            layoutParams.topMargin = top;
            layoutParams.bottomMargin = bottom;
        }

        if (paddingSpec != null) {
            boolean applyBottom = paddingSpec.applyBottom;
            boolean applyRight = paddingSpec.applyRight;
            boolean applyTop = paddingSpec.applyTop;
            Insets insets = windowInsets.getInsets(647);
            boolean applyLeft = paddingSpec.applyLeft;
            // Only sides flagged applyX get the inset; any other side keeps its base padding
            // exactly.
            int left = applyLeft ? paddingSpec.paddingLeft + insets.left : paddingSpec.paddingLeft;
            int top = applyTop ? paddingSpec.paddingTop + insets.top : paddingSpec.paddingTop;
            int right = applyRight ? paddingSpec.paddingRight + insets.right : paddingSpec.paddingRight;
            int bottom = applyBottom ? paddingSpec.paddingBottom + insets.bottom : paddingSpec.paddingBottom;
            paddingSpec.view.setPadding(left, top, right, bottom);
            ViewGroup.LayoutParams params = paddingSpec.view.getLayoutParams();
            // Height grows by just the vertical insets that were added to padding, so the content
            // area keeps its size: layoutHeight 56 with an applied top inset of 24 becomes 80.
            if (paddingSpec.adjustHeight) {
                int height = paddingSpec.layoutHeight;
                if (applyTop) {
                    height += insets.top;
                }
                if (applyBottom) {
                    height += insets.bottom;
                }
                params.height = height;
            }
            if (paddingSpec.adjustWidth) {
                int width = paddingSpec.layoutWidth;
                if (applyLeft) {
                    width += insets.left;
                }
                if (applyRight) {
                    width += insets.right;
                }
                params.width = width;
            }
            // Reassigning the params makes the view lay out again with the new height or width.
            paddingSpec.view.setLayoutParams(params);
        }

        // When set, the consumed constant is returned in place of the incoming insets, so later
        // handlers in the dispatch get nothing left to apply.
        if (consumeInsets) {
            return WindowInsetsCompat.CONSUMED;
        }
        return rWindowInsetsCompat;

    }


}
