/*
 * Popup for choosing how the file manager shows files: list, grid or compact layout; sorting by
 * name, size or date; and whether hidden files are shown. Each choice is read from and written to
 * the app preferences. setListMode and setSortMode write the value and make the fragment reload
 * only when it differs from the stored one, and then update which icon is checked. The constructor
 * calls both with the stored values, so opening the popup only syncs the icons and does not
 * reload.
 */
package app.reader.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.metadata.util.ConnectionType;
import app.ui2.BasePopupWindow;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.views.CheckableOutlineIcon;

public final class FileOptionsPopup extends BasePopupWindow implements android.view.View.OnClickListener {
    public final FileManagerFlexFragment fragment;
    public final CheckableOutlineIcon listModeList;
    public final CheckableOutlineIcon listModeGrid;
    public final CheckableOutlineIcon listModeCompact;
    public final CheckableOutlineIcon sortByName;
    public final CheckableOutlineIcon sortBySize;
    public final CheckableOutlineIcon sortByDate;

    public FileOptionsPopup(FileManagerFlexFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        View view = View.inflate(context, R.layout.popup_file_options, null);
        view.setClipToOutline(true);
        // Focusable so that the popup receives input. With a null background, the inflated view
        // and its clipped outline give the popup its shape.
        this.setFocusable(true);
        this.setBackgroundDrawable(null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setElevation(4.0F);

        this.listModeList = (CheckableOutlineIcon) view.findViewById(R.id.list_mode_list);
        this.listModeGrid = (CheckableOutlineIcon) view.findViewById(R.id.list_mode_grid);
        this.listModeCompact = (CheckableOutlineIcon) view.findViewById(R.id.list_mode_compact);

        this.listModeList.setOnClickListener(this);
        this.listModeGrid.setOnClickListener(this);
        this.listModeCompact.setOnClickListener(this);

        // This runs before the sort icons are looked up; setListMode touches only the list mode
        // icons, so it does not need those fields yet.
        this.setListMode(KuroReaderApp.getInstance().prefs.getFileListMode());
        // In a wide layout the list mode title and options are hidden. Either view may be absent
        // from the layout, hence the null checks.
        if (fragment.isWideLayout()) {
            View titleView = view.findViewById(R.id.list_mode_title);
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            View optionsView = view.findViewById(R.id.list_mode_options);
            if (optionsView != null) {
                optionsView.setVisibility(View.GONE);
            }
        }

        this.sortByName = (CheckableOutlineIcon) view.findViewById(R.id.sort_mode_name);
        this.sortBySize = (CheckableOutlineIcon) view.findViewById(R.id.sort_mode_size);
        this.sortByDate = (CheckableOutlineIcon) view.findViewById(R.id.sort_mode_date);

        this.sortByName.setOnClickListener(this);
        this.sortBySize.setOnClickListener(this);
        this.sortByDate.setOnClickListener(this);

        // The stored sort mode defaults to name when none has been saved.
        this.setSortMode(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("sorting_mode", "name"));

        CompoundButton button = (CheckBox) view.findViewById(R.id.show_hidden);
        // Hidden files default to shown when no value is stored. Toggling writes hidden_files
        // through PreferenceToggleListener type 0.
        button.setChecked(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getBoolean("hidden_files", true));
        button.setOnCheckedChangeListener(new PreferenceToggleListener(0));
    }

    /**
     * The stored and requested modes are compared with ConnectionType.sameValue. On a change, the
     * fragment's list mode buttons are updated, file_list_mode is saved and the provider root is
     * reloaded.
     */
    public final void setListMode(int mode) {
        if (!ConnectionType.sameValue(KuroReaderApp.getInstance().prefs.getFileListMode(), mode)) {
            this.fragment.updateListModeButtons(mode);
            SharedPreferences.Editor editor = (SharedPreferences.Editor) KuroReaderApp.getInstance().prefs.editor;
            editor.putInt("file_list_mode", ConnectionType.toSavedValue(mode));
            editor.apply();
            editor.commit();
            this.fragment.reloadProviderRoot();
        }

        // The checked icon follows the saved value: 0 checks list, 1 checks grid and 2 checks
        // compact. The locals name the icons by position only. Any other value leaves all three
        // unchanged.
        int mode2 = ConnectionType.toSavedValue(mode);
        CheckableOutlineIcon selected = this.listModeCompact;
        CheckableOutlineIcon unselected = this.listModeGrid;
        CheckableOutlineIcon unselected2 = this.listModeList;

        switch (mode2){
            case 0:
                unselected2.setChecked(true);
                unselected.setChecked(false);
                selected.setChecked(false);
                break;
            case 1:
                unselected2.setChecked(false);
                unselected.setChecked(true);
                selected.setChecked(false);
                break;
            case 2:
                unselected2.setChecked(false);
                unselected.setChecked(false);
                selected.setChecked(true);
                break;
        }
    }

    /**
     * Only a mode different from the stored one (default name) is saved; the change also updates
     * the fragment's sort label and reloads the provider root.
     */
    public final void setSortMode(String mode) {
        if (!((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("sorting_mode", "name").equals(mode)) {
            SharedPreferences.Editor editor = (SharedPreferences.Editor) KuroReaderApp.getInstance().prefs.editor;
            editor.putString("sorting_mode", mode);
            editor.apply();
            editor.commit();
            this.fragment.updateSortLabel();
            this.fragment.reloadProviderRoot();
        }

        // Exactly one of the three icons is checked for name, size or date. Any other string
        // leaves the icons as they were.
        boolean equals = mode.equals("name");
        CheckableOutlineIcon selected = this.sortByName;
        CheckableOutlineIcon unselected = this.sortBySize;
        CheckableOutlineIcon unselected2 = this.sortByDate;
        if (equals) {
            selected.setChecked(true);
            unselected.setChecked(false);
            unselected2.setChecked(false);
        }
        if (mode.equals("size")) {
            selected.setChecked(false);
            unselected.setChecked(true);
            unselected2.setChecked(false);
        }
        if (mode.equals("date")) {
            selected.setChecked(false);
            unselected.setChecked(false);
            unselected2.setChecked(true);
        }
    }

    @Override
    public final void onClick(android.view.View view) {
        // Each option view maps to its setter. List, grid and compact pass modes 1, 2 and 3 to
        // setListMode.
        int id = view.getId();
        if (id == R.id.sort_mode_name) {
            this.setSortMode("name");
            return;
        }
        if (id == R.id.sort_mode_size) {
            this.setSortMode("size");
            return;
        }
        if (id == R.id.sort_mode_date) {
            this.setSortMode("date");
            return;
        }
        if (id == R.id.list_mode_list) {
            this.setListMode(1);
            return;
        }
        if (id == R.id.list_mode_grid) {
            this.setListMode(2);
            return;
        }
        if (id == R.id.list_mode_compact) {
            this.setListMode(3);
        }
    }
}
