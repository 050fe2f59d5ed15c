/*
 * Handles the library screen's clicks in one class, choosing the behaviour from an action code
 * fixed at construction and acting on a LibraryFlexFragment. Some branches open the cloud sync
 * overlay, the folder manager or the customization dialogs. Selection branches edit the
 * ComicLibraryAdapter's selectedComics and then update the checkboxes, the action menu items and
 * the count label. Batch branches open a dialog over that selection, each with a
 * LibraryActionListener whose code picks the refresh run when the dialog reports back. List mode
 * and grouping branches save the choice to preferences before the fragment reloads.
 */
package app.reader.ui2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicLibraryAdapter;
import app.dialogs.BatchCollectionDialog;
import app.dialogs.CollectionCreateDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.FavoriteSelectionDialog;
import app.dialogs.ManageLibraryFoldersFragment;
import app.dialogs.SetStatusDialog;
import app.metadata.util.ConnectionType;
import app.reader.input.DriveSyncFragmentHelper;
import sync.CloudSyncReceiver;
import app.ui.holder.ComicItemViewHolder;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.views.widget.IconButton;

import java.util.Locale;

public final class LibraryClickListener implements View.OnClickListener {

    public final int action;
    public final LibraryFlexFragment fragment;

    public LibraryClickListener(LibraryFlexFragment flexLibraryFragment, int i) {
        action = i;
        fragment = flexLibraryFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LibraryFlexFragment flexLibraryFragment = fragment;
        switch (action) {
            case 0: {
                // The sync receiver is held in a static sInstance. When none exists, the fragment
                // is asked to start the cloud service, and sInstance is read again afterwards, so
                // the overlay opens only if an instance exists by then.
                if (CloudSyncReceiver.sInstance == null) {
                    flexLibraryFragment.initCloudService2();
                }
                CloudSyncReceiver cloudSyncReceiver = CloudSyncReceiver.sInstance;
                if (cloudSyncReceiver != null) {
                    Activity activity = flexLibraryFragment.activity;
                    try {
                        // The overlay is created only for an activity that has not been destroyed.
                        // Any exception while creating or showing it is printed and sent to the
                        // app log instead of escaping the click handler.
                        if (!activity.isDestroyed() && CloudSyncReceiver.sInstance != null) {
                            cloudSyncReceiver.overlay = new DriveSyncFragmentHelper(0, activity);
                            cloudSyncReceiver.overlay.show();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        KuroReaderApp.getInstance().broadcastLog("SyncService -> attachToFragment() : " + e.getMessage());
                        return;
                    }
                }
                return;
            }
            case 1:
                flexLibraryFragment.onSwipeRefresh();
                return;
            case 2: {
                ManageLibraryFoldersFragment manageLibraryFoldersFragment = new ManageLibraryFoldersFragment();
                manageLibraryFoldersFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                // Listener code 4 means that when the folder manager reports back, onResult runs
                // ActionModeRefreshTask code 4.
                manageLibraryFoldersFragment.dismissState = new LibraryActionListener(flexLibraryFragment, 4);
                manageLibraryFoldersFragment.show(flexLibraryFragment.requireActivity().getSupportFragmentManager(), null);
                return;
            }
            case 3:
                // The dialog gets 0 when the library shows all comics (mode 1) and 1 for any
                // grouped mode; case 6 always passes 1.
                LibraryCustomizationDialog.newInstance(flexLibraryFragment.activity, flexLibraryFragment.libraryMode == 1 ? 0 : 1).show(flexLibraryFragment.requireActivity().getSupportFragmentManager(), "customization_dialog");
                return;
            case 4: {
                ComicLibraryAdapter comicLibraryAdapter = (ComicLibraryAdapter) flexLibraryFragment.adapter;
                // Select all: clearing before refilling leaves the selection holding the adapter's
                // comics and nothing chosen earlier that has since left the list.
                comicLibraryAdapter.selectedComics.clear();
                comicLibraryAdapter.selectedComics.addAll(comicLibraryAdapter.comics);
                RecyclerView recyclerView = comicLibraryAdapter.recyclerView;
                if (recyclerView != null) {
                    int size = comicLibraryAdapter.comics.size();
                    // getChildAt takes an index among the rows currently attached to the
                    // RecyclerView, not an adapter position. Only attached rows are redrawn here,
                    // and indexes past the last child return null and are skipped.
                    for (int position = 0; position < size; position++) {
                        View childAt = comicLibraryAdapter.recyclerView.getChildAt(position);
                        if (childAt != null) {
                            RecyclerView list = comicLibraryAdapter.recyclerView;
                            ComicItemViewHolder comicItemViewHolder = (ComicItemViewHolder) list.getChildViewHolder(list.getChildAt(position));
                            if (comicItemViewHolder != null) {
                                comicItemViewHolder.bindCheckable(true, true);
                            }
                        }
                    }
                }
                // Enables all four batch actions. The label then shows selected over total in the
                // default locale, for example 12/12 after selecting all of 12 comics.
                flexLibraryFragment.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(true);
                flexLibraryFragment.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(true);
                flexLibraryFragment.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(true);
                flexLibraryFragment.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(true);
                ((TextView) flexLibraryFragment.rootView.findViewById(R.id.selectionText)).setText(String.format(Locale.getDefault(), "%d/%d", Integer.valueOf(((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics.size()), Integer.valueOf(((ComicLibraryAdapter) flexLibraryFragment.adapter).comics.size())));
                return;
            }
            case 5: {
                CollectionCreateDialog collectionCreateDialog = new CollectionCreateDialog();
                collectionCreateDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                collectionCreateDialog.show(flexLibraryFragment.activity.getSupportFragmentManager(), "create_Collection_dialog");
                return;
            }
            case 6:
                LibraryCustomizationDialog.newInstance(flexLibraryFragment.activity, 1).show(flexLibraryFragment.requireActivity().getSupportFragmentManager(), "customization_dialog");
                return;
            case 7: {
                // Action mode is switched off before either menu entry acts; ids other than the
                // two below do only this.
                if (flexLibraryFragment.actionMode) {
                    flexLibraryFragment.setActionMode(false);
                }
                int id = view.getId();
                if (id == R.id.library_options) {
                    LibraryCustomizationDialog.newInstance(flexLibraryFragment.activity, flexLibraryFragment.libraryMode == 1 ? 0 : 1).show(flexLibraryFragment.requireActivity().getSupportFragmentManager(), "customization_dialog");
                    return;
                } else if (id == R.id.library_add_folder) {
                    ManageLibraryFoldersFragment manageLibraryFoldersFragment = new ManageLibraryFoldersFragment();
                    manageLibraryFoldersFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                    // Same folder manager as case 2, but with listener code 6, which onResult also
                    // maps to task code 4.
                    manageLibraryFoldersFragment.dismissState = new LibraryActionListener(flexLibraryFragment, 6);
                    manageLibraryFoldersFragment.show(flexLibraryFragment.requireActivity().getSupportFragmentManager(), null);
                    return;
                } else {
                    return;
                }
            }
            case 8:
                flexLibraryFragment.onSwipeRefresh();
                flexLibraryFragment.setActionMode(false);
                return;
            case 9: {
                ComicLibraryAdapter comicLibraryAdapter = (ComicLibraryAdapter) flexLibraryFragment.adapter;
                for (int position = 0; position < comicLibraryAdapter.comics.size(); position++) {
                    ComicBookData comic = comicLibraryAdapter.comics.get(position);
                    // Invert selection: remove returns true when the comic was selected, which
                    // leaves it unselected; otherwise the comic is added. With three comics and
                    // only the second selected, the first and third end up selected.
                    boolean wasSelected = true;
                    if (!comicLibraryAdapter.selectedComics.remove(comic)) {
                        comicLibraryAdapter.selectedComics.add(comic);
                        wasSelected = false;
                    }
                    // findViewHolderForAdapterPosition returns null for rows that are not laid
                    // out, so only those rows are redrawn. The checked value passed is the comic's
                    // new state.
                    ComicItemViewHolder comicItemViewHolder = (ComicItemViewHolder) comicLibraryAdapter.recyclerView.findViewHolderForAdapterPosition(position);
                    if (comicItemViewHolder != null) {
                        comicItemViewHolder.bindCheckable(true, !wasSelected);
                    }
                }
                // Inverting a full selection leaves it empty, so each batch item is enabled only
                // while something is selected.
                flexLibraryFragment.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(!((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics.isEmpty());
                flexLibraryFragment.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(!((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics.isEmpty());
                flexLibraryFragment.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(!((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics.isEmpty());
                flexLibraryFragment.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(!((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics.isEmpty());
                ((TextView) flexLibraryFragment.rootView.findViewById(R.id.selectionText)).setText(String.format(Locale.getDefault(), "%d/%d", Integer.valueOf(((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics.size()), Integer.valueOf(((ComicLibraryAdapter) flexLibraryFragment.adapter).comics.size())));
                return;
            }
            case 10:
                // The list mode cycles 1 to 2 to 3 and back to 1; a value outside 1 to 3 is left
                // unchanged but is still saved. The all-comics view and the grouped views keep
                // separate modes under separate preference keys. Only the all-comics view also
                // reloads the adapter's selectionTracker settings.
                if (flexLibraryFragment.libraryMode == 1) {
                    int mode = flexLibraryFragment.mainListMode;
                    if (mode == 1) {
                        flexLibraryFragment.mainListMode = 2;
                    } else if (mode == 2) {
                        flexLibraryFragment.mainListMode = 3;
                    } else if (mode == 3) {
                        flexLibraryFragment.mainListMode = 1;
                    }
                    KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.toStoredMode(flexLibraryFragment.mainListMode), "main_book_list_mode");
                    ((ComicLibraryAdapter) flexLibraryFragment.adapter).selectionTracker.loadSettings(false);
                } else {
                    int mode = flexLibraryFragment.categoryListMode;
                    if (mode == 1) {
                        flexLibraryFragment.categoryListMode = 2;
                    } else if (mode == 2) {
                        flexLibraryFragment.categoryListMode = 3;
                    } else if (mode == 3) {
                        flexLibraryFragment.categoryListMode = 1;
                    }
                    KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.toStoredMode(flexLibraryFragment.categoryListMode), "category_list_mode");
                }
                // Both branches end by refreshing the mode button and rebuilding the adapter, so
                // the new mode takes effect.
                flexLibraryFragment.updateListModeButton();
                flexLibraryFragment.reloadAdapter();
                return;
            case 11: {
                // Each of the four batch dialogs gets the current selection and a
                // LibraryActionListener whose code picks the refresh after it finishes: delete 3,
                // collection 1, status 2, favourite 5.
                BaseDialogFragment dialog = DeleteComicsDialog.newInstance(((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics);
                dialog.overlayController = new LibraryActionListener(flexLibraryFragment, 3);
                dialog.show(flexLibraryFragment.getParentFragmentManager(), "batch_delete");
                return;
            }
            case 12: {
                BaseDialogFragment dialog = BatchCollectionDialog.newInstance(((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics, false, null);
                dialog.overlayController = new LibraryActionListener(flexLibraryFragment, 1);
                dialog.show(flexLibraryFragment.getParentFragmentManager(), "batch_collection");
                return;
            }
            case 13: {
                BaseDialogFragment dialog = SetStatusDialog.newInstance(((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics);
                dialog.overlayController = new LibraryActionListener(flexLibraryFragment, 2);
                dialog.show(flexLibraryFragment.getParentFragmentManager(), "batch_set_status");
                return;
            }
            case 14: {
                // The favourite dialog is also told whether favoriteMode is 1.
                BaseDialogFragment dialog = FavoriteSelectionDialog.newInstance(((ComicLibraryAdapter) flexLibraryFragment.adapter).selectedComics, flexLibraryFragment.favoriteMode == 1);
                dialog.overlayController = new LibraryActionListener(flexLibraryFragment, 5);
                dialog.show(flexLibraryFragment.getParentFragmentManager(), "batch_favorite");
                return;
            }
            case 15:
                // Hides the action bar view, then leaves action mode.
                flexLibraryFragment.rootView.findViewById(R.id.actionView).setVisibility(View.GONE);
                flexLibraryFragment.setActionMode(false);
                return;
            default: {
                // Grouping menu: the six buttons behave as a radio group. All are unchecked, and
                // then the clicked view is checked, so it must be an IconButton. If there is no
                // second menu view, nothing changes.
                int[] menuIds = {R.id.menu_all_comics, R.id.menu_author, R.id.menu_year, R.id.menu_series, R.id.menu_folder, R.id.menu_collection};
                View secondMenuView = flexLibraryFragment.getSecondMenuView();
                if (secondMenuView != null) {
                    for (int index = 0; index < 6; index++) {
                        ((IconButton) secondMenuView.findViewById(menuIds[index])).setChecked(false);
                    }
                    ((IconButton) view).setChecked(true);
                    int id = view.getId();
                    // Each grouping has a fixed library mode code, saved to preferences and set on
                    // the fragment before reloadFilter: all comics 1, author 2, year 3, series 4,
                    // folder 5, collection 6.
                    if (id == R.id.menu_all_comics) {
                        flexLibraryFragment.app.prefs.saveLibMode(1);
                        flexLibraryFragment.libraryMode = 1;
                        flexLibraryFragment.reloadFilter();
                    } else if (id == R.id.menu_author) {
                        flexLibraryFragment.app.prefs.saveLibMode(2);
                        flexLibraryFragment.libraryMode = 2;
                        flexLibraryFragment.reloadFilter();
                    } else if (id == R.id.menu_series) {
                        flexLibraryFragment.app.prefs.saveLibMode(4);
                        flexLibraryFragment.libraryMode = 4;
                        flexLibraryFragment.reloadFilter();
                    } else if (id == R.id.menu_year) {
                        flexLibraryFragment.app.prefs.saveLibMode(3);
                        flexLibraryFragment.libraryMode = 3;
                        flexLibraryFragment.reloadFilter();
                    } else if (id == R.id.menu_folder) {
                        flexLibraryFragment.app.prefs.saveLibMode(5);
                        flexLibraryFragment.libraryMode = 5;
                        flexLibraryFragment.reloadFilter();
                    } else if (id == R.id.menu_collection) {
                        flexLibraryFragment.app.prefs.saveLibMode(6);
                        flexLibraryFragment.libraryMode = 6;
                        flexLibraryFragment.reloadFilter();
                    }
                }
                return;
            }
        }
    }
}
