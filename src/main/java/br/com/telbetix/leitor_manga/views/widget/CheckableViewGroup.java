/*
 * A LinearLayout that acts as a single-choice group over CheckboxRoundView children. selectedIndex
 * is the source of truth, and updateCheckedViews writes it into each child's checked flag and
 * icon. Each Checkable child gets an ActionHandler as its check listener. A press inside a child
 * reaches CheckboxRoundView.notifyCheckChanged, which uses that handler to find this group and the
 * child's index, notifies selectionListener, and calls setSelectedIndex.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.background.ActionHandler;

import app.reader.ReaderUtils;

import app.reader.ui3.ItemSelectListener;

import app.ui4.StyleableIds;

import br.com.telbetix.kuro_reader_pro.open.R;

public class CheckableViewGroup extends LinearLayout
{
	public static final int DEFAULT_INDEX = 0;
	public ItemSelectListener selectionListener;
	/**
	 * -1 marks a selection not yet read from attributes.
	 */
	public int selectedIndex = -1;

	public CheckableViewGroup(@NonNull final Context context, @Nullable final AttributeSet attrs)
	{
		super(context, attrs);

		final int[] attributes = StyleableIds.chipAttrs;
		TypedArray ta;

		if (attrs != null)
			ta = context.obtainStyledAttributes(attrs, attributes);
		else
			ta = context.obtainStyledAttributes(R.style.CurrentTheme, attributes);

		final boolean selectable = ta.getBoolean(1, false);
		final boolean showIcons = ta.getBoolean(2, true);
		final int orientation = ta.getInteger(0, 1);
		// The field initializer always leaves -1 here, so the attribute decides, defaulting to 0.
		if (this.selectedIndex == -1)
			this.selectedIndex = ta.getInteger(3, DEFAULT_INDEX);

		// It runs again from onViewAdded for each child added later.
		updateCheckedViews();

		setClipToOutline(true);
		ta.recycle();
	}

	public final void updateCheckedViews()
	{
		for (int ii = 0; ii < getChildCount(); ii++)
		{
			final View child = getChildAt(ii);
			if (child instanceof CheckboxRoundView)
			{
				final CheckboxRoundView box = (CheckboxRoundView) child;
				// Indices count every child, including ones that are not CheckboxRoundView.
				final boolean isChecked = (this.selectedIndex == ii);
				// The flag is written directly rather than through setChecked, because a child's
				// setChecked inside this group asks the group to select it.
				if (box.isChecked() != isChecked)
				{
					box.checked = isChecked;
					box.refreshDrawableState();
					// Each box must contain check_icon, which CheckboxRoundView inflates.
					final ImageView checkIcon = box.findViewById(R.id.check_icon);
					checkIcon.setImageResource(box.isChecked() ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);
				}
			}
		}
	}

	public int getSelectedIndex()
	{
		return this.selectedIndex;
	}

	@Override
	public final void onViewAdded(final View child)
	{
		super.onViewAdded(child);

		// Every Checkable child is cast to CheckboxRoundView, so other Checkable types cannot be
		// added.
		if (child instanceof Checkable)
		{
			((CheckboxRoundView) child).setOnCheckChangeListener(new ActionHandler(this, 18, child));
		}

		updateCheckedViews();
	}

	public void setOnSelectionChangeListener(ItemSelectListener listener) {
		this.selectionListener = listener;
	}

	public void setSelectedIndex(final int index)
	{
		// Only a changed index updates the children. selectionListener is not called here;
		// notifyCheckChanged calls it before this.
		final int validatedIndex = ReaderUtils.clamp(index, 0, getChildCount());
		if (validatedIndex != this.selectedIndex)
		{
			this.selectedIndex = validatedIndex;
			updateCheckedViews();

		}
	}
}
