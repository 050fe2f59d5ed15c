package app.ui2;

import android.view.View;

public final class SnackbarClickListener implements View.OnClickListener
{
	public final TipSnackbar snackbar;
	public final int mode;
	
	public SnackbarClickListener(TipSnackbar snackbar, int mode)
	{
		this.mode = mode;
		this.snackbar = snackbar;
	}
	
	@Override
	public void onClick(View v)
	{
		// Every mode dismisses the snackbar, so the mode value has no effect here.
		switch (mode)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			default:
				snackbar.dismiss();
				break;
		}
	}
	
}
