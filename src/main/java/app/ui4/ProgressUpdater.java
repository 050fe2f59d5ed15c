/*
 * Runnable that refreshes the save-progress views on the UI thread. It sets the bar, the "writing"
 * title, an estimated bytes-written over total text and an item counter.
 */
package app.ui4;

import android.widget.TextView;

import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ProgressUpdater implements Runnable {
    public final ComicEditorUiUpdater owner;
    public final LinearProgressIndicator progressBar;
    public final int progress;
    public final TextView titleView;
    public final TextView percentView;
    public final TextView countView;
    public final int current;
    public final long total;

    public ProgressUpdater(
        ComicEditorUiUpdater uiUpdater, LinearProgressIndicator progressBar, int progress, TextView title,
        TextView percent, TextView count, int current, long total
    ) {
        this.owner = uiUpdater;
        this.progressBar = progressBar;
        this.progress = progress;
        this.titleView = title;
        this.percentView = percent;
        this.countView = count;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        int p = progress;

        progressBar.setProgressCompat(p, true);
        titleView.setText(br.com.telbetix.kuro_reader_pro.open.R.string.edit_comic_save_writing_cbz);
        // The estimate scales the owner's total by the percentage in long arithmetic. For example,
        // a totalBytes of 2,000,000 at p = 25 gives 500,000, shown as roughly half of the total.
        long estimatedBytes = owner.totalBytes * p / 100L;
        String sizeText = Utils.formatFileSize(estimatedBytes);
        String totalText = Utils.formatFileSize(owner.totalBytes);
        percentView.setText(sizeText + " / ~" + totalText);
        // Produces text such as "3/12", from the current value given to updateProgress and the
        // totalCount fixed in the owner.
        countView.setText(current + "/" + total);
    }
}
