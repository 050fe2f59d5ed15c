package br.com.telbetix.leitor_manga.flex_layout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Finishes ScrollToRememberedItem: when the smooth scroll to the remembered entry settles, that
 * entry gets the press pulse and the pending position is cleared.
 */
public final class RememberedItemScrollListener extends RecyclerView.OnScrollListener {
    public final FileManagerFlexFragment fragment;

    public RememberedItemScrollListener(FileManagerFlexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int position = this.fragment.selectedPosition;
        if (newState != RecyclerView.SCROLL_STATE_IDLE || position == -1) {
            return;
        }
        this.fragment.selectedPosition = -1;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            FileManagerFlexFragment.animateClick(holder.itemView);
        }
    }
}
