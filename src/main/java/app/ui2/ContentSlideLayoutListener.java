/*
 * Recomputes a ContentSlideView's size bits whenever its laid-out width changes. It stores the new
 * width and height as offsets and lays the view out again only when the bits differ. Thresholds
 * are inclusive: 600 dp gives 2, 900 adds 4 and 1200 adds 8, so exactly 900 dp gives 6.
 */
package app.ui2;

import android.view.View;

import br.com.telbetix.leitor_manga.views.ContentSlideView;

public final class ContentSlideLayoutListener implements View.OnLayoutChangeListener
{
	public final ContentSlideView view;
	public final float displayDensity;
	
	public ContentSlideLayoutListener(ContentSlideView contentSlideView, float displayDensity)
	{
		view = contentSlideView;
		this.displayDensity = displayDensity;
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		ContentSlideView view = this.view;
		int width = right - left;
		
		// A change of height alone leaves state and offsets as they were.
		if (width != oldRight - oldLeft)
		{
			// Width changed: recompute the size state from the width in dp
			int height = bottom - top;
			final int dpi = (int) (width / displayDensity);
			int newState = 0;
			
			if (dpi >= 600)
				newState |= 2;
			
			if (dpi >= 900)
				newState |= 4;
			if (dpi >= 1200)
				newState |= 8;
			
			// Example: 1440 px at density 2.0 is 720 dp. Moving from 700 to 800 dp keeps bits 2,
			// so offsets update but nothing animates.
			boolean mayAnimate = view.state != newState;
			view.state = newState;
			view.currentOffset = width;
			view.pendingOffset = height;
			
			if (mayAnimate)
				view.animateLayout(false);
		}
	}
}
