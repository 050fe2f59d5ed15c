package listeners;

import android.widget.CompoundButton;

import br.com.telbetix.leitor_manga.views.preferences.MiniStatusBarPreference;

/**
 * The mini status bar master switch: stores "mini_status_enabled" and enables every listed option
 * view with it. Each slider is usable only when its own checkbox is also checked. kind names the
 * dialog (0: mini status bar).
 */
public final class ToggleStateListener implements CompoundButton.OnCheckedChangeListener {
    public final MiniStatusBarPreference.MiniStatusBarFragment fragment;
    public final int kind;
    public final int[] views;

    public ToggleStateListener(MiniStatusBarPreference.MiniStatusBarFragment fragment, int kind, int[] views) {
        this.fragment = fragment;
        this.kind = kind;
        this.views = views;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.settings.saveBoolean("mini_status_enabled", isChecked);
        for (int id : views) {
            fragment.rootView.findViewById(id).setEnabled(isChecked);
            fragment.rootView.findViewById(id).setClickable(isChecked);
        }
        fragment.addPaddingSlider.setEnabled(isChecked && fragment.addPaddingCheckBox.isChecked());
        fragment.transparencySlider.setEnabled(isChecked && fragment.transparencyCheckBox.isChecked());
    }
}
