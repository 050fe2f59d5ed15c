/*
 * A checkable icon button drawn entirely in onDraw. The constructor reads the icon, label, size,
 * inset, indicator side, checked flag and tooltip mode from styled attributes. onDraw clips to a
 * rounded rectangle and draws the tinted icon; when the button is checked it also adds a short
 * rounded bar along one edge. setChecked feeds the flag into the drawable state as state_checked
 * and redraws. setEnabled retints the icon, and the label, plus a shortcut when a QWERTY keyboard
 * is present, becomes the tooltip.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import tooltips.TooltipHelper;

import app.reader.ui3.CheckItemChangeListener;

import app.ui4.StyleableIds;

import java.util.Locale;

public class AdvancedActionButton extends View implements Checkable
{
	public static final int[] CHECKED_STATE_SET = {
			android.R.attr.state_checked
	};
	public boolean checked;
	/**
	 * Replaced in the constructor by 6dp. onDraw uses it as the bar's far coordinate from the
	 * edge, and the bar starts 5 px in.
	 */
	public int indicatorThickness = 15;
	/**
	 * Raw attribute value that getIndicatorPosition maps to an edge code.
	 */
	public final int indicatorSide;
	public final int inset;
	public final String label;
	public final Drawable icon;
	public final float buttonHeight;
	public final float buttonWidth;
	/**
	 * Rounded rectangle sized from buttonWidth and buttonHeight with 15dp corners; it is fixed at
	 * construction and does not follow later size changes.
	 */
	public final Path clipPath;

	public AdvancedActionButton(@NonNull final Context context, @Nullable final AttributeSet attrs)
	{
		super(context, attrs, 0, R.style.AdvancedActionButtonTab);

		setFocusable(true);
		setClickable(true);

		final int[] attributes = StyleableIds.baseAttrs;
		TypedArray ta;

		// Without attrs, every value comes from the CurrentTheme style.
		if (attrs != null)
			ta = context.obtainStyledAttributes(attrs, attributes);
		else
			ta = context.obtainStyledAttributes(R.style.CurrentTheme, attributes);

		@DrawableRes
		final int iconRes = ta.getResourceId(0, 0);
		label = ta.getString(6);
		final int infoDisplays = ta.getInt(10, 0);
		// Both sides default to 46dp when the attribute is absent.
		final float buttonDimen = Utils.dpToPixelsFor(context, 46);
		buttonWidth = ta.getDimension(3, buttonDimen);
		buttonHeight = ta.getDimension(4, buttonDimen);
		final String shortcut = ta.getString(9);
		indicatorSide = ta.getInt(8, 0);
		final boolean indicatorVisible = ta.getBoolean(1, true);
		final boolean expandable = ta.getBoolean(7, false);
		checked = ta.getBoolean(5, false);
		inset = ta.getDimensionPixelSize(2, Utils.dpToPixelsFor(getContext(), 11));
		final int cornerR = Utils.dpToPixelsFor(context, 15);
		indicatorThickness = Utils.dpToPixelsFor(context, 6);
		clipPath = new Path();
		clipPath.addRoundRect(new RectF(0, 0, buttonWidth, buttonHeight), cornerR, cornerR, Path.Direction.CW);
		// All values are copied out before recycling; the icon load below needs only iconRes.
		ta.recycle();
		icon = iconRes != 0 ? getResources().getDrawable(iconRes, getContext().getTheme()) : null;
		// The first tint depends on the enabled state at construction; onDraw tints again on each
		// draw.
		if (icon != null)
			icon.setTint(resolveThemeColor(isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled));

		// Only mode 1 installs a tooltip; 0 and any other value leave none.
		switch (infoDisplays)
		{
			case 0:
			{
				break;
			}
			case 1:
			{
				setShortcut(shortcut);
			}
		}
	}

	private int getIndicatorPosition()
	{
		if (indicatorSide == 1)
		{
			// Side 1 maps to 6, which onDraw draws on the left edge, in left-to-right locales, and
			// to 4, the right edge, otherwise. Direction comes from the default locale, not from
			// the view's own layout direction.
			return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) ? 6 : 4;
		}

		if (indicatorSide == 2)
		{
			return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) ? 4 : 6;
		}

		return indicatorSide;
	}

	/**
	 * typedValue.data holds the color when the attribute resolves to a color; the final true makes
	 * it follow references.
	 */
	public final int resolveThemeColor(@AttrRes final int attr)
	{
		final TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.data;
	}

	@Override
	public final void dispatchDraw(final Canvas canvas)
	{
		canvas.save();
		canvas.clipPath(clipPath, Region.Op.INTERSECT);
		canvas.clipPath(clipPath);

		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public final boolean isChecked()
	{
		return checked;
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getParent();
	}

	@Override
	public final int[] onCreateDrawableState(final int extraSpace)
	{
		// One extra slot is reserved so mergeDrawableStates has room for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked)
		{
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public final void onDraw(@NonNull final Canvas canvas)
	{
		// The configured size is used rather than getWidth or getHeight, matching clipPath.
		final float w = buttonWidth, h = buttonHeight;
		canvas.save();
		canvas.clipPath(clipPath);
		if (icon != null)
		{
			// Example: a 46dp button with an 11dp inset draws a 24dp icon square.
			icon.setBounds(inset, inset, (int) (w - inset), (int) (h - inset));
			// Checked icons take the inverse color, the same color as the bar.
			if (checked)
				icon.setTint(resolveThemeColor(R.attr.appIconColorLightInverse));
			else
				icon.setTintList(ColorStateList.valueOf(resolveThemeColor(isEnabled() ? R.attr.iconColor : R.attr.iconColorDisabled)));
			icon.mutate();
			icon.draw(canvas);
		}
		if (checked)
		{
			RectF ind;
			final Paint ip = new Paint(Paint.ANTI_ALIAS_FLAG);
			ip.setColor(resolveThemeColor(R.attr.appIconColorLightInverse));
			ip.setStyle(Paint.Style.FILL);
			final int pos = getIndicatorPosition();
			// 3 = top edge, 4 = right edge, 5 = bottom edge, anything else = left edge
			switch (pos)
			{
				// Example: w = h = 138 px and thickness 18 give a top bar spanning x 46..92 and y
				// 5..18.
				case 3: ind = new RectF((int) (w / 3.0F), 5, w - (int) (w / 3.0F), indicatorThickness); break;
				case 4: ind = new RectF(w - indicatorThickness, (int) (h / 3.0F), w - 5, h - (int) (h / 3.0F)); break;
				case 5: ind = new RectF((int) (w / 3.0F), h - indicatorThickness, w - (int) (w / 3.0F), h - 5); break;
				default: ind = new RectF(5, (int) (h / 3.0F), indicatorThickness, h - (int) (h / 3.0F)); break;
			}
			canvas.drawRoundRect(ind, 20, 20, ip);
		}
		canvas.restore();
	}

	@Override
	public void setChecked(boolean newState) {
		checked = newState;
		refreshDrawableState();
		invalidate();
	}

	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		// Retints immediately; onDraw applies the same choice again on the next draw.
		if (icon != null)
			icon.setTint(resolveThemeColor(enabled ? R.attr.iconColor : R.attr.iconColorDisabled));
	}

	/**
	 * The listener is not stored, so nothing is told about check changes.
	 */
	public void setOnCheckItemChangeListener(@Nullable final CheckItemChangeListener listener)
	{
	}

	public void setShortcut(@Nullable final String shortcut)
	{
		final String text = label;
		// A shortcut is shown only when it is non-empty and the device reports a QWERTY keyboard.
		// Example: label "Zoom" and shortcut "Z" give "Zoom (Z)".
		if (shortcut == null || shortcut.isEmpty() || getResources().getConfiguration().keyboard != Configuration.KEYBOARD_QWERTY)
		{
			TooltipHelper.applyTooltip(this, text);
		}
		else
		{
			TooltipHelper.applyTooltip(this, text + " (" + shortcut + ")");
		}
	}

	@Override
	public final void toggle()
	{
		setChecked(!checked);
	}
}
