/*
 * Worker-side thread that forwards one progress report from a LibraryUpdateTask to the UI thread
 * of its host fragment. It posts a ProgressUpdateTask for the main bar only when max and progress
 * are known and progress is below max. It then posts a StatusUpdateTask in mode 0 or 1, depending
 * on the status code.
 */
package app.library4;

import androidx.fragment.app.Fragment;

public final class ProgressThread extends Thread {
	public final int max;
	public final LibraryUpdateTask syncWorker;
	public final String message;
	public final int progress;
	public final int status;

	public ProgressThread(LibraryUpdateTask worker, int max, int progress, String message, int status) {
		super();
		syncWorker = worker;
		this.max = max;
		this.progress = progress;
		this.message = message;
		this.status = status;
	}

	@Override
	public final void run() {
		Fragment owner = syncWorker.host;
		int progress = this.progress;
		int max = this.max;
		// -1 marks an unknown value, so reports without a position skip the main bar; if the
		// activity is gone, requireActivity throws and the status update is skipped too.
		if (max != -1 && progress != -1 && progress < max) {
			try {
				owner.requireActivity().runOnUiThread(new ProgressUpdateTask(this, message, max, progress));
			} catch (Exception err) {
				return;
			}
		}
		// 2001/2002 update the per-file counter, 2003/2004 the total files counter
		switch (status) {
			// Any other status code posts nothing after the main bar update.
			case 2001:
			case 2002: {
				try {
					owner.requireActivity().runOnUiThread(new StatusUpdateTask(this, progress, max, status, 0));
				} catch (Exception err) { };
				break;
			} case 2003:
			case 2004: {
				try {
					owner.requireActivity().runOnUiThread(new StatusUpdateTask(this, progress, max, status, 1));
				} catch (Exception err) { };
			}
		}
	}
}
