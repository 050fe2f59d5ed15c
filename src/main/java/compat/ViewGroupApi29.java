package compat;

import android.view.ViewGroup;

/**
 * Android 10 (API 29) ViewGroup calls; callers check the SDK level first.
 */
public abstract class ViewGroupApi29 {
    /** Holds off layout passes of the group while its items are rebuilt. */
    public static void suppressLayout(ViewGroup group) {
        group.suppressLayout(true);
    }

    /** Lets the group lay out again after the rebuild. */
    public static void resumeLayout(ViewGroup group) {
        group.suppressLayout(false);
    }
}
