/*
 * LinearLayout whose pressed state is never passed on to its children, so they keep their
 * unpressed look.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UnPressableLinearLayout extends LinearLayout  {
    public UnPressableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void dispatchSetPressed(boolean pressed) {

    }
}
