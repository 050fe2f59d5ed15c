package app.ui2;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragmentNew$AnimatedGridLayoutManager;
import br.com.telbetix.leitor_manga.views.ComicListLayoutManager;

import app.tasks.a0_2;
import app.tasks.w0_2;
import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * mode selects which overrides apply and which type target is cast to. A target of the wrong type
 * throws ClassCastException.
 */
public final class LayoutSmoothScroller extends LinearSmoothScroller
{
	public final Object target;
	public final int mode;
	
	public LayoutSmoothScroller(ComicListLayoutManager layoutManager)
	{
		// This constructor passes no context and fixes mode 0.
		super(null);
		mode = 0;
		target = layoutManager;
	}
	
	public LayoutSmoothScroller(Object obj, Context context, int mode)
	{
		super(context);
		this.mode = mode;
		target = obj;
	}
	
	@Override
	public PointF f(int p)
	{
		Object layout = target;
		
		switch (mode)
		{
			case 0:
				// Modes 0 and 2 take the direction from the target layout manager.
				return ((ComicListLayoutManager) layout).d(p);
			case 2:
				return ((FileManagerFlexFragmentNew$AnimatedGridLayoutManager) layout).d(p);
			default:
				return super.f(p);
		}
	}
	
	@Override
	public float d(DisplayMetrics displayMetrics)
	{
		switch (mode)
		{
			case 0:
				// Mode 1 returns twice mode 0's value. At 160 dpi that is 0.3125 versus 0.625.
				return 50f / displayMetrics.densityDpi;
			case 1:
				return 100f / displayMetrics.densityDpi;
			default:
				return super.d(displayMetrics);
		}
	}
	
	@Override
	public int h()
	{
		switch (mode)
		{
			case 2:
				// Only mode 2 replaces the inherited value, with -1.
				return -1;
			default:
				return super.h();
		}
	}
	
	@Override
	public void j(View view, w0_2 w0)
	{
		switch (mode)
		{
			case 1:
				a0_2 a2dSwipeRefreshLayout = (a0_2) target;
				int snapDistances[] = a2dSwipeRefreshLayout.b(a2dSwipeRefreshLayout.a.getLayoutManager(), view);
				final int dx = snapDistances[0];
				final int dy = snapDistances[1];
				// e is capped at 100 in mode 1, so time is at most ceil(100 / 0.3356) = 298.
				final int time = (int) Math.ceil(e(Math.max(Math.abs(dx), Math.abs(dy)))
						/ 0.3356);
				// A time of zero leaves w0 untouched.
				if (time > 0)
				{
					w0.a = dx;
					w0.b = dy;
					w0.c = time;
					w0.e = j;
					w0.f = true;
				}
				break;
			default:
				super.j(view, w0);
				break;
		}
	}
	
	@Override
	public int e(int window)
	{
		switch (mode)
		{
			case 1:
				return Math.min(100, super.e(window));
			default:
				return super.e(window);
		}
	}
}
