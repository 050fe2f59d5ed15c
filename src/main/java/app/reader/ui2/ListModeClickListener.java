/*
 * Handles clicks inside the library customization dialog, and the constructor fixes a mode code
 * that picks what a click does. Codes 0 to 3 close the dialog, toggle the content's translucency,
 * or set the dialog's list mode to 0 or 1 and refresh its mode buttons. Code 4 switches the
 * category list between grid, expanded grid and list. Any other code does the same for the main
 * book list and also handles its two grid styles. Both switch paths save the choice through the
 * dialog's settings, uncheck the other icons, show only the matching options panel, refresh the
 * preview and then tell open library fragments to reload.
 */
package app.reader.ui2;

import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.CheckableOutlineIcon;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import app.metadata.util.ConnectionType;
import app.prefs.AppSettings;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps no state beyond the fixed mode and the owning dialog; everything it reads or changes lives
 * on the dialog, in AppSettings or in fragments of the dialog's host activity.
 */
public final class ListModeClickListener implements android.view.View.OnClickListener {

    /**
     * Set once at construction; values 0 to 4 have their own branches, and every other value takes
     * the main book list branch.
     */
    public final int mode;
    public final LibraryCustomizationDialog owner;

    public ListModeClickListener(LibraryCustomizationDialog dialog, int mode)
    {
        this.mode = mode;
        owner = dialog;
    }

