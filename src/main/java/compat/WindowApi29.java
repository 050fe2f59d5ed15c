package compat;

import android.view.Window;

/**
 * Android 10 (API 29) window calls. The bars are drawn transparent over edge-to-edge content, so
 * the system must not lay its contrast scrim over them. Callers check the SDK level first.
 */
public abstract class WindowApi29 {
    public static void configureStatusBar(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void configureNavigationBar(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
