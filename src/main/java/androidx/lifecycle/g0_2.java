package androidx.lifecycle;

import android.view.ViewGroup;
import android.view.Window;

/**
 * The app's API 29 (Q) helpers; callers check the API level before calling them.
 */
public final class g0_2 {
    private g0_2() {
    }

    /** Lets a transparent navigation bar stay transparent (no contrast scrim). */
    public static void u(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    /** Holds off layout passes of the scroll view while its row is rebuilt. */
    public static void v(ViewGroup scrollView) {
        scrollView.suppressLayout(true);
    }

    /** Holds off layout passes of the row while its items are rebuilt. */
    public static void w(ViewGroup row) {
        row.suppressLayout(true);
    }

    /** Lets the scroll view lay out again after the rebuild. */
    public static void B(ViewGroup scrollView) {
        scrollView.suppressLayout(false);
    }

    /** Lets the row lay out again after the rebuild. */
    public static void C(ViewGroup row) {
        row.suppressLayout(false);
    }
}
