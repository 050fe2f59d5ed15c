/*
 * LinearLayout row that shows its checked state through its background color: the theme's
 * toolbarColor when checked and the translucent color resource otherwise.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.LinearLayout;

import br.com.telbetix.kuro_reader_pro.open.R;

public class CheckableListItem extends LinearLayout implements Checkable {
    public boolean checked;

    public CheckableListItem(Context context, AttributeSet attrs) {
        // Defaults come from the CheckableIcon style.
        super(context, attrs, 0, R.style.CheckableIcon);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean b) {
        // Drawable state is not refreshed here; only the background color changes, and it is
        // reapplied even when the value is unchanged.
        this.checked = b;
        int backgroundTintColor;
        if (checked) {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.toolbarColor, typedValue, true);
            backgroundTintColor = typedValue.data;
        } else {
            backgroundTintColor = getResources().getColor(R.color.translucent);
        }
        this.setBackgroundColor(backgroundTintColor);
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }
}
