package app.menu;

import androidx.preference.Preference;

import br.com.telbetix.leitor_manga.views.preferences.SimpleMenuPreference;

/**
 * Holds a SimpleMenuPreference: as its popup's callback (PopupItemHolder reports the picked entry
 * to preference) and as the change listener of the switch that turns the menu off (the menu is
 * enabled only while the switch is off).
 */
public final class MenuEntry implements Preference.OnPreferenceChangeListener {
    public final SimpleMenuPreference preference;

    public MenuEntry(SimpleMenuPreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceChange(Preference changed, Object newValue) {
        preference.setEnabled(!(Boolean) newValue);
        return true;
    }
}
