package widgets;

import android.content.SharedPreferences;

import androidx.preference.Preference;

import com.google.android.material.slider.Slider;

import br.com.telbetix.leitor_manga.views.preferences.PreferenceRangeSwitch;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceSeekbar;

/**
 * Stores a slider preference's value as it moves and shows it through the preference's label
 * formatter. kind 0 is a PreferenceRangeSwitch (value key valueKey), 1 a PreferenceSeekbar (key
 * preferenceKey). A change the preference's change listener refuses is not stored.
 */
public final class SliderChangeListener implements Slider.OnChangeListener {
    public final Preference owner;
    public final SharedPreferences preferences;
    public final int kind;

    public SliderChangeListener(Preference owner, SharedPreferences preferences, int kind) {
        this.owner = owner;
        this.preferences = preferences;
        this.kind = kind;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        int intValue = (int) value;
        if (!owner.callChangeListener(intValue)) {
            return;
        }
        if (kind == 0) {
            PreferenceRangeSwitch rangeSwitch = (PreferenceRangeSwitch) owner;
            if (rangeSwitch.valueKey != null) {
                preferences.edit().putInt(rangeSwitch.valueKey, intValue).apply();
            }
            if (rangeSwitch.labelFormatter != null && rangeSwitch.valueText != null) {
                rangeSwitch.valueText.setText(rangeSwitch.labelFormatter.getFormattedValue(value));
            }
        } else {
            PreferenceSeekbar seekbar = (PreferenceSeekbar) owner;
            if (seekbar.preferenceKey != null) {
                preferences.edit().putInt(seekbar.preferenceKey, intValue).apply();
            }
            if (seekbar.labelFormatter != null && seekbar.valueText != null) {
                seekbar.valueText.setText(seekbar.labelFormatter.getFormattedValue(value));
            }
        }
    }
}
