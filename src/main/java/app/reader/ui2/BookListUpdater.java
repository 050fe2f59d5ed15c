/*
 * Runs one UI update on the expanded category fragment, chosen by action. Action 0 refreshes the
 * selection counter and the batch menu items, actions 1 to 4 each leave action mode, and any other
 * value refreshes the adapter if one exists. BatchActionCallback schedules these through
 * runOnUiThread or a RecyclerView post, so run touches views on the main thread.
 */
package app.reader.ui2;

import android.widget.TextView;

import app.tasks.PageView;
import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.Locale;

public final class BookListUpdater implements Runnable {
    public final ComicCategoryExpandedFragment owner;
    public final int action;
    public BookListUpdater(ComicCategoryExpandedFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action){
            case 0:
                TextView selText = (TextView) owner.predictiveView.findViewById(R.id.selectionText);
                // The counter shows selected/total, for example 3/20.
                selText.setText(String.format(Locale.getDefault(), "%d/%d", owner.adapter.selectedItems.size(), owner.adapter.comics.size()));
                // The flag is true when at least one comic is selected, and it enables or disables
                // the four batch menu items together.
                boolean empty = !owner.adapter.selectedItems.isEmpty();
                owner.predictiveView.findViewById(R.id.menu_delete_action_mode).setEnabled(empty);
                owner.predictiveView.findViewById(R.id.menu_favorite_action_mode).setEnabled(empty);
                owner.predictiveView.findViewById(R.id.menu_collection_action_mode).setEnabled(empty);
                owner.predictiveView.findViewById(R.id.menu_status_action_mode).setEnabled(empty);
                break;
            case 1:
                owner.setActionMode(false);
                break;
            case 2:
                owner.setActionMode(false);
                break;
            case 3:
                owner.setActionMode(false);
                break;
            case 4:
                owner.setActionMode(false);
                break;
            default:
                // The adapter may be null, in which case nothing is refreshed.
                PageView adapter = owner.adapter;
                if (adapter != null) {
                    adapter.refresh();
                    break;
                }
                break;

        }
    }
}
