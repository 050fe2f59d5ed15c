package app.runnables;

import android.view.View;
import android.widget.ProgressBar;

import app.comic.browser.ComicViewHolder;
import app.dialogs.BatchCollectionDialog;
import app.dialogs.DeleteCacheDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.FavoriteSelectionDialog;
import app.dialogs.FileActionDialog;
import app.dialogs.SetStatusDialog;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.ComicFolderFragment;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * The app's group of small Runnable bodies that take one int. kind picks the body, value is the
 * int and target the object it acts on:
 * 5, 6: scroll the comic list of a ComicCategoryExpandedFragment / ComicFolderFragment back to
 * position value after its adapter was replaced; 7: set the visibility of a view to value;
 * 9, 10, 11, 13: a batch worker finished value steps: the progress bar (deleteProgress) of the
 * BatchCollectionDialog / SetStatusDialog / FavoriteSelectionDialog / DeleteComicsDialog moves
 * there; 12, 14: the same for the deletion_progress bar of DeleteCacheDialog / FileActionDialog;
 * 15: a file row whose comic is neither recent nor in the library: its badge stays hidden, if the
 * holder still shows position value.
 */
public final class IntRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public IntRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                ((ComicCategoryExpandedFragment) target).recyclerView.scrollToPosition(value);
                return;
            case 6:
                ((ComicFolderFragment) target).comicList.scrollToPosition(value);
                return;
            case 7:
                ((View) target).setVisibility(value);
                return;
            case 9:
                setDialogProgress(((BatchCollectionDialog) target).rootView);
                return;
            case 10:
                setDialogProgress(((SetStatusDialog) target).rootView);
                return;
            case 11:
                setDialogProgress(((FavoriteSelectionDialog) target).rootView);
                return;
            case 13:
                setDialogProgress(((DeleteComicsDialog) target).rootView);
                return;
            case 12:
                ((DeleteCacheDialog) target).progressBar.setProgress(value);
                return;
            case 14:
                ((FileActionDialog) target).progressBar.setProgress(value);
                return;
            case 15: {
                ComicViewHolder holder = (ComicViewHolder) target;
                if (holder.getLayoutPosition() == value) {
                    holder.badgeView.setVisibility(View.GONE);
                }
                return;
            }
            default:
                throw new IllegalStateException("IntRunnable: unknown kind " + kind);
        }
    }

    private void setDialogProgress(View rootView) {
        if (rootView != null) {
            ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.deleteProgress);
            if (bar != null) {
                bar.setProgress(value);
            }
        }
    }
}
