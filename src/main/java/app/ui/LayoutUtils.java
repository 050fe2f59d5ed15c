package app.ui;

import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a list's items clear of the system bars and the display cutout: the insets are added to the
 * list's own padding and the list scrolls under them. The second argument (the list's host, tagged by
 * kind) isn't needed for that. The five names are the ones the callers use.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    public static void attach(ViewGroup list, Object host) {
        final int left = list.getPaddingLeft(), right = list.getPaddingRight(), bottom = list.getPaddingBottom();
        list.setClipToPadding(false);
        ViewCompat.setOnApplyWindowInsetsListener(list, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(left + bars.left, v.getPaddingTop(), right + bars.right, bottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(list);
    }

    public static void apply(ViewGroup list, Object host) {
        attach(list, host);
    }

    public static void applyTo(ViewGroup list, Object host) {
        attach(list, host);
    }

    public static void whenLaidOut(ViewGroup list, Object host) {
        attach(list, host);
    }

    public static void fitComicsListInDisplayCutout(ViewGroup list, Object host) {
        attach(list, host);
    }
}
