/*
 * Updates the comic editor's save screens for a ComicSaveCallback, one change per mode. Mode 0
 * sets the status line by the resync checkbox, 1 shows the saving screen and 2 shows the saved
 * screen with its path. Modes 3, 4 and any other mode show the not-writable error dialog and hide
 * finish_saving. These are the same changes SaveScreenUpdater makes with other mode numbers, so a
 * mode value can't be moved between the two classes. Because it touches views, it must run on the
 * main thread.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import app.dialogs.MessageDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;

import app.work.ComicSaveCallback;

public final class SaveStatusUpdater implements Runnable {
    public final ComicSaveCallback owner;
    public final int mode;

    public SaveStatusUpdater(ComicSaveCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                // resyncFileCheckBox is read when the Runnable runs, so a change made after
                // posting still counts.
                if (activity.resyncFileCheckBox.isChecked()) {
                    ((TextView)activity.findViewById(R.id.saving_status_text))
                            .setText(R.string.sync_library_syncing_file);
                    return;
                } else {
                    ((TextView)activity.findViewById(R.id.saving_status_text))
                            .setText(R.string.edit_comic_save_finishing);
                    return;
                }
            }
            case 1: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                // Hides the saved screen before showing the saving one, the reverse of mode 2.
                activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.GONE);
                activity.findViewById(R.id.save_screen_saving).setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.save_screen_saving).setVisibility(View.GONE);
                ((TextView)activity.findViewById(R.id.save_task_saved_path)).setText(activity.fileHeader.path);
                ((TextView)activity.findViewById(R.id.save_screen_saving_text)).setText(R.string.edit_comic_save_saved);
                return;
            }
            case 3: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                // Modes 3, 4 and the default share this dialog, and the message is always the
                // not-writable one.
                MessageDialog.show(activity, R.drawable.ic_save_warning,
                        activity.getString(R.string.edit_comic_save_error),
                        activity.getString(R.string.error_file_not_writable));
                // INVISIBLE keeps finish_saving's layout space while hiding it.
                activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            }
            case 4: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                MessageDialog.show(activity, R.drawable.ic_save_warning,
                        activity.getString(R.string.edit_comic_save_error),
                        activity.getString(R.string.error_file_not_writable));
                activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            }
            default: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                MessageDialog.show(activity, R.drawable.ic_save_warning,
                        activity.getString(R.string.edit_comic_save_error),
                        activity.getString(R.string.error_file_not_writable));
                activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            }
        }
    }
}
