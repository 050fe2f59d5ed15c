/*
 * Switch-style preference fixed to the auto_fullscreen key; clicking it opens a dialog with the
 * switch and a timeout slider. onPreferenceClick passes the key to AutoFullscreenFragment through
 * its arguments. The fragment reads the key in onCreate and uses it in onViewCreated against the
 * default SharedPreferences. The switch and slider listeners get that same SharedPreferences
 * instance, and the preference registers its own change listener once attached to a
 * PreferenceManager.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import app.reader.ActionClickListener;
import app.reader.PrefChangeListener;
import app.reader.ReaderUtils;

import app.ui2.BaseDialogFragment;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceManager;

import listeners.ClickListener;
import listeners.SliderChangeListener;
import listeners.SwitchChangeListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.RangeSlider;

public class FullscreenPreference extends SwitchAdvancedPreference implements OnPreferenceClickListener {
    public final PrefChangeListener preferenceChangeListener;
    /**
     * Set to auto_fullscreen by the setKey override and forwarded to the dialog.
     */
    public String preferenceKey;

    public FullscreenPreference(Context context) {
        this(context, null);
    }

    public FullscreenPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setKey("auto_fullscreen");
        setIconSpaceReserved(false);
        setDefaultValue(Boolean.FALSE);
        setTitle(R.string.set_auto_fullscreen);
        setOnPreferenceClickListener(this);
        preferenceChangeListener = new PrefChangeListener(1, this);
    }

    @Override
    public final void setKey(String key) {
        // Any requested key is ignored, so neither callers nor XML can move this preference to
        // another key.
        super.setKey("auto_fullscreen");
        preferenceKey = "auto_fullscreen";
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        String key = preferenceKey;
        AutoFullscreenFragment f = new AutoFullscreenFragment();
        f.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);

        Bundle b = new Bundle();
        // The key travels in the arguments Bundle rather than a constructor parameter, so it is
        // still there when the fragment is recreated.
        b.putString("key", key);
        f.setArguments(b);

        // This cast requires a to be an androidx.fragment.app.FragmentActivity; any other type throws
        // ClassCastException.
        f.show(((androidx.fragment.app.FragmentActivity) getContext()).getSupportFragmentManager(), null);
        // Returning true reports the click as handled.
        return true;
    }

    @Override
    public final void onAttachedToHierarchy(PreferenceManager prefs) {
        super.onAttachedToHierarchy(prefs);

        // The listener lives in a final field; SharedPreferences holds registered listeners only
        // weakly, so that strong reference keeps it reachable.
        SharedPreferences sharedPrefs = prefs.getSharedPreferences();
        if (sharedPrefs != null) {
            sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    public static class AutoFullscreenFragment extends BaseDialogFragment {
        /**
         * Read from the key argument; stays null when the fragment has no arguments.
         */
        public String preferenceKey;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BaseBundle arguments = getArguments();
            if (arguments != null) {
                preferenceKey = arguments.getString("key");
            }
        }

        @Override
        public final void onCreateContent(LayoutInflater inflater, ViewGroup parent) {
            inflater.inflate(R.layout.preference_fullscreen, parent, true);
        }

        @Override
        public final boolean isFixedSize() {
            return false;
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            Context context = view.getContext();
            SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            MaterialSwitch switchWidget = view.findViewById(R.id.switchWidget);
            // The switch state and the slider's enabled state both come from the same key, default
            // false.
            switchWidget.setChecked(settingsPrefs.getBoolean(preferenceKey, false));
            switchWidget.setOnCheckedChangeListener(new SwitchChangeListener(this, settingsPrefs, view));

            LinearLayout ll = view.findViewById(R.id.label_for_switch);
            ll.setOnClickListener(new ClickListener(switchWidget, 0));

            view.findViewById(R.id.dialog_ok).setOnClickListener(new ActionClickListener(11, this));

            RangeSlider slider = view.findViewById(R.id.slider);

            slider.setEnabled(settingsPrefs.getBoolean(preferenceKey, false));
            slider.setValueFrom(0);
            // The 0..20 range matches the clamp bounds used below.
            slider.setValueTo(20);

            // Clamp the saved timeout to the slider's range
            int savedProgress = settingsPrefs.getInt("fullscreen_timeout", 2);
            // The default is 2; a stored 35 becomes 20 and -3 becomes 0, so setValues never gets
            // an out-of-range value.
            int clampedProgress = ReaderUtils.clamp(savedProgress, 0, 20);
            slider.setValues((float) clampedProgress);

            TextView timeIntervalTextView = view.findViewById(R.id.time_interval);
            StringBuilder newIntervalBuilder = new StringBuilder();
            newIntervalBuilder.append(getString(R.string.set_auto_fullscreen_timeout));
            newIntervalBuilder.append(" ");

            // Zero gets the no-delay string instead of a count; e.g. 5 uses the seconds plural
            // resource with quantity 5.
            if (clampedProgress == 0) {
                newIntervalBuilder.append(getString(R.string.set_auto_fullscreen_no_delay));
            } else {
                newIntervalBuilder.append(getResources().getQuantityString(R.plurals.seconds_count, clampedProgress, clampedProgress));
            }

            timeIntervalTextView.setText(newIntervalBuilder.toString());
            SecondsLabelFormatter formatter = new SecondsLabelFormatter();
            slider.setLabelFormatter(formatter);
            // Later slider changes go to SliderChangeListener with the label view and
            // SharedPreferences, so the text built above is only the initial label.
            slider.addOnChangeListener(new SliderChangeListener(this, timeIntervalTextView, settingsPrefs));
        }
    }
}
