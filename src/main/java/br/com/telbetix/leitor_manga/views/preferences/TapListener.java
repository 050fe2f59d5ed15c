package br.com.telbetix.leitor_manga.views.preferences;

import com.google.android.material.slider.LabelFormatter;

/**
 * Label of the mini status bar transparency slider: the value as a whole percent, e.g. "80%".
 */
public final class TapListener implements LabelFormatter {
    @Override
    public String getFormattedValue(float value) {
        return (int) value + "%";
    }
}
