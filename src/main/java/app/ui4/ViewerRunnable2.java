/*
 * Runs on the UI thread for ViewerActivity. Mode 0 sets its progress bar to value, and any other
 * mode treats value as a string resource id and shows it in an error dialog titled with the
 * temporary file error text.
 */
package app.ui4;

import app.reader.ui3.AlertDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ViewerActivity;

public final class ViewerRunnable2 implements Runnable {
    public final int mode;
    public final ViewerActivity activity;
    public final int value;
    public ViewerRunnable2(ViewerActivity viewerActivity, int value, int mode) {
        this.mode = mode;
        this.activity = viewerActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ViewerActivity viewerActivity = this.activity;
        switch (mode) {
            case 0:
                // ProgressBar.setProgress clamps value to the bar's range.
                viewerActivity.progressBar.setProgress(this.value);
                return;
            default:
                int flags = ViewerActivity.UNUSED_FLAG;
                AlertDialogFragment newInstance = AlertDialogFragment.newInstance();
                ActionDispatcher actionDispatcher = new ActionDispatcher(0, viewerActivity);
                // value is passed as a string resource, so callers using this mode must pass a
                // resource id, not a number; the dialog gets an ActionDispatcher bound to this
                // activity.
                newInstance.setContent(R.string.error_temporary_file, this.value, false, false, actionDispatcher);
                newInstance.show(viewerActivity.getSupportFragmentManager(), "dialog");
                return;
        }
    }
}
