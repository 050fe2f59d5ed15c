/*
 * A FrameLayout that keeps a checked flag and exposes it as the android state_checked state, so
 * state-list backgrounds react to it. The flag survives recreation through
 * CheckableFrameLayoutState in onSaveInstanceState and onRestoreInstanceState.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.reader.ui3.CheckableFrameLayoutState;

public class CheckableFrameLayout extends FrameLayout implements Checkable
{
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    public boolean checked;

    @SuppressWarnings("unused")
    public CheckableFrameLayout(@NonNull final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);

        // Clickable and long-clickable, so it gets pressed states and long-press handling.
        setClickable(true);
        setLongClickable(true);
    }

    @Override
    public final void drawableStateChanged()
    {
        super.drawableStateChanged();

        // The background receives the new state array explicitly and is redrawn; with no
        // background nothing further happens.
        final Drawable d = getBackground();
        if (d != null)
        {
            d.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public final boolean isChecked()
    {
        return checked;
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace)
    {
        // One extra slot leaves room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked)
        {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public final void onRestoreInstanceState(final Parcelable state)
    {
        // The cast requires the state to be the one built by onSaveInstanceState; the parent state
        // is restored before the flag.
        final CheckableFrameLayoutState ss = (CheckableFrameLayoutState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
        requestLayout();
    }

    @Override
    public final Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        final CheckableFrameLayoutState ss = new CheckableFrameLayoutState(superState);
        ss.checked = checked;
        return ss;
    }

    @Override
    public void setChecked(final boolean checked)
    {
        this.checked = checked;
        // The flag change reaches the background through drawableStateChanged, which also
        // invalidates.
        refreshDrawableState();
    }

    @Override
    public final void toggle()
    {
        setChecked(!this.checked);
    }
}
