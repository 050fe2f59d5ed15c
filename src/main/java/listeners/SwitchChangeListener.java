package listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.preferences.FullscreenPreference;

/**
 * The auto-fullscreen switch: stores it under the dialog's key, and the timeout slider is usable
 * only while it is on.
 */
public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final FullscreenPreference.AutoFullscreenFragment fragment;
    public final SharedPreferences preferences;
    public final View rootView;

    public SwitchChangeListener(FullscreenPreference.AutoFullscreenFragment fragment, SharedPreferences preferences, View rootView) {
        this.fragment = fragment;
        this.preferences = preferences;
        this.rootView = rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        preferences.edit().putBoolean(fragment.preferenceKey, isChecked).apply();
        rootView.findViewById(R.id.slider).setEnabled(isChecked);
    }
}
