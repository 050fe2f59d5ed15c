/*
 * Updates EditComicActivity's saving screen for a SaveProgressListener. In mode 0, progress is a
 * percentage and the status shows the writing message with bytes done out of the listener's
 * totalBytes. In any other mode, progress is a string resource id shown in a save error dialog,
 * and the finish_saving panel is hidden.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class SaveProgressRunnable implements Runnable {
    public final int mode;
    public final SaveProgressListener task;
    public final int progress;
    public SaveProgressRunnable(SaveProgressListener task, int progress, int mode) {
        this.mode = mode;
        this.task = task;
        this.progress = progress;
    }

    @Override
    public final void run() {
        SaveProgressListener listener = this.task;
        switch (this.mode) {
            case 0:
                EditComicActivity activity = listener.activity;
                ((TextView) activity.findViewById(R.id.saving_status_text)).setText(R.string.edit_comic_save_writing_cbz);
                int i = this.progress;
                ((TextView) activity.findViewById(R.id.saving_status_size)).setText(Utils.formatFileSize((listener.totalBytes * ((long) i)) / 100) + " / ~" + Utils.formatFileSize(listener.totalBytes));
                return;
            default:
                EditComicActivity activity2 = listener.activity;
                app.dialogs.MessageDialog.show(activity2, R.drawable.ic_save_warning, activity2.getString(R.string.edit_comic_save_error), activity2.getString(this.progress));
                activity2.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
        }
    }
}
