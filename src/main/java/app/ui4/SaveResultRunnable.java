/*
 * Shows the outcome of a comic save on the edit screen: kind 0 means success and any other kind
 * failure, and message holds the saved path or the error detail. It changes views, so it has to
 * run on the main thread.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;

public final class SaveResultRunnable implements Runnable {
    public final ProgressCallback owner;
    public final String message;
    public final int kind;

    public SaveResultRunnable(ProgressCallback owner, String message, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EditComicActivity activity = (EditComicActivity) owner.activity;
                // Swaps the saving screen for the saved one and shows message as the saved path.
                activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.save_screen_saving).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.save_task_saved_path)).setText(message);
                ((TextView) activity.findViewById(R.id.save_screen_saving_text)).setText(R.string.edit_comic_save_saved);
                return;
            default:
                EditComicActivity activity2 = (EditComicActivity) owner.activity;
                app.dialogs.MessageDialog.show(activity2, R.drawable.ic_save_warning, activity2.getString(R.string.edit_comic_save_error), message);
                // INVISIBLE hides the finish button but keeps its space in the layout.
                activity2.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                return;
        }
    }
}
