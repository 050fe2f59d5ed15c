/*
 * Handles the taps on a comic folder screen's toolbar and selection bar, one instance per button,
 * with the action number choosing the behavior. The selection actions work on the host's
 * comicAdapter. In it, pending holds the comics shown in the tail of items and selected holds the
 * checked ones; after each change the four batch buttons and the "selected/total" counter are
 * updated to match. The batch buttons open a dialog on the current selection and give it a
 * UiThreadTask bound to the host. The other actions leave selection mode, cycle the column layout,
 * exit the screen or open the customization dialog.
 */
package app.reader.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import app.adapter.ComicListAdapter2;
import app.dialogs.BatchCollectionDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.FavoriteSelectionDialog;
import app.dialogs.SetStatusDialog;
import app.metadata.util.ConnectionType;
import app.ui.holder.ComicItemViewHolder2;
import app.ui2.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Locale;

public final class ActionModeClickListener implements View.OnClickListener {
    /**
     * Fixed at construction: 0 selects all, 1 goes back, 2 cycles the layout, 3 inverts, 4 to 7
     * open batch dialogs, 8 closes selection, 9 exits, and any other value opens customization.
     */
    public final int action;
    public final ComicFolderFragment host;

    public ActionModeClickListener(ComicFolderFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        ComicFolderFragment host = this.host;
        switch (this.action) {
            case 0: {
                ComicListAdapter2 adapter = host.comicAdapter;
                // Select all empties selected and refills it from pending, so comics outside
                // pending never stay selected.
                ArrayList selected = adapter.selected;
                selected.clear();
                selected.addAll(adapter.pending);
                if (adapter.recyclerView != null) {
                    // pending fills the last pending.size() positions of items: with 10 items and
                    // 4 pending, positions 6 to 9 are visited. Rows that are not laid out return
                    // no holder and are skipped here.
                    int i = adapter.items.size() - adapter.pending.size();
                    int size = adapter.items.size();
                    for (; i < size; i++) {
                        if (adapter.recyclerView.findViewHolderForAdapterPosition(i) != null) {
                            RecyclerView recyclerView = adapter.recyclerView;
                            ComicItemViewHolder2 holder = (ComicItemViewHolder2) recyclerView.findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
                            }
                        }
                    }
                }

                // After select all every pending comic is selected, so the batch buttons are
                // enabled outright rather than checked against the selection.
                host.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(true);
                host.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(true);
                host.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(true);
                host.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(true);
                ((TextView) host.rootView.findViewById(R.id.selectionText))
                        .setText(String.format(Locale.getDefault(), "%d/%d", host.comicAdapter.selected.size(),
                                host.comicAdapter.items.size()));
                return;
            }
            case 1:
                // Back leaves selection mode first and navigates up only when selection mode is
                // already off.
                if (host.selectionMode) {
                    host.setSelectionMode(false);
                } else {
                    host.navigateUp();
                }
                return;
            case 2: {
                // Cycles the mode 1 → 2 → 3 → 1, gives each mode its own icon and stores the new
                // mode, passed through ConnectionType.ordinal, under "main_book_list_mode". Any
                // other value is left unchanged, but the grid is still refreshed.
                int mode = host.columnMode;
                if (mode == 1) {
                    host.listModeButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                    host.columnMode = 2;
                    KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.ordinal(host.columnMode), "main_book_list_mode");
                } else if (mode == 2) {
                    host.listModeButton.setIcon(R.drawable.ic_view_list_outline);
                    host.columnMode = 3;
                    KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.ordinal(host.columnMode), "main_book_list_mode");
                } else if (mode == 3) {
                    host.listModeButton.setIcon(R.drawable.ic_view_grid_outline);
                    host.columnMode = 1;
                    KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.ordinal(host.columnMode), "main_book_list_mode");
                }
                host.refreshGrid();
                return;
            }
            case 3: {
                ComicListAdapter2 adapter = host.comicAdapter;
                ArrayList selected = adapter.selected;
                // Invert walks the same tail positions. The pending index is i minus the offset,
                // so with 10 items and 4 pending, i = 6 maps to pending[0]. Each comic is removed
                // if it was selected and added otherwise.
                for (int i = adapter.items.size() - adapter.pending.size(); i < adapter.items.size(); i++) {
                    ComicBookData comic = (ComicBookData) adapter.pending.get(i - (adapter.items.size() - adapter.pending.size()));
                    boolean removed;
                    if (!selected.remove(comic)) {
                        selected.add(comic);
                        removed = false;
                    } else {
                        removed = true;
                    }
                    // removed is true when the comic was just deselected, so the holder receives
                    // !removed as its new checked state.
                    ComicItemViewHolder2 holder = (ComicItemViewHolder2) adapter.recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        holder.updateCheckState(((ComicFolderFragment) adapter.library.host).selectionMode, !removed);
                    }
                }
                // Unlike select all, these buttons follow the result: an inversion that empties
                // the selection disables all four.
                host.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(!host.comicAdapter.selected.isEmpty());
                host.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(!host.comicAdapter.selected.isEmpty());
                host.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(!host.comicAdapter.selected.isEmpty());
                host.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(!host.comicAdapter.selected.isEmpty());
                ((TextView) host.rootView.findViewById(R.id.selectionText))
                        .setText(String.format(Locale.getDefault(), "%d/%d", host.comicAdapter.selected.size(),
                                host.comicAdapter.items.size()));
                return;
            }
            case 4: {
                // Cases 4 to 7 pass the adapter's selected list to the dialog. Each dialog gets
                // its own UiThreadTask code (2, 1, 3, 0), and the tag names the dialog in the
                // parent fragment manager.
                BaseDialogFragment dialog = DeleteComicsDialog.newInstance(host.comicAdapter.selected);
                dialog.overlayController = new UiThreadTask(host, 2);
                dialog.show(host.getParentFragmentManager(), "batch_delete");
                return;
            }
            case 5: {
                BaseDialogFragment dialog = BatchCollectionDialog.newInstance(host.comicAdapter.selected, false, null);
                dialog.overlayController = new UiThreadTask(host, 1);
                dialog.show(host.getParentFragmentManager(), "batch_collection");
                return;
            }
            case 6: {
                BaseDialogFragment dialog = SetStatusDialog.newInstance(host.comicAdapter.selected);
                dialog.overlayController = new UiThreadTask(host, 3);
                dialog.show(host.getParentFragmentManager(), "batch_set_status");
                return;
            }
            case 7: {
                BaseDialogFragment dialog = FavoriteSelectionDialog.newInstance(host.comicAdapter.selected, false);
                dialog.overlayController = new UiThreadTask(host, 0);
                dialog.show(host.getParentFragmentManager(), "batch_favorite");
                return;
            }
            case 8:
                // The selection is cleared before refreshVisibleHolders runs, so the refresh sees
                // an empty selection.
                host.rootView.findViewById(R.id.actionView).setVisibility(View.GONE);
                host.setSelectionMode(false);
                host.comicAdapter.selected.clear();
                host.comicAdapter.refreshVisibleHolders();
                return;
            case 9:
                host.animateExit();
                return;
            default:
                // Shown in the activity's fragment manager, not the parent one that the batch
                // dialogs use.
                LibraryCustomizationDialog.newInstance(host.mainActivity, 2).show(host.requireActivity().getSupportFragmentManager(), "customization_dialog");
                return;
        }
    }
}
