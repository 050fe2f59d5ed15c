package br.com.telbetix.leitor_manga.views.preferences;

import com.google.android.material.slider.Slider;

/**
 * Stores the mini status bar padding (dp) under "mini_status_enable_padding_seekbar_spacing" when
 * the user lets go of the slider.
 */
public final class PaddingChangeListener implements Slider.OnSliderTouchListener {
    public final MiniStatusBarPreference.MiniStatusBarFragment fragment;

    public PaddingChangeListener(MiniStatusBarPreference.MiniStatusBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {
    }

    @Override
    public void onStopTrackingTouch(Slider slider) {
        fragment.settings.saveInt((int) slider.getValue(), "mini_status_enable_padding_seekbar_spacing");
    }
}
