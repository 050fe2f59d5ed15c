/*
 * Shared-element helper for a library list item: it scrolls the host's comic list to the stored
 * position and maps "cover_transit" to that item's cover view. reset only does the scroll and
 * relayout, without touching any map. Both variants behave the same.
 */
package app.reader.ui2;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import app.reader.DataHolder;

import java.util.Map;

public final class SharedCoverTransitCallback extends DataHolder {
    public final int variant;
    public final LibraryFlexFragment host;
    /**
     * Adapter position of the list item whose cover takes part in the transition.
     */
    public final int position;

    public SharedCoverTransitCallback(LibraryFlexFragment host, int position, int variant) {
        super(1, false);
        this.variant = variant;
        this.host = host;
        this.position = position;
    }

    @Override
    public final void setParams(Map map) {
        switch (this.variant) {
            case 0:
                int position = this.position;
                LibraryFlexFragment host = this.host;
                try {
                    // Scrolling is stopped first so that a running fling does not carry the list
                    // away from the requested position.
                    host.comicList.stopScroll();
                    host.comicList.getLayoutManager().scrollToPosition(position);
                    host.comicList.requestLayout();
                    // findViewByPosition returns null when the item's view is not laid out yet,
                    // which can happen right after scrollToPosition, because that call only
                    // requests a layout. The resulting exception is caught, and the map is then
                    // left without a cover entry.
                    View view = host.comicList.getLayoutManager().findViewByPosition(position).findViewById(R.id.comic_cover);
                    map.put("cover_transit", view);
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                int position2 = this.position;
                LibraryFlexFragment host2 = this.host;
                try {
                    host2.comicList.stopScroll();
                    host2.comicList.getLayoutManager().scrollToPosition(position2);
                    host2.comicList.requestLayout();
                    View view2 = host2.comicList.getLayoutManager().findViewByPosition(position2).findViewById(R.id.comic_cover);
                    map.put("cover_transit", view2);
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }

    @Override
    public final void reset() {
        switch (this.variant) {
            case 0:
                LibraryFlexFragment host = this.host;
                // Same scroll steps as setParams, but with no try, so a missing layout manager
                // makes this call throw.
                host.comicList.stopScroll();
                host.comicList.getLayoutManager().scrollToPosition(this.position);
                host.comicList.requestLayout();
                return;
            default:
                LibraryFlexFragment host2 = this.host;
                host2.comicList.stopScroll();
                host2.comicList.getLayoutManager().scrollToPosition(this.position);
                host2.comicList.requestLayout();
                return;
        }
    }
}
