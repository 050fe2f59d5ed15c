/*
 * Gathers the activity manager and display metrics for a context and derives a memory factor from
 * the platform version and the device's low-RAM status.
 */
package app.bitmap;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import app.accessibility.HostDelegate;

public final class MemorySizeCalculator {
    /**
     * 4 before Android O, 1 from O onward.
     */
    public static final int pixelFactor = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 4 : 1;

    public MemorySizeCalculator(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.screenMetrics = new HostDelegate(context.getResources().getDisplayMetrics());
        // Set first so the low-RAM check below can override it with 0.
        this.memoryFactor = pixelFactor;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low-RAM devices drop the factor to zero
            if (this.activityManager.isLowRamDevice())
                this.memoryFactor = 0;
        }
    }

    public final Context context;
    public final ActivityManager activityManager;
    public final HostDelegate screenMetrics;
    public float memoryFactor;
}
