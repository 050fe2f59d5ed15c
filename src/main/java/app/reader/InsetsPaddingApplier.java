/*
 * Adds the insets of type mask 647's sibling mask 519 to the target view held in the view field,
 * not the view passed to the callback. The insets are then returned unchanged.
 */
package app.reader;

import android.view.View;

import androidx.core.graphics.Insets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

//aplica paddings
public final class InsetsPaddingApplier implements OnApplyWindowInsetsListener {
    public int height, paddingLeft, paddingTop, paddingRight;
    public View view;

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        View targetView = view;
        Insets values = insets.getInsets(519);

        // A negative height turns the height change off; otherwise the height becomes height plus
        // the top inset.
        if (height >= 0) {
            targetView.getLayoutParams().height = height + values.top;
            targetView.setLayoutParams(targetView.getLayoutParams());
        }

        // Bases come from fields, so reapplying never stacks; bottom padding keeps its current
        // value.
        targetView.setPadding(
                paddingLeft + values.left,
                paddingTop + values.top,
                paddingRight + values.right,
                targetView.getPaddingBottom());
        return insets;
    }
}
