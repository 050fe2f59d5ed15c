/*
 * Looks up the cover view of one list item and puts it into a map under "cover_transit", as a
 * shared view for a cover transition. kind chooses the list: 0 and 1 read
 * ComicCategoryExpandedFragment.recyclerView, while any other value reads the comicList of the
 * ComicFolderFragment hosting a BookSelection. Kind 0 scrolls to the item and forces a layout so
 * its view exists now; kind 1 and the default only use a view holder that is already bound. reset
 * repeats the scroll for kind 0 only.
 */
package app.reader.ui2;

import android.view.View;

import app.reader.DataHolder;
import app.tasks.BaseViewHolder;
import app.ui.holder.ComicItemViewHolder;
import app.ui.holder.ComicItemViewHolder2;
import app.ui4.DismissListener;
import app.ui4.BookSelection;
import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.Map;

public final class CoverTransitionTask extends DataHolder
{
    public final int kind;
    public final Object target;
    public final int position;

    /**
     * target must match kind: a ComicCategoryExpandedFragment for 0 or 1, a BookSelection whose
     * host is a ComicFolderFragment for any other value, or the casts below throw.
     */
    public CoverTransitionTask(int position, int kind, Object target) {
        super(1, false);
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void setParams(Map map) {
        switch (kind) {
            case 0:
                {
                    ComicCategoryExpandedFragment fragment = (ComicCategoryExpandedFragment) target;
                    androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager;
                    // If the list cannot be stopped or read, the method returns with the map
                    // unchanged.
                    try {
                        fragment.recyclerView.stopScroll();
                        layoutManager = fragment.recyclerView.getLayoutManager();
                    }
                    catch (Exception e) {
                        return;
                    }
                    // Scroll to the item first so that its cover view can be found
                    try {
                        if (layoutManager != null) {
                            layoutManager.scrollToPosition(position);
                        }
                        fragment.recyclerView.requestLayout();
                        // Measuring and laying out at the list's current size runs layout right
                        // away instead of on the next frame, so findViewByPosition can return the
                        // scrolled-to item within this call.
                        fragment.recyclerView.measure(
                                View.MeasureSpec.makeMeasureSpec(fragment.recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(fragment.recyclerView.getHeight(), View.MeasureSpec.EXACTLY));
                        fragment.recyclerView.layout(fragment.recyclerView.getLeft(), fragment.recyclerView.getTop(),
                                fragment.recyclerView.getRight(), fragment.recyclerView.getBottom());
                        if (layoutManager != null) {
                            View view = layoutManager.findViewByPosition(position);
                            if (view != null) {
                                map.put("cover_transit", view.findViewById(R.id.comic_cover));
                            }
                        }
                    }
                    catch (Exception e2) {
                        // Ignorado
                    }
                    break;
                }
            case 1:
                {
                    BaseViewHolder holder;
                    // findViewHolderForAdapterPosition gives null for an item that is not laid
                    // out, and null fails the instanceof test, so an off-screen item adds nothing.
                    holder = (BaseViewHolder) ((ComicCategoryExpandedFragment) target).recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder instanceof ComicItemViewHolder) {
                        map.put("cover_transit", ((ComicItemViewHolder) holder).coverImage);
                    }
                    break;
                }
            default:
                {
                    BaseViewHolder holder;
                    holder = (BaseViewHolder) ((ComicFolderFragment) ((BookSelection) target).host).comicList.findViewHolderForAdapterPosition(position);
                    if (holder instanceof ComicItemViewHolder2) {
                        // Only this branch clears the map first, so "cover_transit" is the only
                        // entry it leaves.
                        map.clear();
                        map.put("cover_transit", ((ComicItemViewHolder2) holder).coverView);
                    }
                    break;
                }
        }
    }

    @Override
    public void reset() {
        // Only kind 0 scrolled the list in setParams, so only it scrolls back to position here;
        // other kinds do nothing.
        switch (kind) {
            case 0:
                {
                    androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager;
                    ((ComicCategoryExpandedFragment) target).recyclerView.stopScroll();
                    layoutManager = ((ComicCategoryExpandedFragment) target).recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(position);
                    }
                    ((ComicCategoryExpandedFragment) target).recyclerView.requestLayout();
                }
        }
    }
}
