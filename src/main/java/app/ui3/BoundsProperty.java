/*
 * Animatable bounds for a drawable wrapper paired with its view. Setting it resizes the wrapped
 * drawable directly and refreshes the view's outline; getting it reads the wrapper's bounds.
 */
package app.ui3;

import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

public final class BoundsProperty extends Property {
    public final static BoundsProperty BOUNDS = new BoundsProperty(Rect.class, "bounds");

    public BoundsProperty(Class rectClass, String bounds) {
        super(rectClass, bounds);
    }

    @Override
    public void set(Object object, Object value) {
        WrapperViewPair pair = (WrapperViewPair) object;
        Rect bounds = (Rect) value;
        DrawableWrapper view = pair.wrapper;
        // the wrapper ignores setBounds, so the wrapped drawable is resized directly
        view.delegate.setBounds(
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom);
        pair.view.invalidateOutline();
        // Up to API 25 the view is also invalidated so that it redraws.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            pair.view.invalidate();
        }
    }

    @Override
    public Object get(Object object) {
        WrapperViewPair pair = (WrapperViewPair) object;
        DrawableWrapper view = pair.wrapper;
        // Reads the wrapper's own bounds, which its no-op setBounds overloads leave untouched.
        return view.getBounds();
    }
}
