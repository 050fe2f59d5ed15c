/*
 * Updates the comic editor's save screen from a ComicSaveCallback, and must run on the main thread
 * because it touches views. Mode 0 shows a save-error dialog and hides the finish_saving view. Any
 * other mode shows the writing-CBZ status with a size estimate.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import app.dialogs.MessageDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.work.ComicSaveCallback;

public final class SaveProgressUpdater implements Runnable {
    public final ComicSaveCallback owner;
    /**
     * In mode 0 this is passed to getString, so it must be a string resource id; in other modes it
     * is a percentage.
     */
    public final int percent;
    public final int mode;

    public SaveProgressUpdater(ComicSaveCallback owner, int percent, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.percent = percent;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                EditComicActivity activity = (EditComicActivity)this.owner.activity;
                MessageDialog.show(activity, R.drawable.ic_save_warning,
                        activity.getString(R.string.edit_comic_save_error),
                        activity.getString(percent));
                activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            }
            default: {
                ComicSaveCallback saveCallback = this.owner;
                EditComicActivity activity = (EditComicActivity)saveCallback.activity;
                ((TextView)activity.findViewById(R.id.saving_status_text))
                        .setText(R.string.edit_comic_save_writing_cbz);
                ((TextView)activity.findViewById(R.id.saving_status_size))
                        .setText(Utils.formatFileSize((long)percent * saveCallback.delayMillis / 100L)
                                + " / ~" + Utils.formatFileSize(saveCallback.delayMillis));
                return;
            }
        }
    }
}
