/*
 * Fills a shared-element name map for the cover transition: whatever the variant, it clears the
 * map and maps "cover_transit" to the cover image view found under the host's root view.
 */
package app.reader.ui2;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import app.reader.DataHolder;

import java.util.Map;

public final class CoverTransitCallback extends DataHolder {
    public final int variant;
    public final LibraryFlexFragment host;

    public CoverTransitCallback(LibraryFlexFragment host, int variant) {
        super(1, false);
        this.variant = variant;
        this.host = host;
    }

    @Override
    public final void setParams(Map map) {
        switch (this.variant) {
            case 0:
                // Clearing first drops any earlier entries, so the map ends with just this one
                // pair; if no view has that id, findViewById returns null and null is what gets
                // stored.
                map.clear();
                View coverView = this.host.rootView.findViewById(R.id.coverImageView);
                map.put("cover_transit", coverView);
                return;
            default:
                map.clear();
                View coverView2 = this.host.rootView.findViewById(R.id.coverImageView);
                map.put("cover_transit", coverView2);
                return;
        }
    }
}
