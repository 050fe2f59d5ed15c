/*
 * Runs on the UI thread and updates one of the sync dialog's two counters. Mode 0 drives the
 * per-file counter and mode 1 drives the total-files counter. The completion status for a stage
 * sets the worker's started or finished flag, swaps that stage's spinner for a done icon and
 * blocks further updates to it. Exceptions thrown while touching views are swallowed.
 */
package app.library4;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class StatusUpdateTask implements Runnable {
	public final int total;
	public final int mode;
	public final int status;
	public final int index;
	public final ProgressThread worker;

	public StatusUpdateTask(ProgressThread worker, int index, int total, int status, int mode) {
		this.mode = mode;
		this.worker = worker;
		this.index = index;
		this.total = total;
		this.status = status;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				// per-file counter; 2002 marks that stage as done
				int index = this.index;
				int total = this.total;
				LibraryUpdateTask syncWorker = worker.syncWorker;
				try {
					if (!syncWorker.started) {
						SyncDialog dialog = syncWorker.host;
						// Shows a one-based position, so index 0 of total 3 displays "1/3".
						dialog.fileProgressText.setText(index + 1 + "/" + total);
						if (status == 2002) {
							// Setting started here also matters to ProgressUpdateTask, which
							// checks this flag together with finished.
							syncWorker.started = true;
							dialog.getView().findViewById(R.id.process_file_progress_indicator).setVisibility(View.INVISIBLE);
							dialog.getView().findViewById(R.id.process_file_icon).setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception err) {}
				break;
			}
			// Any mode other than 0 lands here; ProgressThread passes 1.
			default: {
				// total files counter; 2004 marks that stage as done
				int index = this.index;
				int total = this.total;
				LibraryUpdateTask syncWorker = worker.syncWorker;
				try {
					if (!syncWorker.finished) {
						SyncDialog dialog = syncWorker.host;
						// The spinner and full alpha are applied on every update, so the total
						// counter becomes fully visible with its first report.
						dialog.getView().findViewById(R.id.circle_progress_indicator2).setVisibility(View.VISIBLE);
						dialog.totalFilesText.setText(index + 1 + "/" + total);
						dialog.totalFilesText.setAlpha(1.0f);
						dialog.getView().findViewById(R.id.process_files_text).setAlpha(1.0f);
						if (status == 2004) {
							syncWorker.finished = true;
							dialog.getView().findViewById(R.id.circle_progress_indicator2).setVisibility(View.INVISIBLE);
							dialog.getView().findViewById(R.id.icon_done_proc_files).setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception err) { }
				break;
			}
		}
	}
}
