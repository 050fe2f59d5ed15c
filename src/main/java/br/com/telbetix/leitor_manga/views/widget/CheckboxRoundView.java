/*
 * A ConstraintLayout row inflated from view_checkable_round, with a check icon, title, description
 * and an optional expand icon. Attributes set the texts, the initial checked state and an optional
 * preference key. The boolean stored under that key overrides the initial state, and
 * notifyCheckChanged saves each reported change to it. On its own, the row flips its flag and icon
 * in setChecked and reports the change only while pressed. Inside a CheckableViewGroup, setChecked
 * asks the group to select this row, and the group's selectedIndex decides the checked state.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.background.ActionHandler;

import app.dialogs.ClickDispatcher;

import app.reader.ui3.CheckChangeListener;
import app.reader.ui3.ItemSelectListener;

import app.ui4.StyleableIds;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import androidx.preference.PreferenceManager;

public class CheckboxRoundView extends ConstraintLayout implements Checkable
{
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    public boolean checked = false;
    /**
     * notifyCheckChanged casts this to the ActionHandler that CheckableViewGroup installs, so
     * other listener types cannot be used here.
     */
    public CheckChangeListener checkChangeListener;
    public final String text;
    public final String description;
    public final String prefKey;
    public final boolean showIcon;
    public final Drawable expandIcon;
    public final boolean expandable;

    public CheckboxRoundView(@NonNull final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);

        this.setFocusable(true);

        // Inflation must come before any findViewById below.
        inflate(context, R.layout.view_checkable_round, this);
        setBackgroundResource(R.drawable.checkable_round_bg_drawable);

        final int[] attributes = StyleableIds.compoundAttrs;
        TypedArray ta;

        if (attrs != null)
            ta = context.obtainStyledAttributes(attrs, attributes);
        else
            ta = context.obtainStyledAttributes(R.style.CurrentTheme, attributes);

        text = ta.getString(2);
        description = ta.getString(0);
        checked = ta.getBoolean(1, false);
        expandable = ta.getBoolean(6, false);
        showIcon = ta.getBoolean(5, true);
        expandIcon = ta.getDrawable(3);
        prefKey = ta.getString(4);
        // A view under construction has no parent yet, so setChecked takes its stand-alone path.
        // The icon changes only if the stored value differs, and it is not pressed, so nothing is
        // saved.
        if (prefKey != null)
            setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefKey, checked));

        final ImageView expandView = findViewById(R.id.check_expand);
        expandView.setVisibility(expandable ? VISIBLE : GONE);
        if (expandIcon != null)
            expandView.setImageDrawable(expandIcon);

        final ImageView checkIcon = findViewById(R.id.check_icon);
        checkIcon.setVisibility(showIcon ? VISIBLE : GONE);
        checkIcon.setImageResource(checked ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);
        setText(text);
        setDescription(description);

        setChecked(checked);
        setClipToOutline(true);

        setOnClickListener(new ClickDispatcher(4, this));
        ta.recycle();
    }

    @Override
    public final boolean isChecked()
    {
        return checked;
    }

    /**
     * The preference is written first. The group part then runs only when a listener has been set.
     */
    public final void notifyCheckChanged(final boolean checked)
    {
        if (prefKey != null)
            KuroReaderApp.getInstance().prefs.saveBoolean(prefKey, checked);

        if (checkChangeListener != null)
        {
            // Select this view's index in the owning group.
            final ActionHandler handler = (ActionHandler) checkChangeListener;
            // The handler's owner is the group and its target this row.
            final CheckableViewGroup group = (CheckableViewGroup) handler.owner;
            final View child = (View) handler.target;
            final int indexOfChild = group.indexOfChild(child);
            // Selecting the already selected row does nothing more. The listener runs before
            // setSelectedIndex, so it still sees the old selectedIndex.
            if (indexOfChild != group.selectedIndex)
            {
                child.getId();
                final ItemSelectListener selectionListener = group.selectionListener;
                if (selectionListener != null)
                    selectionListener.onItemSelected(indexOfChild);
                group.setSelectedIndex(indexOfChild);
            }
        }
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace)
    {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (checked)
        {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setChecked(final boolean checked)
    {
        // Inside a group the argument is ignored and selection is always requested, so toggling a
        // selected row never unchecks it.
        if (getParent() instanceof CheckableViewGroup)
        {
            notifyCheckChanged(true);
            return;
        }

        // The drawable state and icon update only on an actual change.
        if (this.checked != checked)
        {
            this.checked = checked;
            refreshDrawableState();
            final ImageView checkIcon = findViewById(R.id.check_icon);
            checkIcon.setImageResource(this.checked ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);
        }
        // Only a pressed row reports. Calls from code update the visuals but neither save nor
        // notify.
        if (isPressed())
            notifyCheckChanged(checked);
    }

    public void setDescription(final int resourceId)
    {
        setDescription(getResources().getString(resourceId));
    }

    /**
     * Null or empty text hides the description view instead of leaving it blank.
     */
    public void setDescription(final String text)
    {
        final TextView textView = findViewById(R.id.check_description);

        if (textView != null)
        {
            if ((text != null) && !text.isEmpty())
            {
                textView.setVisibility(VISIBLE);
                textView.setText(text);
            }
            else
            {
                textView.setVisibility(GONE);
            }
        }
    }

    public void setOnCheckChangeListener(@Nullable final CheckChangeListener listener)
    {
        this.checkChangeListener = listener;
    }

    public void setText(final int resourceId)
    {
        setText(getResources().getString(resourceId));
    }

    /**
     * Null or empty text hides the title view.
     */
    public void setText(final String text)
    {
        final TextView textView = findViewById(R.id.check_text);

        if (textView != null)
        {
            if ((text != null) && !text.isEmpty())
            {
                textView.setVisibility(VISIBLE);
                textView.setText(text);
            }
            else
            {
                textView.setVisibility(GONE);
            }
        }
    }

    @Override
    public final void toggle()
    {
        // In a group this always requests selection, as setChecked shows.
        setChecked(!this.checked);
    }
}
