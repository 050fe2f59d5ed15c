/*
 * Runnable that shows a comic's reading badge and refreshes its progress on a list row, skipping
 * the update when the row has moved.
 */
package app.comic.browser;

import android.view.View;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

public final class BadgeUpdateTask implements Runnable {
    public final ComicViewHolder holder;
    public final int position;
    public final ComicBookData comic;
    public final int mode;

    public BadgeUpdateTask(ComicViewHolder holder, int position, ComicBookData comic, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.position = position;
        this.comic = comic;
    }

    @Override
    public void run() {
        // Every mode value reaches the same guarded update.
        switch (mode) {
            case 0:
                // A recycled holder may now show another item; created for position 3 but rebound
                // to 7, the comparison fails and the row is left alone.
                if (holder.getLayoutPosition() == position) {
                    holder.badgeView.setStatus(comic);
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.updateProgress(comic);
                }
                break;
            default:
                if (holder.getLayoutPosition() == position) {
                    holder.badgeView.setStatus(comic);
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.updateProgress(comic);
                }
                break;
        }
    }
}
