/*
 * Switches EditComicActivity's saving screen for a SaveProgressListener. Mode 0 changes the status
 * text to the finishing message, and any other mode swaps the saved panel back to the saving
 * panel.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;

public final class SavingScreenRunnable implements Runnable {
    public final int mode;
    public final SaveProgressListener task;
    public SavingScreenRunnable(SaveProgressListener task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        SaveProgressListener listener = this.task;
        switch (this.mode) {
            case 0:
                ((TextView) listener.activity.findViewById(R.id.saving_status_text)).setText(R.string.edit_comic_save_finishing);
                return;
            default:
                EditComicActivity activity = listener.activity;
                // The saved panel is hidden and the saving panel shown together, so only one of
                // the two is visible.
                activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.GONE);
                activity.findViewById(R.id.save_screen_saving).setVisibility(View.VISIBLE);
                return;
        }
    }
}
