/*
 * At class load, picks a ViewUtilsApi29 helper on API 29 and later, or a ViewUtilsBase otherwise,
 * and sends layout-bound and transition-visibility calls to it. It also defines the
 * transition-alpha float property.
 */
package app.transition;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import property.IndexedProperty;

public abstract class ViewUtils {
    public static ViewUtilsBase impl;
    public static final IndexedProperty TRANSITION_ALPHA;

    static {
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new ViewUtilsApi29();
        } else {
            impl = new ViewUtilsBase();
        }
        TRANSITION_ALPHA = new IndexedProperty("translationAlpha", 17, Float.class);
        new IndexedProperty("clipBounds", 18, Rect.class);
    }

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    public static void setTransitionVisibility(View view, int visibility) {
        impl.setTransitionVisibility(view, visibility);
    }
}
