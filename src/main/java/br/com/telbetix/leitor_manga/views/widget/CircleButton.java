/*
 * A round, checkable view that draws one icon inside a width-by-height box, with inset pixels of
 * margin on each side. The icon's tint is recomputed from theme attributes on each draw, and also
 * when the enabled state or the icon changes; the checked state takes priority over the enabled
 * state. Attributes read once in the constructor set the tooltip, the shortcut, the size, the
 * tinting mode and the click mode. When clickMode is nonzero, each click calls toggle, which calls
 * setChecked, which refreshes the drawable state and requests a redraw.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import tooltips.TooltipHelper;

import app.ui4.StyleableIds;

/**
 * A circular button that shows an icon
 */
public class CircleButton extends View implements Checkable {
    /**
     * Merged into the drawable state only while checked, so background selectors can react to the
     * checked state.
     */
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * Margin in pixels between the box edge and the icon bounds. With the defaults at density 1
     * (11 px inset, 46 px box), the bounds are (11, 11, 35, 35), which leaves a 24 px icon.
     */
    public final int inset;

    public boolean checked;
    /**
     * Box height used for the icon bounds and the lazily built rect. It defaults to 46dp and is
     * never passed to measurement by this class.
     */
    public float height;
    public Drawable icon;
    public int iconResId = -1;
    @Nullable
    public String tooltip;
    /**
     * When true, the icon gets a theme tint; when false, it only gets a gray multiply filter while
     * disabled.
     */
    public final boolean tinted;

    public float width;
    /**
     * Built on the first draw from the width and height at that moment. Later size changes do not
     * rebuild it.
     */
    public RectF rect;
    /**
     * Any nonzero value makes a click flip the checked state.
     */
    public final int clickMode;
    public final String shortcut;

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circleButtonStyle);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, defStyle);
        setFocusable(true);
        setClickable(true);

        // Attributes are read by fixed index from StyleableIds.dialogAttrs. Values missing from
        // the layout fall back to defStyle, then to R.style.Button.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.dialogAttrs, defStyle, R.style.Button);
        tooltip = a.getString(11);
        shortcut = a.getString(9);
        iconResId = a.getResourceId(8, R.drawable.ic_book);
        tinted = a.getBoolean(5, true);
        inset = a.getDimensionPixelSize(6, Utils.dpToPixelsFor(context, 11));
        checked = a.getBoolean(3, false);
        clickMode = a.getInt(4, 0);
        // One default serves both sides, so a button with no size attributes is a 46dp square.
        float defSize = Utils.dpToPixelsFor(context, 46);
        width = a.getDimension(1, defSize);
        height = a.getDimension(2, defSize);
        // The flag is only stored here. It is applied by setEnabled at the end, after the icon
        // exists, so that the icon's tint matches the state.
        boolean enabled = a.getBoolean(0, true);
        setClipToOutline(true);
        // The tooltip also becomes the content description. The shortcut is added in parentheses
        // only on a QWERTY keyboard configuration, e.g. "Next" with "N" gives "Next (N)".
        if (tooltip != null) {
            setContentDescription(tooltip);
            if (shortcut != null && !shortcut.isEmpty() &&
                    (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY))
                TooltipHelper.applyTooltip(this, tooltip + " (" + shortcut + ")");
            else
                TooltipHelper.applyTooltip(this, tooltip);
        }
        if (clickMode != 0)
            setOnClickListener(v -> toggle());
        // Recycled after the last attribute read.
        a.recycle();

        Path roundedCorner = new Path();
        roundedCorner.addRoundRect(new RectF(0, 0,
                        width, height),
                150.0f, 150.0f, Path.Direction.CW);
        // This first tint uses the view's state before setEnabled(enabled) runs. The setEnabled
        // call below reapplies the tint for the attribute value.
        icon = getResources().getDrawable(iconResId, getContext().getTheme());
        if (icon != null) {
            if (tinted)
                icon.setTint(resolveThemeAttrData((isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled)));
            else
                if (!isEnabled())
                    icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                else
                    icon.clearColorFilter();
        }
        setEnabled(enabled);
    }

    /**
     * Resolves a theme attribute, following references, and returns the raw data. For color
     * attributes, that data is the ARGB int passed to setTint.
     */
    public final int resolveThemeAttrData(int attr) {
        final TypedValue typedValue = new TypedValue();
        this.getContext().getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public int getIcon() {
        return iconResId;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged without growing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    /**
     * Bounds and tint are recomputed on every frame, so changes to width, height, checked or
     * enabled show on the next draw without other bookkeeping.
     */
    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        icon.setBounds(inset, inset, (int) (width - inset),
                (int) (height - inset));
        if (rect == null)
            rect = new RectF(0, 0, width, height);
        if (checked)
            icon.setTint(resolveThemeAttrData(R.attr.appIconColorLightInverse));
        else {
            if (tinted)
                icon.setTint(resolveThemeAttrData((isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled)));
            else if (!isEnabled())
                icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            else
                icon.clearColorFilter();
        }
        icon.draw(canvas);
    }

    /**
     * refreshDrawableState updates the state-based backgrounds, and invalidate lets onDraw switch
     * to the checked tint.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Calling super first means that isEnabled below already reports the new value.
        super.setEnabled(enabled);
        if (icon != null)
            if (tinted)
                icon.setTint(resolveThemeAttrData((isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled)));
            else {
                if (!isEnabled())
                    icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                else
                    icon.clearColorFilter();
            }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The drawable is loaded with the current theme and tinted for the current enabled state. A
     * redraw is requested only when loading returned a drawable.
     */
    public void setIcon(@DrawableRes int resId) {
        iconResId = resId;
        icon = getResources().getDrawable(iconResId, getContext().getTheme());
        if (icon != null) {
            if (tinted)
                icon.setTint(resolveThemeAttrData((isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled)));
            else
                if (!isEnabled())
                    icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                else
                    icon.clearColorFilter();
            invalidate();
        }
    }

    public void setProgress(float percent) {
        invalidate();
    }

    /**
     * The combination is only folded into the tooltip text and is not stored. Later setTooltip
     * calls still use the shortcut read from attributes.
     */
    public void setShortcut(@Nullable String keyboardCombination) {
        if (keyboardCombination != null && !keyboardCombination.isEmpty() &&
                (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) &&
                tooltip != null)
            TooltipHelper.applyTooltip(this, tooltip + " (" + keyboardCombination + ")");
    }

    public void setTint(int tint) {
        invalidate();
    }

    public void setTint(String tint) {
        setTint(Color.parseColor(tint));
    }

    /**
     * A resource id of 0 is ignored. Otherwise the id is resolved to a string and passed to
     * setTooltip(String).
     */
    public void setTooltip(int resId) {
        if (resId == 0)
            return;
        tooltip = getResources().getString(resId);
        setTooltip(tooltip);
    }

    /**
     * A null tooltip leaves the current one in place. The content description is not changed here.
     */
    public void setTooltip(@Nullable String tooltip) {
        if (tooltip == null)
            return;
        this.tooltip = tooltip;
        if (shortcut != null && !shortcut.isEmpty() &&
                (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY))
            TooltipHelper.applyTooltip(this, tooltip + " (" + shortcut + ")");
        else
            TooltipHelper.applyTooltip(this, tooltip);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public final void toggle() {
        // Flips the flag through setChecked, so drawable state is refreshed and a redraw is
        // requested.
        setChecked(!this.checked);
    }
}
