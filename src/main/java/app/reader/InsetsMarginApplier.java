package app.reader;

import android.view.View;
import android.view.ViewGroup;

import graphics.InsetsValues;

import insets.InsetsImpl;
import insets.InsetsListener;
import insets.InsetsWrapper;

//aplica margins
public final class InsetsMarginApplier implements InsetsListener {
    public final InsetsPaddingApplier marginSpec;
    public final InterpolatorFactory paddingSpec;
    public final boolean consumeInsets;

    public InsetsMarginApplier(InsetsPaddingApplier marginSpec, InterpolatorFactory paddingSpec, boolean consumeInsets) {
        this.marginSpec = marginSpec;
        this.paddingSpec = paddingSpec;
        this.consumeInsets = consumeInsets;
    }

    @Override
    public final InsetsWrapper onApplyInsets(View view, InsetsWrapper rWindowInsetsCompat) {
        InsetsImpl windowInsets = rWindowInsetsCompat.impl;
        if (marginSpec != null) {
            InsetsValues insets = windowInsets.getInsets(647);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) marginSpec.view.getLayoutParams();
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
            InsetsValues insets = windowInsets.getInsets(647);
            boolean applyLeft = paddingSpec.applyLeft;
            int left = applyLeft ? paddingSpec.paddingLeft + insets.left : paddingSpec.paddingLeft;
            int top = applyTop ? paddingSpec.paddingTop + insets.top : paddingSpec.paddingTop;
            int right = applyRight ? paddingSpec.paddingRight + insets.right : paddingSpec.paddingRight;
            int bottom = applyBottom ? paddingSpec.paddingBottom + insets.bottom : paddingSpec.paddingBottom;
            paddingSpec.view.setPadding(left, top, right, bottom);
            ViewGroup.LayoutParams params = paddingSpec.view.getLayoutParams();
            if (paddingSpec.setHeight) {
                int height = paddingSpec.height;
                if (applyTop) {
                    height += insets.top;
                }
                if (applyBottom) {
                    height += insets.bottom;
                }
                params.height = height;
            }
            if (paddingSpec.setWidth) {
                int width = paddingSpec.width;
                if (applyLeft) {
                    width += insets.left;
                }
                if (applyRight) {
                    width += insets.right;
                }
                params.width = width;
            }
            paddingSpec.view.setLayoutParams(params);
        }

        if (consumeInsets) {
            return InsetsWrapper.CONSUMED;
        }
        return rWindowInsetsCompat;

    }


}
