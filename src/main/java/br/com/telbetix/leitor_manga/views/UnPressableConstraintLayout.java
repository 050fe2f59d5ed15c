/*
 * Clickable ConstraintLayout whose pressed state is never passed on to its children, so they do
 * not show a pressed look with it.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class UnPressableConstraintLayout extends ConstraintLayout {
    public UnPressableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
    }

    @Override
    public final void dispatchSetPressed(boolean pressed) {
    }
}
