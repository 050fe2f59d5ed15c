/*
 * Final UI step of a save, posted once progress reaches 100. It fills the bar, hides the spinner,
 * shows the check icon and switches the status title to the finishing text.
 */
package app.ui4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class SaveFinishedUpdater implements Runnable {
    public final LinearProgressIndicator progressBar;
    public final int progress;
    public final CircularProgressIndicator spinner;
    public final ImageView checkIcon;
    public final TextView statusView;

    public SaveFinishedUpdater(LinearProgressIndicator progressBar, int progress, CircularProgressIndicator spinner, ImageView checkIcon, TextView statusView) {
        this.progressBar = progressBar;
        this.progress = progress;
        this.spinner = spinner;
        this.checkIcon = checkIcon;
        this.statusView = statusView;
    }

    public final void run() {
        progressBar.setProgressCompat(progress, true);
        // INVISIBLE rather than GONE keeps the spinner's space in the layout while the check icon
        // appears.
        spinner.setVisibility(View.INVISIBLE);
        checkIcon.setVisibility(View.VISIBLE);
        statusView.setText(br.com.telbetix.kuro_reader_pro.open.R.string.edit_comic_save_finishing);
    }
}
