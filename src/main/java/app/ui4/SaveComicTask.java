/*
 * Updates the comic-editing screen from a Runnable: mode 0 reports a save error, and any other
 * mode shows write progress as a size fraction.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.ui2.BaseActivity;

public final class SaveComicTask implements Runnable {
    public final int mode;
    public final ProgressCallback owner;
    public final int percent;

    public SaveComicTask(ProgressCallback owner, int percent, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.percent = percent;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                EditComicActivity a = (EditComicActivity) owner.activity;
                // In this mode percent holds a string resource id for the error detail, not a
                // percentage.
                app.dialogs.MessageDialog.show(a, R.drawable.ic_save_warning, a.getString(R.string.edit_comic_save_error), a.getString(percent));
                a.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                break;
            }

            default: {
                BaseActivity a = (EditComicActivity) owner.activity;
                ((TextView) a.findViewById(R.id.saving_status_text)).setText(R.string.edit_comic_save_writing_cbz);
                ((TextView) a.findViewById(R.id.saving_status_size)).setText(Utils.formatFileSize(owner.fileId * percent / 100L) + " / ~" + Utils.formatFileSize(owner.fileId));
                break;
            }
        }
    }
}
