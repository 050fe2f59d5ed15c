/*
 * Handles clicks from the expanded comic category screen's action bar and picks what to do from
 * the integer action fixed at construction. Some actions work directly on the owner fragment's
 * adapter selection and on the counter and menu items in its predictiveView. Others open a batch
 * dialog whose overlayController is a BatchActionCallback, which later runs a BookListUpdater on
 * the UI thread to leave action mode. The selection list, the adapter's comics and the view mode
 * all live on the owner, so this listener keeps no state beyond owner and action.
 */
package app.reader.ui2;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicGridAdapter;
import app.comicinfo.Collection2;
import app.database.LibraryDatabase;
import app.metadata.util.ConnectionType;
import app.database.ComicColumns;
import app.ui.holder.ComicItemViewHolder;
import app.ui2.BaseDialogFragment;
import app.dialogs.BatchCollectionDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.FavoriteSelectionDialog;
import app.dialogs.SetStatusDialog;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.util.ArrayList;
import java.util.Locale;

public final class ActionBarClickListener implements View.OnClickListener {
    public final ComicCategoryExpandedFragment owner;
    /**
     * Chooses the branch in onClick. Values 0 to 9 each have their own case, and any other value
     * opens the status dialog.
     */
    public final int action;
    public ActionBarClickListener(ComicCategoryExpandedFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (action){
            case 0:
                owner.startEnterAnimation();
                break;
            // Batch favorite: the dialog gets the live selection list, and its result callback
            // uses action 0, which ends action mode.
            case 1:
                BaseDialogFragment d = FavoriteSelectionDialog.newInstance(owner.adapter.selectedItems, false);
                d.overlayController = new BatchActionCallback(owner, 0);
                d.show(owner.getChildFragmentManager(), "batch_favorite");
                break;
            // Cancels selection: hides the action bar view, leaves action mode, and empties both
            // the selection list and the adapter's own selection state.
            case 2:
                View actionView = owner.predictiveView.findViewById(R.id.actionView);
                actionView.setVisibility(View.GONE);
                owner.setActionMode(false);
                owner.adapter.selectedItems.clear();
                owner.adapter.clearSelection();
                break;
            case 3:
                // The customization dialog is shown on the activity's fragment manager, while the
                // batch dialogs below use this fragment's child manager.
                final LibraryCustomizationDialog dialog = LibraryCustomizationDialog.newInstance(owner.activity, 2);
                dialog.show(owner.requireActivity().getSupportFragmentManager(), "customization_dialog");
                break;
            case 4:
                // Works as a close button: in action mode a press only leaves action mode, and
                // outside it the enter animation runs.
                if (owner.inActionMode) {
                    owner.setActionMode(false);
                } else {
                    owner.startEnterAnimation();
                }
                break;
            case 5:

                // Cycles the view mode 1 to 2 to 3 and back to 1. Each step sets the button icon
                // and saves the new mode under main_book_list_mode through
                // ConnectionType.toSavedValue. For example, mode 2 shows the list icon, becomes 3
                // and is saved. A value outside 1 to 3 matches no branch, so nothing is saved, but
                // refreshList still runs.
                if (owner.viewMode == 1) {
                    owner.listModeButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                    owner.viewMode = 2;
                    KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.toSavedValue(owner.viewMode), "main_book_list_mode");
                } else {
                    if (owner.viewMode == 2) {
                        owner.listModeButton.setIcon(R.drawable.ic_view_list_outline);
                        owner.viewMode = 3;
                        KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.toSavedValue(owner.viewMode), "main_book_list_mode");
                    } else {
                        if (owner.viewMode == 3) {
                            owner.listModeButton.setIcon(R.drawable.ic_view_grid_outline);
                            owner.viewMode = 1;
                            KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.toSavedValue(owner.viewMode), "main_book_list_mode");
                        }
                    }
                }
                owner.refreshList();
                break;
            case 6:
                {
                    // Select every comic and mark the visible items as selected
                    ComicGridAdapter adapter = owner.adapter;
                    ArrayList selected = adapter.selectedItems;
                    // The selection is cleared first so that comics already selected are not added
                    // a second time.
                    selected.clear();
                    ArrayList comics = adapter.comics;
                    selected.addAll(comics);
                    if (adapter.recyclerView != null) {
                        // Index i walks the RecyclerView's child views, not adapter positions.
                        // getChildAt returns null once i passes the number of attached children,
                        // so only views on screen are rebound as checked.
                        int size = comics.size();
                        for (int i = 0; i < size; i++) {
                            if (adapter.recyclerView.getChildAt(i) != null) {
                                RecyclerView recyclerView = adapter.recyclerView;
                                ComicItemViewHolder holder = (ComicItemViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                                if (holder != null) {
                                    holder.bindCheckable(true, true);
                                }
                            }
                        }
                    }
                    // Every comic is now selected, so all four batch actions are enabled. The
                    // counter reads selected/total, for example 12/12 for a list of 12.
                    TextView selectionText = (TextView) owner.predictiveView.findViewById(R.id.selectionText);
                    owner.predictiveView.findViewById(R.id.menu_delete_action_mode).setEnabled(true);
                    owner.predictiveView.findViewById(R.id.menu_favorite_action_mode).setEnabled(true);
                    owner.predictiveView.findViewById(R.id.menu_collection_action_mode).setEnabled(true);
                    owner.predictiveView.findViewById(R.id.menu_status_action_mode).setEnabled(true);
                    selectionText.setText(String.format(Locale.getDefault(), "%d/%d", owner.adapter.selectedItems.size(), owner.adapter.comics.size()));
                    break;
                }
            case 7:
                {
                    // Invert the selection state of every comic
                    ComicGridAdapter adapter = owner.adapter;
                    ArrayList selected = adapter.selectedItems;
                    ArrayList comics = adapter.comics;
                    for (int i = 0; i < comics.size(); i++) {
                        ComicBookData data = (ComicBookData) comics.get(i);
                        boolean wasSelected;
                        // remove returns true only when the comic was selected, so one call both
                        // tests and deselects it; otherwise the comic is added. For example, with
                        // comics A and B and selection {A}, the result is {B}.
                        if (!selected.remove(data)) {
                            selected.add(data);
                            wasSelected = false;
                        } else {
                            wasSelected = true;
                        }
                        // A holder is found only for positions that are currently laid out;
                        // off-screen positions return null and are skipped.
                        ComicItemViewHolder holder = (ComicItemViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            holder.bindCheckable(true, !wasSelected);
                        }
                    }
                    TextView selectionText2 = (TextView) owner.predictiveView.findViewById(R.id.selectionText);
                    // After inverting, the batch menu items are enabled only while at least one
                    // comic is still selected.
                    owner.predictiveView.findViewById(R.id.menu_delete_action_mode).setEnabled(!owner.adapter.selectedItems.isEmpty());
                    owner.predictiveView.findViewById(R.id.menu_favorite_action_mode).setEnabled(!owner.adapter.selectedItems.isEmpty());
                    owner.predictiveView.findViewById(R.id.menu_collection_action_mode).setEnabled(!owner.adapter.selectedItems.isEmpty());
                    owner.predictiveView.findViewById(R.id.menu_status_action_mode).setEnabled(!owner.adapter.selectedItems.isEmpty());
                    selectionText2.setText(String.format(Locale.getDefault(), "%d/%d", owner.adapter.selectedItems.size(), owner.adapter.comics.size()));
                    break;
                }
            case 8:
                // Batch delete; its callback uses action 3, which BatchActionCallback turns into
                // an updater that leaves action mode.
                BaseDialogFragment d2 = DeleteComicsDialog.newInstance(owner.adapter.selectedItems);
                d2.overlayController = new BatchActionCallback(owner, 3);
                d2.show(owner.getChildFragmentManager(), "batch_delete");
                break;
            case 9:
                Collection2 collection2 = null;
                // The collection row is looked up only when this category is type 5, using the
                // name held in owner.series. For any other category collection2 stays null and the
                // dialog gets false.
                if (owner.categoryType == 5) {
                    LibraryDatabase database = KuroReaderApp.getInstance().database;
                    String collectionName = owner.series;
                    // sqlEscapeString wraps the name in quotes and doubles any single quotes
                    // inside it, so a name with an apostrophe still forms a valid selection.
                    String selection = "name= " + DatabaseUtils.sqlEscapeString(collectionName);
                    SQLiteDatabase db = (SQLiteDatabase) database.mainReadDb;
                    String[] retColumns = ComicColumns.COLLECTION_COLUMNS;
                    // With limit "1" only the first matching row is read. If no row matches,
                    // moveToFirst returns false and collection2 stays null.
                    Cursor cursor = db.query("collection", retColumns, selection, null, null, null, null, "1");
                    try {
                        boolean moved = cursor.moveToFirst();
                        if (moved) {
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String desc = cursor.getString(cursor.getColumnIndex("description"));
                            String filter = cursor.getString(cursor.getColumnIndex("tag_filter"));
                            collection2 = Collection2.fromRow(id, name, desc, filter);
                        }
                    } catch (Throwable th) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                        }
                        throw th;
                    }
                    cursor.close();
                }
                // The boolean tells the dialog whether a matching collection row was found.
                BaseDialogFragment d3 = BatchCollectionDialog.newInstance(owner.adapter.selectedItems, collection2 != null, collection2);
                d3.overlayController = new BatchActionCallback(owner, 1);
                d3.show(owner.getChildFragmentManager(), "batch_collection");
                break;
            default:
                // Any action above 9 opens the batch status dialog, whose callback uses action 2.
                BaseDialogFragment d4 = SetStatusDialog.newInstance(owner.adapter.selectedItems);
                d4.overlayController = new BatchActionCallback(owner, 2);
                d4.show(owner.getChildFragmentManager(), "batch_set_status");
                break;
        }
    }
}
