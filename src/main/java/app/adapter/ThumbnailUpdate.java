package app.adapter;

import android.view.View;

import app.ui.holder.FileItemViewHolder;
import app.ui4.WorkerThread;

/**
 * Posted by the file list's worker once it found the library comic of a file row: shows that
 * comic's reading status on the row's badge. Kind 0 comes from the recent list, 1 from the
 * database. A holder that was recycled or rebound to another row meanwhile is left alone.
 */
public final class ThumbnailUpdate implements Runnable {
    public final WorkerThread worker;
    public final FileItemViewHolder holder;
    public final int position;
    public final int status;
    public final int kind;

    public ThumbnailUpdate(WorkerThread worker, FileItemViewHolder holder, int position, int status, int kind) {
        this.worker = worker;
        this.holder = holder;
        this.position = position;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (holder.selected || holder.getBindingAdapterPosition() != position || holder.statusBadge == null) {
            return;
        }
        holder.statusBadge.setVisibility(View.VISIBLE);
        holder.statusBadge.updateBadge(status, -1);
    }
}
