/*
 * Posts one TaskRunnable to a view of a ComicItemViewHolder, so that the work runs on that view's
 * UI thread instead of on this thread. Modes 0 and 1 post codes 10 and 11 to the root view, and do
 * nothing when it is null. Any other mode posts code 26 to the progress bar.
 */
package app.adapter;

import android.view.View;

import app.tasks.TaskRunnable;
import app.ui.holder.ComicItemViewHolder;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

public final class ViewRefreshThread extends Thread {

    public final int mode;
    public final ComicItemViewHolder host;
    public final ComicBookData comicBook;

    public ViewRefreshThread(ComicItemViewHolder holder, ComicBookData comicBook, int viewMode) {
        this.mode = viewMode;
        this.host = holder;
        this.comicBook = comicBook;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                View view = this.host.rootView;
                if (view != null) {
                    view.post(new TaskRunnable(10, this));
                    return;
                }
                return;
            }

            case 1: {
                View view = this.host.rootView;
                if (view != null) {
                    view.post(new TaskRunnable(11, this));
                    return;
                }
                return;
            }

            default:
                // Any exception from the post, such as a null progress bar, is swallowed, and the
                // thread simply ends.
                try {
                    this.host.progressBar.post(new TaskRunnable(26, this));
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
