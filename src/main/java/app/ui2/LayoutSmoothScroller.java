/*
 * Smooth scroller whose behaviour depends on mode. Mode 0 drives a ComicListLayoutManager at a
 * slower pace. Mode 1 snaps pages through a PagerSnapHelper with a capped duration. Mode 2 scrolls
 * a FileManagerFlexFragmentNew$AnimatedGridLayoutManager with items aligned to the start. Each
 * branch casts target, so its type must match the mode.
 */
package app.ui2;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragmentNew$AnimatedGridLayoutManager;
import br.com.telbetix.leitor_manga.views.ComicListLayoutManager;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class LayoutSmoothScroller extends LinearSmoothScroller
{
	public final Object target;
	public final int mode;
	
	public LayoutSmoothScroller(ComicListLayoutManager layoutManager)
	{
		super(null);
		mode = 0;
		target = layoutManager;
	}
	
	public LayoutSmoothScroller(Object scrollTarget, Context context, int mode)
	{
		super(context);
		this.mode = mode;
		target = scrollTarget;
	}
	
	@Override
	public PointF computeScrollVectorForPosition(int p)
	{
		Object layout = target;
		
		switch (mode)
		{
			case 0:
				// Modes 0 and 2 ask their own layout manager for the direction; other modes use
				// the default lookup through the attached layout manager.
				return ((ComicListLayoutManager) layout).computeScrollVectorForPosition(p);
			case 2:
				return ((FileManagerFlexFragmentNew$AnimatedGridLayoutManager) layout).computeScrollVectorForPosition(p);
			default:
				return super.computeScrollVectorForPosition(p);
		}
	}
	
	@Override
	public float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
	{
		switch (mode)
		{
			case 0:
				// Milliseconds per pixel: at 480 dpi, mode 0 gives about 0.104 and mode 1 about
				// 0.208.
				return 50f / displayMetrics.densityDpi;
			case 1:
				return 100f / displayMetrics.densityDpi;
			default:
				return super.calculateSpeedPerPixel(displayMetrics);
		}
	}
	
	@Override
	public int getVerticalSnapPreference()
	{
		switch (mode)
		{
			case 2:
				// -1 is SNAP_TO_START, so the target item's start lines up with the list's start.
				return -1;
			default:
				return super.getVerticalSnapPreference();
		}
	}
	
	@Override
	public void onTargetFound(View view, RecyclerView.State state, RecyclerView.SmoothScroller.Action action)
	{
		switch (mode)
		{
			case 1:
				PagerSnapHelper a2dSwipeRefreshLayout = (PagerSnapHelper) target;
				// The helper gives the x and y distances that bring the view to its snap position.
				int snapDistances[] = a2dSwipeRefreshLayout.calculateDistanceToFinalSnap(getLayoutManager(), view);
				final int dx = snapDistances[0];
				final int dy = snapDistances[1];
				// The time comes from the longer axis, capped at 100 ms, then divided by 0.3356. A
				// capped 100 becomes ceil(297.97) = 298 ms, run with the decelerate interpolator.
				final int time = (int) Math.ceil(calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy)))
						/ 0.3356);
				// A time of zero leaves action untouched.
				if (time > 0)
				{
					action.update(dx, dy, time, mDecelerateInterpolator);
				}
				break;
			default:
				super.onTargetFound(view, state, action);
				break;
		}
	}
	
	@Override
	public int calculateTimeForScrolling(int window)
	{
		switch (mode)
		{
			case 1:
				// The cap applies to every mode 1 time query, including the one in onTargetFound.
				return Math.min(100, super.calculateTimeForScrolling(window));
			default:
				return super.calculateTimeForScrolling(window);
		}
	}
}
