package app.tasks;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's base for its list adapters: a RecyclerView.Adapter whose holders are BaseViewHolder.
 */
public abstract class PageView extends RecyclerView.Adapter<BaseViewHolder> {

    /** Rebinds every row (BookListUpdater and SelectionUpdateTask call it on their list's adapter). */
    public void refresh() {
        notifyDataSetChanged();
    }
}
