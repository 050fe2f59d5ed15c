/*
 * Handles the buttons of DeleteComicsDialog, with the action chosen by the index given at
 * registration. The accept path locks the dialog and swaps the confirmation view for a progress
 * layout. That progress bar is sized to the number of comics, and a WorkerThread with code 10 is
 * then started on the dialog.
 */
package app.dialogs;

import android.view.View;
import android.widget.ProgressBar;

import app.ui4.WorkerThread;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class DeleteComicsClickListener implements View.OnClickListener {
    public final int index;
    public final DeleteComicsDialog owner;

    public DeleteComicsClickListener(DeleteComicsDialog dialog, int index) {
        this.index = index;
        this.owner = dialog;
    }

    @Override
    public final void onClick(View v) {
        View rootView;
        // Index 0 calls dismiss, and index 1 starts the deletion. Any other index only raises
        // cancelRequested; the flag does not stop the running worker by itself.
        switch (this.index) {
            case 0:
                this.owner.dismiss();
                return;
            case 1:
                DeleteComicsDialog thisDialog = this.owner;
                // Making the dialog non-cancelable stops a back press or outside tap from closing
                // it while the worker runs.
                thisDialog.setCancelable(false);
                rootView = thisDialog.rootView;
                rootView.findViewById(R.id.delete_main_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                ((ProgressBar)rootView.findViewById(R.id.deleteProgress)).setMax(thisDialog.comics.size());
                new WorkerThread(10, thisDialog).start();
                break;
            default:
                this.owner.cancelRequested = true;
                break;
        }
    }

}
