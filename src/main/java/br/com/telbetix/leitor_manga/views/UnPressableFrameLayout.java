/*
 * FrameLayout that never passes its pressed state to its children and can be drawn with alpha
 * without an offscreen layer.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UnPressableFrameLayout extends FrameLayout {
    public UnPressableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public final void dispatchSetPressed(boolean pressed) {

    }
}
