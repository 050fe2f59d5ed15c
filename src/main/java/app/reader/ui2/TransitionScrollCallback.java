/*
 * Supplies the shared cover view for a transition from the folder fragment's comic list, stored in
 * the map under cover_transit. Mode 0 takes the view from the holder already bound at the stored
 * position. Any other mode first stops scrolling, scrolls to that position and then looks for the
 * laid-out view. reset repeats that scroll, but only for mode 1.
 */
package app.reader.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.Map;

import app.reader.DataHolder;
import app.ui.holder.ComicItemViewHolder2;

public final class TransitionScrollCallback extends DataHolder {

    public final ComicFolderFragment fragment;
    public final int position;
    public final int mode;

    public TransitionScrollCallback(ComicFolderFragment fragment, int position, int mode)
    {
        super(1, false);
        this.mode = mode;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void setParams(Map map)
    {
        // Only mode 0 has its own case; every other value uses default.
        switch(mode)
        {
        default:
            ComicFolderFragment fragment2 = fragment;
            // Both handlers swallow any exception, so a missing list or layout manager leaves the
            // map unchanged.
            try
            {
                fragment2.comicList.stopScroll();
                final RecyclerView.LayoutManager layoutManager = fragment2.comicList.getLayoutManager();
                try
                {
                    if(layoutManager != null)
                    {
                        layoutManager.scrollToPosition(position);
                    }
                    fragment2.comicList.requestLayout();
                    if(layoutManager != null)
                    {
                        // findViewByPosition only returns a view that is already laid out; if the
                        // item has no view yet, nothing is put and the map keeps its earlier
                        // entries.
                        final View coverView = layoutManager.findViewByPosition(position);
                        if(coverView != null)
                        {
                            map.put("cover_transit", coverView.findViewById(R.id.comic_cover));
                        }
                    }
                }
                catch(Exception exception1) { }
            }
            catch(Exception exception) { }
            return;

        case 0: // '\0'
            RecyclerView.ViewHolder viewholder = fragment.comicList.findViewHolderForAdapterPosition(position);
            if(viewholder instanceof ComicItemViewHolder2)
            {
                // The map is cleared first so cover_transit is its only entry; if the bound holder
                // is not a ComicItemViewHolder2, the map is left as it was.
                map.clear();
                map.put("cover_transit", ((ComicItemViewHolder2)viewholder).coverView);
                return;
            }
            break;
        }
    }

    @Override
    public void reset() {
    	// Unlike setParams, no exception is caught here.
    	if(mode == 1) {
            ComicFolderFragment fragment2 = fragment;
            fragment2.comicList.stopScroll();
            final RecyclerView.LayoutManager layoutManager = fragment2.comicList.getLayoutManager();
            if(layoutManager != null)
            {
                layoutManager.scrollToPosition(position);
            }
            fragment2.comicList.requestLayout();
    	}
    }
}
