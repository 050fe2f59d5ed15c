/*
 * Pairs a switch with a slider, and the slider can be used only while the switch is on and the
 * preference is enabled. The constructor reads attributes by index from StyleableIds.pagerAttrs:
 * the enabled flag, the slider's value key, its range and default, and the default switch state.
 * setKey loads the switch state from the default shared preferences. Binding then pushes that
 * state into the widgets, loads the slider value and attaches SwitchCheckListener and
 * SliderChangeListener with those preferences.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import app.reader.ActionClickListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.PercentLabelFormatter;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import widgets.SliderChangeListener;
import widgets.SwitchCheckListener;

import app.ui4.StyleableIds;

public class PreferenceRangeSwitch extends Preference {
    /**
     * Null unless assigned from outside; when set, it formats both the slider label and the value
     * text.
     */
    public PercentLabelFormatter labelFormatter;
    public String valueKey;
    public String preferenceKey;
    public int minValue = 0;
    public int maxValue = 10;
    public int defaultValue = 5;

    public boolean enabledFlag = true;
    public boolean defaultChecked = false;
    /**
     * The switch state read from storage by setKey; it decides whether the slider is enabled.
     */
    public boolean customBrightnessEnabled;

    public TextView valueText;
    public Slider slider;
    public MaterialSwitch switchWidget;

    public PreferenceRangeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.preferenceStyle, 0);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.pagerAttrs,
                R.attr.preferenceStyle, 0);
        ta.getResourceId(0, 0);
        this.preferenceKey = ta.getString(3);

        ta.getText(2);

        ta.getText(4);


        // enabled
        this.enabledFlag = ta.getBoolean(1, true);

        // seekbar data
        this.valueKey = ta.getString(11);
        // When the attributes are absent, the range is 0 to 10 and the starting value is 5.
        this.minValue = ta.getInt(10, 0);
        this.maxValue = ta.getInt(9, 10);
        this.defaultValue = ta.getInt(8, 5);

        if (ta.hasValue(5)) {
            defaultChecked = ta.getBoolean(5, false);
        }
        if (ta.hasValue(6)) {
            ta.getBoolean(6, true);
        }

        ta.getBoolean(7, false);
        ta.recycle();
        setLayoutResource(R.layout.preference_range_switch);
    }

    /**
     * Before the first bind both widgets are null, so only the flag changes and the next bind
     * applies it.
     */
    public final void setEnabledState(boolean value) {
        this.enabledFlag = value;
        if (this.switchWidget != null) {
            this.switchWidget.setEnabled(value);
        }
        if (this.slider != null) {
            this.slider.setEnabled(customBrightnessEnabled && value);
        }
    }

    @Override
    public final void setKey(String key) {
        // Whatever key is passed, the preference is keyed to custom_brightness, and the switch
        // state is read from that entry with defaultChecked as fallback.
        super.setKey("custom_brightness");
        this.preferenceKey = "custom_brightness";
        customBrightnessEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("custom_brightness", defaultChecked);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.switchWidget =  (MaterialSwitch)holder.findViewById(R.id.switchWidget);
        switchWidget.setChecked(customBrightnessEnabled);
        switchWidget.setEnabled(enabledFlag);
        this.valueText = (TextView) holder.findViewById(R.id.range_value);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        switchWidget.setOnCheckedChangeListener(new SwitchCheckListener(this, 1, sharedPreferences)
        );

        // Load with previous values
        this.slider = (Slider) holder.findViewById(R.id.range_slider);
        // Listeners from an earlier bind are removed before the range and value are set, so these
        // setup calls reach none of them.
        slider.clearOnChangeListeners();
        slider.setValueFrom(this.minValue);
        slider.setValueTo(this.maxValue);
        slider.setEnabled(customBrightnessEnabled && enabledFlag);

        slider.setTickVisible(false);
        //set initial value
        if (this.valueKey != null) {
            // Example: with nothing stored and a default of 5, the slider starts at 5; the value
            // text is filled only when a formatter exists.
            int storedValue = sharedPreferences.getInt(this.valueKey, this.defaultValue);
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
        slider.addOnChangeListener(new SliderChangeListener(this, sharedPreferences, 0));

        // A tap on the row itself goes to ActionClickListener along with this preference.
        holder.itemView.setOnClickListener(new ActionClickListener(12, this));
    }
}
