/*
 * Runs on the UI thread and reports the result code carried by a SaveRunnerThread for that
 * thread's owning dialog. Codes 0 and 9 close the dialog. Codes 1, 2, 3, 5 and 6 show the text
 * chosen by errorMessageRes. Code 4 means a read-only destination and leads to a folder permission
 * request. Any other code shows nothing.
 */
package app.imagesave;

import app.reader.ActionClickListener;
import app.reader.ActivityResults;

import android.content.Intent;
import android.view.ViewGroup;

import app.dialogs.MessageDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;

import app.ui2.BaseActivity;
import app.ui2.TipSnackbar;

/**
 * Shows a save result on the UI thread. inDialog picks between MessageDialog messages and tips shown inside
 * the dialog content.
 */
public final class SaveResultRunnable implements Runnable {
	public final boolean inDialog;
	public final SaveRunnerThread task;
	public final int resultCode;

	public SaveResultRunnable(SaveRunnerThread task, int resultCode, boolean inDialog) {
		this.task = task;
		this.resultCode = resultCode;
		this.inDialog = inDialog;
	}

	@Override
	public final void run()
	{
		SaveRunnerThread task = this.task;
		SaveImagePlugin.SaveImageDialog dialog = task.owner;
		
		int code = this.resultCode;
		// Code 0 is success: the storage path is shown, then the dialog is dismissed.
		if (code == 0) {
			MessageDialog.show(dialog.getContext(), R.drawable.ic_save_outline,
					dialog.getString(R.string.plugin_save_image_saved), 
					dialog.storage.path);
			dialog.dismiss();
			return;
		}

		// Code 9 dismisses the dialog and shows no message.
		if(code == 9)
		{
			dialog.dismiss();
			return;
		}
		
		// Outside dialog mode the dialog stays open, so the save button gets its label back and is
		// re-enabled to allow another try. In dialog mode the button is left unchanged.
		if(!this.inDialog)
		{
			dialog.saveButton.setText(R.string.plugin_save_image);
			dialog.saveButton.setEnabled(true);
		}
		
		if(this.inDialog)
		{
			// In this mode every listed error closes the dialog after showing its message. Code 4
			// is the exception, because the dialog must stay alive for the retry.
			switch (code) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
					MessageDialog.show(dialog.getContext(),
							R.drawable.ic_save_warning, R.string.plugin_save_image_error,
							SaveImagePlugin.SaveImageDialog.errorMessageRes(code)
					);
					dialog.dismiss();
					return;
				case 4:
					// read-only destination: ask for permission on the folder, then retry
					MessageDialog.show(dialog.getContext(),
							R.drawable.ic_save_warning, dialog.getString(R.string.plugin_save_image_error_read_only),
							dialog.getString(R.string.folder_pick_permission)
					);
					// The storage path goes to PermissionManagerActivity as "path".
					// StorageResultCallback with mode 0 then retries the save on RESULT_OK, or
					// dismisses the dialog and shows the mkdir error.
					Intent intent = new Intent(dialog.getContext(), PermissionManagerActivity.class);
					intent.putExtra("path", dialog.storage.path);
					((BaseActivity) ActivityResults.getInstance().getCurrentActivity()).fragmentController.launch(intent, new StorageResultCallback(task, 0));
					return;
				// Unlisted codes return silently and leave the dialog and its button as they were.
				default:
					return;
			}
		} else {
			// Here errors appear as tips inside the dialog content, and the dialog stays open.
			switch (code) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
					TipSnackbar.makeTip((ViewGroup) dialog.rootView.findViewById(R.id.dialog_content),
							R.string.plugin_save_image_error,
							SaveImagePlugin.SaveImageDialog.errorMessageRes(code),
							0, null
					).show();
					return;
				case 4:
					// Unlike the message for codes 1 to 6, this tip carries a permission_request
					// action, handled by ActionClickListener with code 24 and this task.
					TipSnackbar.makeTip((ViewGroup) dialog.rootView.findViewById(R.id.dialog_content),
							R.string.plugin_save_image_error_read_only,
							R.string.folder_pick_permission,
							R.string.permission_request,
							new ActionClickListener(24, task)
					).show();
					return;
				default:
					return;
			}
		}
	}
}
