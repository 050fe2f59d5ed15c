package app.multimode;

import android.view.View;

import app.adapter.PagePreviewAdapter;
import app.reader.TapListener;
import app.ui.holder.PageThumbViewHolder;

import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;

import gdrive.sync.SyncListener;

/**
 * Taps on a page thumbnail of PagePreviewAdapter. A tap reports the page to the hosting
 * ComicContentFragment's listener, as the adapter's own click does. A long press in selection
 * mode selects every page from the last selected one to this one; otherwise it acts as a tap.
 */
public final class PageClickListener implements TapListener {
    public final PagePreviewAdapter adapter;
    public final int position;
    public final PageThumbViewHolder holder;

    public PageClickListener(PagePreviewAdapter adapter, int position, PageThumbViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view, int x, int y) {
        if (adapter.host == null) {
            return;
        }
        ComicContentFragment fragment = (ComicContentFragment) adapter.host.host;
        SyncListener listener = fragment.sharedState;
        if (listener != null) {
            listener.onStatusChanged(position);
        }
    }

    @Override
    public void onLongPress(View view, int x, int y) {
        int last = adapter.lastSelectedPosition;
        if (!adapter.selectionMode || last < 0 || last == position) {
            onClick(view, x, y);
            return;
        }
        int from = Math.min(last, position);
        int to = Math.max(last, position);
        for (int i = from; i <= to; i++) {
            adapter.selectedPages.add(i);
        }
        adapter.lastSelectedPosition = position;
        adapter.notifyItemRangeChanged(from, to - from + 1);
        if (adapter.selectionCallback != null) {
            adapter.selectionCallback.onScopesChanged(adapter.selectedPages);
        }
    }
}
