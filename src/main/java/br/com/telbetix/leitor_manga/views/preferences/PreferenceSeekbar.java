/*
 * Shows a labeled slider whose integer value is stored in the default shared preferences under the
 * preference key. The constructor reads the key, the enabled flag and the range by index from
 * StyleableIds.navAttrs. Binding sets up the slider from those values and the stored value, then
 * attaches SliderChangeListener with the shared preferences.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;

import com.google.android.material.slider.LabelFormatter;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.slider.Slider;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import widgets.SliderChangeListener;

import app.ui4.StyleableIds;

public class PreferenceSeekbar extends Preference {
    public String preferenceKey;
    public int minValue = 0;
    public int maxValue = 10;
    public int defaultValue = 5;
    public boolean enabledFlag = true;
    public TextView valueText;

    public LabelFormatter labelFormatter;

    public Slider slider;
    public PreferenceSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.preferenceStyle, 0);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.navAttrs,
                R.attr.preferenceStyle, 0);
        ta.getResourceId(0, 0);
        this.preferenceKey = ta.getString(5);

        ta.getText(4);
        ta.getText(6);

        // enabled
        this.enabledFlag = ta.getBoolean(1, true);

        // seekbar data
        this.minValue = ta.getInt(7, 0);
        this.maxValue = ta.getInt(3, 10);
        this.defaultValue = ta.getInt(2, 5);

        if (ta.hasValue(8)) {
            ta.getBoolean(8, true);
        }

        ta.getBoolean(9, false);
        ta.recycle();
        setLayoutResource(R.layout.preference_item_seekbar_m3);
    }

    /**
     * Before the first bind, slider is null, so the flag alone carries the state into the next
     * bind.
     */
    public final void setEnabledState(boolean value) {
        this.enabledFlag = value;
        if (this.slider != null) {
            this.slider.setEnabled(value);
        }
    }

    @Override
    public final void setKey(String key) {
        // Keeping preferenceKey in step means the next bind reads the stored value under the key
        // set here.
        super.setKey(key);
        this.preferenceKey = key;
    }
    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // Only an Integer replaces the default taken from the attributes; null or any other type
        // leaves it as it was.
        if (defaultValue instanceof Integer) {
            this.defaultValue = (int) defaultValue;
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        this.valueText = (TextView) holder.findViewById(R.id.range_value);

        // Load with previous values
        this.slider = (Slider) holder.findViewById(R.id.range_slider);
        // Listeners from an earlier bind are removed before the range and value are set, so those
        // calls reach none of them.
        slider.clearOnChangeListeners();
        slider.setValueFrom(this.minValue);
        slider.setValueTo(this.maxValue);
        slider.setEnabled(enabledFlag);

        slider.setTickVisible(false);
        //set initial value
        if (this.preferenceKey != null) {
            // Example: with a range of 0 to 10, nothing stored and a default of 5, the slider
            // starts at 5; without a key, the default is used and nothing is read.
            int storedValue = sharedPreferences.getInt(this.preferenceKey, this.defaultValue);
            slider.setValue(storedValue);
            if (labelFormatter != null) {
                valueText.setText(labelFormatter.getFormattedValue((float) storedValue));
            }
        } else {
            slider.setValue(defaultValue);
        }
        if (labelFormatter != null) {
            slider.setLabelFormatter(labelFormatter);
        }
        //update values
        slider.addOnChangeListener(new SliderChangeListener(this, sharedPreferences, 1));
    }
}
