/*
 * ConstraintLayout implementing Checkable that adds state_checked to its drawable state while
 * checked, so selectors can react. Every setChecked call is reported to an optional
 * DismissCallback.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui2.DismissCallback;

public class CheckableConstraintLayout extends ConstraintLayout implements Checkable {
    public static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    public DismissCallback onCheckItemChangeListener;
    public boolean checked;

    public CheckableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean newState) {
        // Drawable state is refreshed only on a real change, but the listener below is notified
        // even when the value stays the same.
        if (checked != newState) {
            checked = newState;
            refreshDrawableState();
        }
        if (onCheckItemChangeListener != null) {
            onCheckItemChangeListener.requestDismiss(newState);
        }
    }

    public void setOnCheckItemChangeListener(DismissCallback onCheckItemChangeListener) {
        this.onCheckItemChangeListener = onCheckItemChangeListener;
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to write state_checked into
        // the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }
}
