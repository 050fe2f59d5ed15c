/*
 * Formats a slider value as whole seconds in the default locale, rounding half up, so 2.5 becomes
 * "3s".
 */
package br.com.telbetix.leitor_manga.views.preferences;

import com.google.android.material.slider.LabelFormatter;

import java.util.Locale;

public final class SecondsLabelFormatter implements LabelFormatter {
    @Override
    public final String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.0fs", value);
    }
}
