package app.imagesave;

import android.app.Activity;
import android.view.ViewGroup;

import app.dialogs.MessageDialog;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.reader.ResultCallback;
import app.ui2.TipSnackbar;

/**
 * Handles the outcome of the permission screen. Mode 0 reports failure through MessageDialog, other modes
 * through a tip in the dialog content.
 */
public final class StorageResultCallback implements ResultCallback {
	public final int mode;
	public final SaveRunnerThread task;

	public StorageResultCallback(SaveRunnerThread task, int mode) {
		this.mode = mode;
		this.task = task;
	}
	
	@Override
	public final void onResult(Object payload)
	{
		androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) payload;
		
		if(mode == 0)
		{
			SaveRunnerThread task = this.task;
			SaveImagePlugin.SaveImageDialog sid = task.owner;
			// RESULT_OK retries the save with true passed as the last flag. Any
			// other value dismisses the dialog and shows the mkdir error.
			if (result.getResultCode() == Activity.RESULT_OK) {
				sid.startSave(SaveImagePlugin.SaveImageDialog.saveAll(sid), true);
			} else {
				sid.dismiss();
				MessageDialog.show(sid.getContext(), R.drawable.ic_save_warning,
						sid.getString(R.string.plugin_save_image_error),
						sid.getString(R.string.plugin_save_image_error_mkdir)
				);
			}
		} else {
			SaveRunnerThread task = this.task;
			SaveImagePlugin.SaveImageDialog sid = task.owner;
			if (result.getResultCode() == Activity.RESULT_OK) {
				sid.startSave(SaveImagePlugin.SaveImageDialog.saveAll(sid), true);
			} else {
				TipSnackbar.makeTip((ViewGroup) sid.rootView.findViewById(R.id.dialog_content),
						R.string.plugin_save_image_error,
						R.string.plugin_save_image_error_mkdir,
						0, null
				).show();
			}
		}
	}
}
