package widgets;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import androidx.preference.Preference;

import br.com.telbetix.leitor_manga.views.preferences.PreferenceRangeSwitch;
import br.com.telbetix.leitor_manga.views.preferences.SwitchAdvancedPreference;

/**
 * Stores a switch preference's new state. kind 1 is PreferenceRangeSwitch (its slider follows the
 * switch), 2 is SwitchAdvancedPreference. When the preference's change listener refuses the value,
 * the switch is put back without storing anything.
 */
public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Preference owner;
    public final int kind;
    public final SharedPreferences preferences;

    public SwitchCheckListener(Preference owner, int kind, SharedPreferences preferences) {
        this.owner = owner;
        this.kind = kind;
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!owner.callChangeListener(isChecked)) {
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(!isChecked);
            buttonView.setOnCheckedChangeListener(this);
            return;
        }
        if (kind == 1) {
            PreferenceRangeSwitch rangeSwitch = (PreferenceRangeSwitch) owner;
            rangeSwitch.customBrightnessEnabled = isChecked;
            preferences.edit().putBoolean(rangeSwitch.preferenceKey, isChecked).apply();
            if (rangeSwitch.slider != null) {
                rangeSwitch.slider.setEnabled(isChecked && rangeSwitch.enabledFlag);
            }
        } else {
            SwitchAdvancedPreference switchPreference = (SwitchAdvancedPreference) owner;
            switchPreference.checked = isChecked;
            if (switchPreference.switchKey != null) {
                preferences.edit().putBoolean(switchPreference.switchKey, isChecked).apply();
            }
        }
    }
}
