/*
 * Handles the buttons of BatchCollectionDialog. Mode 0 closes the dialog. The other modes lock the
 * dialog, swap the collection list for the progress layout, size the progress bar to the number of
 * comics, and start a BatchActionThread that does the database work.
 */
package app.dialogs;

import android.view.View;
import android.widget.ProgressBar;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * Mode 0 calls dismiss directly. Mode 1 starts removal from the owner's collection. Any other mode
 * starts adding comics to the unused collections.
 */
public final class BatchCollectionClickListener implements View.OnClickListener {
    public final int mode;
    public final BatchCollectionDialog owner;

    public BatchCollectionClickListener(BatchCollectionDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                    owner.dismiss();
                    break;
            case 1:
                    // Cancelling is disabled while the thread runs. The thread itself dismisses
                    // the dialog when it finishes.
                    owner.setCancelable(false);
                    owner.rootView.findViewById(R.id.collectionsView).setVisibility(View.GONE);
                    // The progress layout replaces the collection list, so no further selection
                    // can be made during the batch.
                    owner.rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

                    ((ProgressBar) owner.rootView.findViewById(R.id.deleteProgress)).setMax(owner.comics.size());

                    (new BatchActionThread(this.owner, 1)).start();
                break;
            default:
                    // Same UI preparation as mode 1, but the thread is started in mode 0, the add
                    // path.
                    owner.setCancelable(false);

                    owner.rootView.findViewById(R.id.collectionsView).setVisibility(View.GONE);
                    owner.rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

                    ((ProgressBar) owner.rootView.findViewById(R.id.deleteProgress)).setMax(owner.comics.size());


                    (new BatchActionThread(this.owner, 0)).start();
        }
    }
}
