package app.reader;

import android.view.View;

import graphics.InsetsValues;

import insets.InsetsListener;
import insets.InsetsWrapper;

//aplica paddings
public final class InsetsPaddingApplier implements InsetsListener {
    public int height, paddingLeft, paddingTop, paddingRight;
    public View view;

    @Override
    public InsetsWrapper onApplyInsets(View v, InsetsWrapper insets) {
        View targetView = view;
        InsetsValues values = insets.impl.getInsets(519);

        if (height >= 0) {
            targetView.getLayoutParams().height = height + values.top;
            targetView.setLayoutParams(targetView.getLayoutParams());
        }

        targetView.setPadding(
                paddingLeft + values.left,
                paddingTop + values.top,
                paddingRight + values.right,
                targetView.getPaddingBottom());
        return insets;
    }
}
