/*
 * One-shot global layout handler that sorts a ContentSlideView's first measured width, in dp, into
 * size bits and lays the view out again. The bits are 2 above 600 dp, 4 above 900 dp and 8 from
 * 1200 dp, so a 1000 dp width gives 6. The width and height are stored as the view's offsets.
 */
package app.ui2;

import android.view.ViewTreeObserver;

import br.com.telbetix.leitor_manga.views.ContentSlideView;

public final class ContentSlideGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	public final ContentSlideView view;
	public final float displayDensity;
	
	public ContentSlideGlobalLayoutListener(ContentSlideView view, float displayDensity)
	{
		this.view = view;
		this.displayDensity = displayDensity;
	}
	
	@Override
	public void onGlobalLayout()
	{
		ContentSlideView view = this.view;
		
		// Remove the listener so this only runs once
		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		
		if (view.state == -1)
		{
			int width = view.getWidth();
			int height = view.getHeight();
			
			// A zero width leaves state at -1 and the offsets untouched.
			if (width == 0)
				return;
			
			final int dpi = (int) (width / displayDensity);
			int newState = 0;
			
			if (dpi > 600)
				newState |= 2;
			
			if (dpi > 900)
				newState |= 4;
			if (dpi >= 1200)
				newState |= 8;
			
			// Animation also requires the stored width and height both to differ from the new
			// ones.
			boolean mayAnimate = view.state != newState && width != view.currentOffset && height != view.pendingOffset;
			view.state = newState;
			view.currentOffset = width;
			view.pendingOffset = height;
			
			if (mayAnimate)
				view.animateLayout(false);
		}
	}
}
