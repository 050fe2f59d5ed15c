/*
 * A checkable frame holding a horizontal row with a fixed-size icon and a one-line, ellipsized
 * label. Both are built in code from attributes in StyleableIds.linkAttrs. The layout direction
 * decides which side the icon sits on. The tooltip is put together from the tooltip, label and
 * shortcut attributes, and the shortcut is added only on a QWERTY keyboard configuration.
 * setEnabled tints the icon directly, and the checked state only feeds the drawable state used by
 * the background and foreground.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import androidx.core.content.res.ResourcesCompat;

import tooltips.TooltipHelper;

import app.util.ConnectionFactory;

import app.ui4.StyleableIds;

/**
 * A button with an icon and a text label
 */
public class IconButton extends FrameLayout implements Checkable {
    public final String label;
    public final String shortcut;
    public final ImageView image;
    public final TextView textView;
    public boolean checked;
    /**
     * Replaced by setTooltipText. The constructor reads it from attributes.
     */
    public String tooltip;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        setFocusable(true);
        setClickable(true);
        // Attributes are read by fixed index. The array stays open until the end of the
        // constructor because drawableAtRight is read partway through.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.linkAttrs, 0, 0);
        label = a.getString(1);
        tooltip = a.getString(4);
        shortcut = a.getString(3);
        int iconResId = a.getResourceId(0, R.drawable.ic_book);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // These values are raw pixels, not dp.
        setPadding(16,8,8,8);
        setBackgroundResource(R.drawable.icon_button_background);
        setForeground(getResources().getDrawable(R.drawable.icon_button_foreground, getContext().getTheme()));
        Drawable icon = getResources().getDrawable(iconResId, getContext().getTheme());
        boolean drawableAtRight = a.getBoolean(2, false);
        // The icon view is a 38dp square with 8dp padding on each side. At density 2, that is 76
        // px with 16 px padding, leaving a 44 px icon.
        float scale = getResources().getDisplayMetrics().density;
        //noinspection ConstantConditions
        int dimension = (int) (38f * scale);
        int padding = (int) (8f * scale);
        // The theme wrapper applies the CheckableIconIcon style to the image view.
        image = new ImageView(new ContextThemeWrapper(context, R.style.CheckableIconIcon));
        image.setLayoutParams(new ViewGroup.LayoutParams(dimension, dimension));
        image.setPadding(padding, padding, padding, padding);
        image.setImageDrawable(icon);
        // Mutating gives this drawable its own state, so tinting it does not affect other
        // drawables loaded from the same resource.
        icon.mutate();
        textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Restricted contexts get a null typeface. Any failure to load the font is ignored, and
        // the default face is kept.
        try {
            textView.setTypeface(context.isRestricted()
                    ? null : ResourcesCompat.getFont(context, R.font.open_sans_medium));
        } catch (Exception ignore) {
        }
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLines(1);
        /* adds a little padding for separation */
        int margin = Utils.dpToPixelsFor(context, 5);
        textView.setPadding(margin, 0, margin, 0);
        // With no label, the text stays empty and no content description is set.
        if (label != null) {
            textView.setText(label);
            textView.setContentDescription(label);
        }
        // The image is added first, so under RTL it ends up on the right.
        setLayoutDirection(drawableAtRight ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        layout.addView(image);
        layout.addView(textView);
        addView(layout);
        // With no shortcut, or a keyboard that is not QWERTY, the tooltip attribute is used as is.
        // Otherwise the shortcut is wrapped in parentheses after the tooltip, or after the label
        // if there is no tooltip, or it stands alone if neither is set.
        String shortcuttedTooltip = tooltip;
        if (shortcut != null && (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY))
            if (tooltip == null)
                // if shortcut is present but no tooltip appended label to shortcut
                if (label != null)
                    shortcuttedTooltip = ConnectionFactory.appendSuffix(
                            new StringBuilder().append(label).append(" ("), shortcut, ")");
                else
                    // if label is not present use shortcut as tooltip
                    shortcuttedTooltip = shortcut;
            else
                shortcuttedTooltip = ConnectionFactory.appendSuffix(
                        new StringBuilder().append(tooltip).append(" ("), shortcut, ")");
        // When the result is null, no tooltip is applied.
        if (shortcuttedTooltip != null)
            TooltipHelper.applyTooltip(this, shortcuttedTooltip);
        a.recycle();
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (checked) {
            mergeDrawableStates(drawableState, new int[]{android.R.attr.state_checked});
        }

        return drawableState;
    }

    /**
     * Only the drawable state is refreshed, which updates the state-based background and
     * foreground.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The icon is mutated and tinted before super, with one of two fixed colors depending on
        // the new state.
        image.getDrawable().mutate().setTint(enabled ? Color.parseColor("#ff616161") : Color.parseColor("#ff999999"));
        super.setEnabled(enabled);
    }

    /**
     * The new drawable is not tinted here; it gets the enabled-state tint only on the next
     * setEnabled call.
     */
    public void setIcon(@DrawableRes int iconResId) {
        image.setImageResource(iconResId);
    }

    public void setIconText(@StringRes int textResId) {
        textView.setText(textResId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * A null value is ignored. The new text replaces the whole tooltip, without the shortcut
     * suffix.
     */
    @Override
    public void setTooltipText(@Nullable CharSequence tooltipText) {
        if (tooltipText != null) {
            tooltip = tooltipText.toString();
            TooltipHelper.applyTooltip(this, tooltipText);
        }
    }

    @Override
    public final void toggle() {
        setChecked(!this.checked);
    }
}
