/*
 * Handles the buttons of FavoriteSelectionDialog. The accepting path locks the dialog and shows
 * the progress layout with "please wait" text, leaving the other views as they are. It then starts
 * a WorkerThread with code 8 on the dialog.
 */
package app.dialogs;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui4.WorkerThread;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class FavoriteSelectionClickListener implements View.OnClickListener {
    public final int index;
    public final FavoriteSelectionDialog owner;

    public FavoriteSelectionClickListener(FavoriteSelectionDialog dialog, int index) {
        this.index = index;
        this.owner = dialog;
    }

    @Override
    public final void onClick(View v) {
        View rootView;
        // Index 0 calls dismiss, and every other index starts the worker. comics must be non-null here
        // because its size sets the progress maximum, one step per comic.
        switch (this.index) {
            case 0:
                this.owner.dismiss();
                return;
            default:
                FavoriteSelectionDialog thisDialog = this.owner;
                // While the worker runs, the dialog cannot be closed by a back press or outside
                // tap.
                thisDialog.setCancelable(false);
                rootView = thisDialog.rootView;
                rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.loading_text)).setText(R.string.please_wait);
                ((ProgressBar)rootView.findViewById(R.id.deleteProgress)).setMax(thisDialog.comics.size());
                new WorkerThread(8, thisDialog).start();
                break;
        }
    }

}
