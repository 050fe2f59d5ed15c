/*
 * Runnable posted on the UI thread for ComicFolderFragment's selection mode. Mode 0 refreshes the
 * "selected/pending" counter and enables the four action-mode buttons only while something is
 * selected. Modes 1 to 4 each leave selection mode. Any other mode refreshes the adapter when one
 * exists.
 */
package app.reader.ui2;

import android.widget.TextView;

import app.tasks.PageView;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.Locale;

public final class SelectionUpdateTask implements Runnable {

    public final int mode;
    public final ComicFolderFragment fragment;

    public SelectionUpdateTask(ComicFolderFragment comicFolderFragment, int i) {
        this.mode = i;
        this.fragment = comicFolderFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((TextView) this.fragment.rootView.findViewById(R.id.selectionText)).setText(String.format(Locale.getDefault(), "%d/%d", this.fragment.comicAdapter.selected.size(), this.fragment.comicAdapter.pending.size()));
                // Delete, favorite, collection and status actions are enabled together, and only
                // while the selection is not empty.
                this.fragment.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(!this.fragment.comicAdapter.selected.isEmpty());
                this.fragment.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(!this.fragment.comicAdapter.selected.isEmpty());
                this.fragment.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(!this.fragment.comicAdapter.selected.isEmpty());
                this.fragment.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(!this.fragment.comicAdapter.selected.isEmpty());
                return;
            case 1:
                // Modes 1 to 4 behave the same; UiThreadTask posts each of them from a different
                // result mode.
                this.fragment.setSelectionMode(false);
                return;
            case 2:
                this.fragment.setSelectionMode(false);
                return;
            case 3:
                this.fragment.setSelectionMode(false);
                return;
            case 4:
                this.fragment.setSelectionMode(false);
                return;
            default:
                PageView adapter = this.fragment.comicAdapter;
                // A fragment without an adapter yet is skipped.
                if (adapter != null) {
                    adapter.refresh();
                    return;
                }
                return;
        }
    }
}
