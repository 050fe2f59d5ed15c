/*
 * A ListPreference that shows its entries in an anchored PopupMenuDialog. The constructor resolves
 * the popup style and theme overlay from StyleableIds.spinnerAttrs and builds the popup with a
 * MenuEntry callback for this preference. Binding captures the row and its empty view, which
 * onClick needs to place the popup, so a click has to come after a bind.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.preference.ListPreference;

import br.com.telbetix.kuro_reader_pro.open.R;

import androidx.preference.PreferenceViewHolder;

import app.menu.MenuEntry;

import app.ui3.PopupMenuDialog;

import app.ui4.StyleableIds;

public class SimpleMenuPreference extends ListPreference {
    public final PopupMenuDialog popupMenu;
    public View itemView, emptyView;

    public SimpleMenuPreference(Context context) {
        this(context, null);
    }

    public SimpleMenuPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.simpleMenuPreferenceStyle);
    }

    public SimpleMenuPreference(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Preference_SimpleMenuPreference);
    }

    public SimpleMenuPreference(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, StyleableIds.spinnerAttrs, defStyleAttr, defStyleRes);

        int popupOverlayResId = a.getResourceId(
                0, R.style.Widget_Preference_SimpleMenuPreference_PopupMenu);
        int popupThemeResId = a.getResourceId(1, R.style.ThemeOverlay_Preference_SimpleMenuPreference_PopupMenu);

        // A theme id of zero leaves the popup on the preference's own context.
        Context popupThemeContext = (popupThemeResId != 0) ? new ContextThemeWrapper(context, popupThemeResId) : context;

        popupMenu = new PopupMenuDialog(popupThemeContext, attrs, popupOverlayResId);
        popupMenu.callback = new MenuEntry(this);
        a.recycle();
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        itemView = holder.itemView;
        emptyView = itemView.findViewById(android.R.id.empty);
        // The empty view's x offset positions the popup, so a layout without it fails right away
        // here.
        if (emptyView == null) {
            throw new IllegalStateException(
                    "SimpleMenuPreference item layout must contain"
                            + "a view id is android.R.id.empty to support iconSpaceReserved");
        }
    }

    @Override
    public final void onClick() {
      CharSequence[] entries = getEntries();
      // With no entries there is nothing to pick, so the click is ignored.
      if (entries == null || entries.length == 0 || popupMenu == null) {
        return;
      }
      popupMenu.entries = entries;
      // findIndexOfValue returns -1 when the current value is not among the entry values.
      popupMenu.selectedIndex = findIndexOfValue(getValue());

      View root = (View) itemView.getParent();

      popupMenu.show(itemView, root, (int)emptyView.getX());
    }

    /**
     * Maps a popup position to the matching entry value, and stores the value only if the change
     * listeners accept it. The position must be a valid index into the entry values.
     */
    public static void onPopupItemSelected(SimpleMenuPreference preference, int position) {
        CharSequence[] popupEntries = preference.getEntryValues();
        CharSequence entryValue = popupEntries[position];
        String value = entryValue.toString();
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }
}
