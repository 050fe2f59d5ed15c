/*
 * Runs a DataHolder's work, or closes a loading dialog, depending on mode. Mode 0 calls prepare,
 * sends any exception to notifyFailure, and calls notifyComplete whether or not prepare throws.
 * Every other mode dismisses the LoadingDialogFragment held in task.payload.
 */
package app.dialogs;

import app.reader.DataHolder;

/**Helper for running background tasks**/
public final class BackgroundTask implements Runnable {
	
	public final DataHolder task;
	public final int mode;
	
	public BackgroundTask(int mode, DataHolder task) {
		this.mode = mode;
		this.task = task;
	}
	
	@Override
	public final void run() {
		switch (mode){
			case 0 -> {
				try {
					task.prepare();
				} catch(Exception e) {
					task.notifyFailure(e);
				} finally {
					task.notifyComplete();
				}
			}
			case 1 -> {
				LoadingDialogFragment lock = (LoadingDialogFragment) task.payload;
				lock.dismiss();
			}
			default -> {
				LoadingDialogFragment lock = (LoadingDialogFragment) task.payload;
				lock.dismiss();
			}
		}
	}
}
