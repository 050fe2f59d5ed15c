/*
 * Static one-call wrappers over newer platform APIs: process exit history, insets animation bounds
 * and objects, insets builder entries and system bar appearance.
 */
package app.ui2;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

import java.util.List;

public abstract class WindowCompatApi
{
	public static void noop() {}
	
	public static List getProcessExitReasons(ActivityManager activityManager)
	{
		// A null package means the caller's own package; pid 0 and a maximum of 0 ask for every
		// recorded reason.
		return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
	}
	
	public static WindowInsetsAnimation.Bounds createInsetsBounds(Insets lowerBound, Insets upperBound)
	{
		return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
	}
	
	public static void setInsets(WindowInsets.Builder builder, int type, Insets insets)
	{
		builder.setInsets(type, insets);
	}
	
	public static WindowInsetsAnimation createInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis)
	{
		return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
	}
	
	public static void setLightStatusBars(WindowInsetsController controller)
	{
		// Appearance and mask are both 128, so only that bit is set and the other appearance bits
		// are kept.
		controller.setSystemBarsAppearance(128, 128);
	}
}
