/*
 * Sets a progress bar to a value captured at construction; every mode value applies it the same
 * way.
 */
package app.reader.ui;

import android.widget.ProgressBar;

public final class ProgressUpdateRunnable
implements Runnable {
    public final int mode;
    public final ProgressBar bar;
    public final int progress;

    /**
     * The second argument is the progress value and the third the mode, the reverse of the field
     * order.
     */
    public ProgressUpdateRunnable(ProgressBar progressBar, int n, int mode) {
        this.mode = mode;
        this.bar = progressBar;
        this.progress = n;
    }

    @Override
    public final void run() {
        int n = this.mode;
        ProgressBar progressBar = this.bar;
        if (n != 0) {
            progressBar.setProgress(this.progress);
            return;
        }
        progressBar.setProgress(this.progress);
    }
}
