package app.imagesave;

import android.view.View;

/**
 * Mode 0 only flags the dialog as cancelled; any other mode calls dismiss().
 */
public final class DialogButtonListener implements View.OnClickListener {
	public final int mode;
	public final SaveImagePlugin.SaveImageDialog dialog;
	
	public DialogButtonListener(SaveImagePlugin.SaveImageDialog dialog, int mode) {
		this.mode = mode;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		if(mode == 0) this.dialog.cancelled = true;
		else this.dialog.dismiss();
	}
}
