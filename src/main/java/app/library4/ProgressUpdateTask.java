/*
 * Runs on the UI thread and writes one report into the sync dialog's main text and progress bar.
 */
package app.library4;

import android.text.Html;

public final class ProgressUpdateTask implements Runnable {
	public final String text;
	public final int max;
	public final int progress;
	public final ProgressThread worker;

	public ProgressUpdateTask(ProgressThread worker, String text, int max, int progress) {
		this.worker = worker;
		this.text = text;
		this.max = max;
		this.progress = progress;
	}

	@Override
	public final void run() {
		String text = this.text;
		int max = this.max;
		int progress = this.progress;
		LibraryUpdateTask syncWorker = worker.syncWorker;
		try {
			// Updates stop only once both the per-file stage (started) and the total stage
			// (finished) have been marked done by StatusUpdateTask.
			if (!syncWorker.started || !syncWorker.finished) {
				SyncDialog dialog = syncWorker.host;
				try {
					dialog.mainProgressText.setText(Html.fromHtml(text));
					dialog.progressBar.setMax(max);
					// progress is zero-based and below max, so progress 4 with max 10 shows as 5
					// of 10.
					dialog.progressBar.setProgress(progress + 1);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		} catch (Exception err2) {
			err2.printStackTrace();
		}
	}
}