    @Override
    public final void onClick(final View view)
    {
        switch(mode)
        {
        // Code 0 only dismisses the dialog.
        case 0: // '\0'
            owner.dismiss();
            return;

        case 1: // '\001'
            // Toggles between fully opaque and 0.3 alpha; the exact float compare works because
            // this branch only writes 1.0 and 0.3, so any other alpha set elsewhere falls to the
            // else side and becomes 1.0.
            if(owner.contentLayout.getAlpha() == 1.0F)
            {
                owner.contentLayout.setAlpha(0.3F);
                return;
            } else
            {
                owner.contentLayout.setAlpha(1.0F);
                return;
            }

        case 2: // '\002'
            // Codes 2 and 3 write listMode before calling setupModeButtons, which then redraws the
            // buttons from that field.
            owner.listMode = 0;
            owner.setupModeButtons();
            return;

        case 3: // '\003'
            owner.listMode = 1;
            owner.setupModeButtons();
            return;

        case 4: // '\004'
        {
            // Only the three list mode icons take the save path; any other view skips straight to
            // being checked at the end.
            List<Integer> list = Arrays.asList(new Integer[] {
                Integer.valueOf(R.id.list_mode_grid), Integer.valueOf(R.id.list_mode_grid_expanded), Integer.valueOf(R.id.list_mode_list)
            });
            if(list.contains(Integer.valueOf(view.getId())))
            {
                int selectedMode = AppSettings.getCategoryListMode();
                // Treats 1, 2 and 3 from getCategoryListMode as grid, expanded and list; clicking
                // the mode already active returns here and changes nothing, not even the checked
                // state.
                if((selectedMode == 1 && view.getId() == R.id.list_mode_grid) || (selectedMode == 2 && view.getId() == R.id.list_mode_grid_expanded) || (selectedMode == 3 && view.getId() == R.id.list_mode_list)) {
                    return;
                }
                // The icon's index in this array is the value saved, so grid is stored as 0,
                // expanded as 1 and list as 2; reordering the array changes the stored values.
                int modeViewIds[] = { R.id.list_mode_grid, R.id.list_mode_grid_expanded, R.id.list_mode_list };
                for (int i = 0; i < modeViewIds.length; i++) {
                    // Every icon except the clicked one is unchecked; the clicked one is only
                    // saved here and gets checked after the branch.
                    if (view.getId() != modeViewIds[i]) {
                        ((CheckableOutlineIcon)owner.previewView.findViewById(modeViewIds[i])).setChecked(false);
                    } else
                    {
                        owner.settings.saveInt(i, "category_list_mode");
                    }
                }

                // The mode is read back after saving and compared with the old value, so panels
                // and preview refresh only when the stored mode really changed.
                int newMode = AppSettings.getCategoryListMode();
                if (selectedMode != newMode) {
                    View v = owner.previewView.findViewById(R.id.grid_options_layout);
                    int visibility;
                    // Exactly one options panel stays visible: grid for 1, expanded for 2 and list
                    // for 3, and all three hide for any other value.
                    if (newMode == 1) {
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.GONE;
                    }
                    v.setVisibility(visibility);

                    owner.previewView.findViewById(R.id.expanded_options_layout).setVisibility(newMode == 2 ? View.VISIBLE : View.GONE);
                    owner.previewView.findViewById(R.id.list_options_layout).setVisibility(newMode == 3 ? View.VISIBLE : View.GONE);
                    owner.updateCategoriesPreview();
                }

                // When hostActivity is null no fragment is told; otherwise reloadFilter runs on
                // every LibraryFlexFragment in the activity's support fragment manager.
                if (owner.hostActivity != null) {
                    for (Fragment frag : owner.hostActivity.getSupportFragmentManager().getFragments()) {
                        if (frag instanceof LibraryFlexFragment) {
                            ((LibraryFlexFragment)frag).reloadFilter();
                        }
                    }
                }
            }

            ((CheckableOutlineIcon)view).setChecked(true);
            return;
        }

        // Any code other than 0 to 4 handles the main book list: its mode icons, its two grid
        // styles and then every open library, category and folder fragment.
        default:
        {
            AppSettings appSettings = owner.settings;

            List<Integer> modeIds = Arrays.asList(new Integer[] {
                R.id.list_mode_grid, R.id.list_mode_grid_expanded, R.id.list_mode_list
            });
            if (modeIds.contains(view.getId())) {
                // As in the category branch, 1, 2 and 3 stand for grid, expanded and list, and
                // clicking the active one again returns before anything changes.
                int selectedModeMain = AppSettings.getMainBookListMode();
                if ((selectedModeMain == 1 && view.getId() == R.id.list_mode_grid)
                    || (selectedModeMain == 2 && view.getId() == R.id.list_mode_grid_expanded)
                    || (selectedModeMain == 3 && view.getId() == R.id.list_mode_list)) {
                    return;
                }

                int[] modeIdArray = new int[] { R.id.list_mode_grid, R.id.list_mode_grid_expanded, R.id.list_mode_list };
                for (int idIdx = 0; idIdx < modeIdArray.length; idIdx++) {
                    int currentModeId = modeIdArray[idIdx];
                    if (view.getId() != currentModeId) {
                        ((CheckableOutlineIcon)owner.previewView.findViewById(currentModeId)).setChecked(false);
                    } else {
                        // Saves the array index under main_book_list_mode, so grid is stored as 0
                        // and list as 2.
                        appSettings.saveInt(idIdx, "main_book_list_mode");
                    }
                }

                // The values 8 and 0 are View.GONE and View.VISIBLE; only the panel that matches
                // the read-back mode is shown, and the books preview refreshes only on a real
                // change.
                int updatedMode = AppSettings.getMainBookListMode();
                if (selectedModeMain != updatedMode) {
                    View gridLayout = owner.previewView.findViewById(R.id.grid_options_layout);
                    int gridVisibility = 8;
                    if (updatedMode == 1) gridVisibility = 0;
                    gridLayout.setVisibility(gridVisibility);

                    View expandedLayout = owner.previewView.findViewById(R.id.expanded_options_layout);
                    int expandedVisibility = 8;
                    if (updatedMode == 2) expandedVisibility = 0;
                    expandedLayout.setVisibility(expandedVisibility);

                    View listLayout = owner.previewView.findViewById(R.id.list_options_layout);
                    int listVisibility = 8;
                    if (updatedMode == 3) listVisibility = 0;
                    listLayout.setVisibility(listVisibility);

                    owner.updateBooksPreview();
                }
            }

            // Grid style icons have ids different from the mode icons, so a single click runs at
            // most one of the two blocks.
            List<Integer> gridModes = Arrays.asList(new Integer[] {
                R.id.list_mode_grid_1, R.id.list_mode_grid_2
            });

            if (gridModes.contains(view.getId())) {
                // Reads the grid type straight from the SharedPreferences with 0 as default; 0
                // matches grid_1 and 1 matches grid_2, and clicking the current type again returns
                // early.
                int currentGrid = ((SharedPreferences)appSettings.preferences).getInt("main_book_list_grid_type", 0);
                if ((currentGrid == 0 && view.getId() == R.id.list_mode_grid_1)
                        || (currentGrid == 1 && view.getId() == R.id.list_mode_grid_2)) {
                    return;
                }
                View borderView = owner.previewView.findViewById(R.id.grid_solid_border);
                int borderVisibility = 8;
                // Choosing grid_2 shows the solid border and background views in the preview, and
                // grid_1 hides both.
                if (view.getId() == R.id.list_mode_grid_2) borderVisibility = 0;
                borderView.setVisibility(borderVisibility);

                View bgView = owner.previewView.findViewById(R.id.grid_solid_bg);
                int bgVisibility = 8;
                if (view.getId() == R.id.list_mode_grid_2) bgVisibility = 0;
                bgView.setVisibility(bgVisibility);

                // The array index is stored as the grid type, so grid_1 saves 0 and grid_2 saves
                // 1, which matches the read above.
                int[] gridModeArray = new int[] { R.id.list_mode_grid_1, R.id.list_mode_grid_2 };
                for (int idIdx = 0; idIdx < gridModeArray.length; idIdx++) {
                    int currentGridId = gridModeArray[idIdx];
                    if (view.getId() != currentGridId) {
                        ((CheckableOutlineIcon)owner.previewView.findViewById(currentGridId)).setChecked(false);
                    } else {
                        appSettings.saveInt(idIdx, "main_book_list_grid_type");
                    }
                }
                // Unlike the mode block, this refreshes the preview on every pick, because the
                // early return has already filtered out clicks on the current type.
                owner.updateBooksPreview();
            }

            // Runs for any view this branch handles, including views that are neither a mode nor a
            // grid icon, as long as no early return fired.
            if (owner.hostActivity != null) {
                for (Fragment fragment : owner.hostActivity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof LibraryFlexFragment) {
                        ((LibraryFlexFragment)fragment).reloadFilter();
                    } else if (fragment instanceof ComicCategoryExpandedFragment) {
                        ComicCategoryExpandedFragment ccef = (ComicCategoryExpandedFragment)fragment;
                        // Each expanded category fragment takes the new main list mode, updates
                        // the icon on its list mode button, resizes its grid columns and rebinds
                        // its adapter.
                        ccef.viewMode = AppSettings.getMainBookListMode();
                        CircleButton listModeBtn = (CircleButton)ccef.predictiveView.findViewById(R.id.list_mode);
                        // ConnectionType.fromViewMode maps the stored mode to 0, 1 or 2 for the
                        // grid, expanded grid and list icons; any other result leaves the icon as
                        // it is.
                        switch (ConnectionType.fromViewMode(ccef.viewMode)) {
                            case 2: listModeBtn.setIcon(R.drawable.ic_view_list_outline); break;
                            case 1: listModeBtn.setIcon(R.drawable.ic_view_grid_expanded_outline); break;
                            case 0: listModeBtn.setIcon(R.drawable.ic_view_grid_outline); break;
                        }

                        RecyclerView.LayoutManager layoutManager = ccef.recyclerView.getLayoutManager();
                        // The span change is posted to the RecyclerView's message queue; only grid
                        // layout managers are resized, and any other layout manager keeps its
                        // layout.
                        if (layoutManager instanceof GridLayoutManager) {
                            ccef.recyclerView.post(new GridSpanUpdateTask(ccef.recyclerView, (GridLayoutManager)layoutManager, ccef.getColumnCount(ccef.viewMode, -1), 0));
                        }

                        // The display settings are reloaded before the adapter is set again, so
                        // rows rebind in the new mode.
                        ccef.adapter.bitmapCache.loadSettings(false);
                        ccef.recyclerView.setAdapter(ccef.adapter);
                    } else if (fragment instanceof ComicFolderFragment) {
                        ComicFolderFragment cff = (ComicFolderFragment)fragment;
                        // Folder fragments get the same handling as expanded category fragments
                        // through their own fields, with task code 1 instead of 0 for the span
                        // update.
                        cff.columnMode = AppSettings.getMainBookListMode();
                        CircleButton listModeBtn = (CircleButton)cff.rootView.findViewById(R.id.list_mode);
                        switch (ConnectionType.fromViewMode(cff.columnMode)) {
                            case 2: listModeBtn.setIcon(R.drawable.ic_view_list_outline); break;
                            case 1: listModeBtn.setIcon(R.drawable.ic_view_grid_expanded_outline); break;
                            case 0: listModeBtn.setIcon(R.drawable.ic_view_grid_outline); break;
                        }

                        RecyclerView.LayoutManager layoutManager = cff.comicList.getLayoutManager();
                        if (layoutManager instanceof GridLayoutManager) {
                            cff.comicList.post(new GridSpanUpdateTask(cff.comicList, (GridLayoutManager)layoutManager, cff.computeColumnCount(cff.columnMode, -1), 1));
                        }

                        cff.comicAdapter.displayOptions.loadSettings(false);
                        cff.comicList.setAdapter(cff.comicAdapter);
                    }
                }
            }
            ((CheckableOutlineIcon)view).setChecked(true);
            break;
        }
        }
    }
}
