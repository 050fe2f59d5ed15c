package listeners;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.preferences.FullscreenPreference;

/**
 * The auto-fullscreen timeout slider: stores whole seconds under "fullscreen_timeout" and updates
 * the text the same way the dialog first fills it (0 shows the no-delay text).
 */
public final class SliderChangeListener implements RangeSlider.OnChangeListener {
    public final FullscreenPreference.AutoFullscreenFragment fragment;
    public final TextView intervalText;
    public final SharedPreferences preferences;

    public SliderChangeListener(FullscreenPreference.AutoFullscreenFragment fragment, TextView intervalText, SharedPreferences preferences) {
        this.fragment = fragment;
        this.intervalText = intervalText;
        this.preferences = preferences;
    }

    @Override
    public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        int seconds = (int) value;
        preferences.edit().putInt("fullscreen_timeout", seconds).apply();
        StringBuilder text = new StringBuilder();
        text.append(fragment.getString(R.string.set_auto_fullscreen_timeout));
        text.append(" ");
        if (seconds == 0) {
            text.append(fragment.getString(R.string.set_auto_fullscreen_no_delay));
        } else {
            text.append(fragment.getResources().getQuantityString(R.plurals.seconds_count, seconds, seconds));
        }
        intervalText.setText(text.toString());
    }
}
