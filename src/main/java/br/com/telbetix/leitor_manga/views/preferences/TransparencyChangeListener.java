package br.com.telbetix.leitor_manga.views.preferences;

import com.google.android.material.slider.Slider;

/**
 * Stores the mini status bar transparency (percent) under "mini_status_transparency_value" when
 * the user lets go of the slider.
 */
public final class TransparencyChangeListener implements Slider.OnSliderTouchListener {
    public final MiniStatusBarPreference.MiniStatusBarFragment fragment;

    public TransparencyChangeListener(MiniStatusBarPreference.MiniStatusBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {
    }

    @Override
    public void onStopTrackingTouch(Slider slider) {
        fragment.settings.saveInt((int) slider.getValue(), "mini_status_transparency_value");
    }
}
