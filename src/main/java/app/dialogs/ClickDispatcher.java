package app.dialogs;

import android.animation.Animator;
import android.os.IBinder;
import android.view.View;
import android.view.ViewAnimationUtils;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.widget.CheckboxRoundView;

import app.library4.LibraryUpdateTask;
import app.library4.SyncDialog;

/**
 * The target's type depends on mode, and a mismatched pairing fails with ClassCastException on
 * click. Modes 1 and 3 both expect CacheSettingsFragment, and unlisted modes expect
 * LibraryUpdateTask.
 */
public final class ClickDispatcher implements View.OnClickListener {
	
	public final int mode;
	public final Object target;
	
	public ClickDispatcher(int mode, Object target){
		this.mode = mode;
		this.target = target;
	}
	
	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 1 -> ((CacheSettingsFragment)target).dismiss();
			case 2 -> ((TouchActionSelectorFragment)target).dismiss();
			case 3 -> ((CacheSettingsFragment)target).dismiss();
			case 4 -> {
				CheckboxRoundView self = (CheckboxRoundView) target;
				self.toggle();
			}
			case 5 -> {
				SyncDialog syncDialog = (SyncDialog) target;
				// This only raises the cancelled flag. The label changes even when no worker is
				// running.
				syncDialog.syncActionButton.setText(R.string.canceling);
				LibraryUpdateTask syncWorker = syncDialog.syncWorker;
				if(syncWorker != null) {
					syncWorker.cancelled = true;
				}
				
			}
			case 0 -> {
				ManageLibraryFoldersFragment self = (ManageLibraryFoldersFragment) target;
				self.setCancelable(false);
				int x = self.rootView.getWidth();
				int y = self.rootView.getHeight();
				// get the center for the clipping circle
				// get the final radius for the clipping circle
				float finalRadius = (float) Math.sqrt(y * y + x * x);

				// create the animator for this view (the start radius is zero)
				Animator anim =
						ViewAnimationUtils.createCircularReveal(self.folderAddView, v.getLeft() + (v.getWidth()/2), v.getTop() + (v.getHeight()/2), 0, finalRadius);

				// make the view visible and start the animation if it is attached to a window
				self.folderAddView.setVisibility(View.VISIBLE);
				IBinder token = self.folderAddView.getWindowToken();
				if(token != null) {
					anim.start();
				}
			}
			default -> ((LibraryUpdateTask)target).host.dismiss();
		}
	}
}
