/*
 * Checkable tile that draws a themed icon with a caption beneath it, plus a rounded outline while
 * checked. Size, padding, caption, icon and initial checked state come from styled attributes read
 * once in the constructor. The outline path, paints and ellipsized caption are built from those
 * fixed dimensions. onDraw recolors the icon on each frame from the checked and enabled states,
 * while setChecked only requests a redraw.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

import app.ui4.StyleableIds;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import androidx.core.content.res.ResourcesCompat;

public class CheckableOutlineIcon extends View implements Checkable {

    public static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    public final float width;
    public final float height;

    public boolean checked;
    public final int cornerRadius;
    public final int iconPadding;
    public final TextPaint textPaint;
    public String text;
    public final Drawable icon;
    public final Path outlinePath;
    public final Paint strokePaint;

    public CheckableOutlineIcon(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.CheckableIcon);
        setFocusable(true);
        setClickable(true);

        int[] checkAttrs = StyleableIds.checkableOutlineIcon;
        TypedArray attrArr;
        // Without XML attributes, the values are read from the CurrentTheme style instead.
        if (attrs != null) {
            attrArr = context.obtainStyledAttributes(attrs, checkAttrs);
        } else {
            attrArr = context.obtainStyledAttributes(R.style.CurrentTheme, checkAttrs);
        }
        // Indices into StyleableIds.checkableOutlineIcon as read here: 4 caption, 5 icon resource
        // (ic_book by default), 3 checked, 0 padding, 1 width and 2 height.
        text = attrArr.getString(4);
        int iconRes = attrArr.getResourceId(5, R.drawable.ic_book);
        checked = attrArr.getBoolean(3, false);
        // Width and height default to 46dp and padding to 14dp, converted to pixels.
        int defaultSize = Utils.dpToPixelsFor(context, 46);
        iconPadding = attrArr.getDimensionPixelSize(0, Utils.dpToPixelsFor(getContext(), 14));
        width = attrArr.getDimension(1, defaultSize);
        height = attrArr.getDimension(2, defaultSize);
        cornerRadius = Utils.dpToPixelsFor(context, 15);
        outlinePath = new Path();
        RectF rect = new RectF(0, 0, width, height);
        // The clip path matches the declared width and height, not the measured view size.
        outlinePath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);

        Drawable drawable = getResources().getDrawable(iconRes, getContext().getTheme());
        if (drawable != null) {
            // Icon bounds depend on width only; with the 46dp and 14dp defaults the box spans x 14
            // to 32 and y 7 to 25 dp, leaving the lower part for the caption.
            drawable.setBounds(iconPadding, iconPadding / 2, (int) (width - iconPadding), (int) (width - iconPadding - (iconPadding / 2f)));
            drawable.setTintList(ColorStateList.valueOf(resolveThemeColor(isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled)));
        }
        icon = drawable;
        attrArr.recycle();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(resolveThemeColor(R.attr.colorControlNormal));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Context fontContext = getContext();
        // For a restricted context no font is loaded, and the paint keeps the default typeface.
        textPaint.setTypeface(fontContext.isRestricted() ? null
                : ResourcesCompat.getFont(fontContext, R.font.google_sans_flex_regular));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(resolveThemeColor(R.attr.colorControlNormal));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);

        // The caption is ellipsized to the tile width, and a missing caption becomes empty so
        // drawText never receives null.
        text = TextUtils.ellipsize(text == null ? "" : text, textPaint, width, TextUtils.TruncateAt.END).toString();
    }

    public final int resolveThemeColor(int themeAttrRes) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(themeAttrRes, typedValue, true);
        return typedValue.data;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        canvas.clipPath(outlinePath, Region.Op.INTERSECT);
        canvas.clipPath(outlinePath);
        super.dispatchDraw(canvas);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean newState) {
        // Only a redraw is requested; drawable state is not refreshed here, so the CHECKED_STATE
        // merge applies when the drawable state is next rebuilt.
        checked = newState;
        invalidate();
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (checked) {
            // The outline is inset by 2 pixels so the 3-pixel stroke stays inside the clip path.
            canvas.drawRoundRect(new RectF(2, 2, width - 2, height - 2), cornerRadius, cornerRadius, strokePaint);
        }
        if (icon != null) {
            if (checked) {
                icon.setTint(resolveThemeColor(R.attr.appIconColorLightInverse));
            } else {
                icon.setTintList(ColorStateList.valueOf(resolveThemeColor(isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled)));
            }
            icon.mutate();
            icon.draw(canvas);
        }
        // The caption is centered horizontally with its baseline one padding above the bottom;
        // with the defaults that is 46 - 14 = 32dp.
        canvas.drawText(text, (width / 2), (height - iconPadding), textPaint);
    }

    public void setText(String text) {
        // Null text keeps the previous caption. A redraw is requested when it changes.
        if (text != null) {
            this.text = TextUtils.ellipsize(text, textPaint, width, TextUtils.TruncateAt.END).toString();
            invalidate();
        }
    }

    public void setText(int text) {
        // Resource id 0 is ignored and leaves the caption unchanged.
        if (text != 0) {
            this.text = TextUtils.ellipsize(getResources().getString(text), textPaint, width, TextUtils.TruncateAt.END).toString();
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (icon != null) {
            // Recolors at once; onDraw applies the same enabled-based tint again while unchecked.
            icon.setTint(resolveThemeColor(enabled ? R.attr.iconColor : R.attr.iconColorDisabled));
        }
    }
}
