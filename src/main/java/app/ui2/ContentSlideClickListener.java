/*
 * Click handler for a ContentSlideView: mode 0 closes the view and any other mode opens it, so one
 * class can back both a close control and an open control.
 */
package app.ui2;

import android.view.View;

import br.com.telbetix.leitor_manga.views.ContentSlideView;

public final class ContentSlideClickListener implements View.OnClickListener
{
	public final int mode;
	public final ContentSlideView view;
	
	public ContentSlideClickListener(ContentSlideView view, int mode)
	{
		this.mode = mode;
		this.view = view;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (mode)
		{
			case 0:
				view.close();
				break;
			default:
				view.open();
				break;
		}
	}
}
