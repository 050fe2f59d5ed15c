/*
 * Switches the comic editor's save screens for a ComicSaveCallback, with the change picked by the
 * mode. Mode 0 reveals the saved screen with the file path, and 4 returns to the saving screen.
 * Modes 1 to 3 all show the same not-writable error and hide finish_saving. Any other mode sets
 * the status text according to the resync checkbox. SaveStatusUpdater makes the same changes under
 * different mode numbers, so callers must use the numbering of the class they construct. It
 * touches views, so it must run on the main thread.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import app.dialogs.MessageDialog;

import app.work.ComicSaveCallback;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;

public final class SaveScreenUpdater implements Runnable {
    public final ComicSaveCallback owner;
    public final int mode;

    public SaveScreenUpdater(ComicSaveCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                // Both screens are toggled together, so exactly one of saved and saving is visible
                // afterwards.
                activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.save_screen_saving).setVisibility(View.GONE);
                ((TextView)activity.findViewById(R.id.save_task_saved_path)).setText(activity.fileHeader.path);
                ((TextView)activity.findViewById(R.id.save_screen_saving_text)).setText(R.string.edit_comic_save_saved);
                return;
            }
            case 1: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                MessageDialog.show(activity, R.drawable.ic_save_warning,
                        activity.getString(R.string.edit_comic_save_error),
                        activity.getString(R.string.error_file_not_writable));
                activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            }
            case 2: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                MessageDialog.show(activity, R.drawable.ic_save_warning,
                        activity.getString(R.string.edit_comic_save_error),
                        activity.getString(R.string.error_file_not_writable));
                activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            }
            case 3: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                MessageDialog.show(activity, R.drawable.ic_save_warning,
                        activity.getString(R.string.edit_comic_save_error),
                        activity.getString(R.string.error_file_not_writable));
                activity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
            }
            case 4: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.GONE);
                // Reverses mode 0: hides the saved screen and shows the saving one again.
                activity.findViewById(R.id.save_screen_saving).setVisibility(View.VISIBLE);
                return;
            }
            default: {
                EditComicActivity activity = (EditComicActivity)owner.activity;
                // The checkbox is read at run time; checked shows the syncing-file text, unchecked
                // the finishing text.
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
        }
    }
}
