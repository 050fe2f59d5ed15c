/*
 * Fills in the shared-element map for the cover transition from a file list item. setParams clears
 * the map and finds the view holder bound at position in the fragment's fileList. When that holder
 * is a FileItemViewHolder, it maps cover_transit to the holder's cover view; otherwise the map is
 * left empty. Both modes perform the same steps.
 */
package app.reader.ui2;

import app.reader.DataHolder;
import app.tasks.BaseViewHolder;
import app.ui.holder.FileItemViewHolder;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerReceiver;

import java.util.Map;

public final class SharedElementMapper extends DataHolder {
    public final int mode;
    public final FileManagerReceiver adapter;
    public final int position;


    public SharedElementMapper(FileManagerReceiver adapter, int position, int mode) {
        super(1, false);
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void setParams(Map map) {
        switch (mode){
            case 0:
                // findViewHolderForAdapterPosition returns null when the item is not laid out, and
                // null fails the instanceof test, so the map stays empty.
                BaseViewHolder viewHolder = (BaseViewHolder) this.adapter.fragment.fileList.findViewHolderForAdapterPosition(position);

                map.clear();
                if (viewHolder instanceof FileItemViewHolder) {
                    map.put("cover_transit", ((FileItemViewHolder) viewHolder).coverView);
                }
                break;
            default:
                viewHolder = (BaseViewHolder) this.adapter.fragment.fileList.findViewHolderForAdapterPosition(position);

                map.clear();
                if (viewHolder instanceof FileItemViewHolder) {
                    map.put("cover_transit", ((FileItemViewHolder) viewHolder).coverView);
                }
                break;
        }
    }
}
