/*
 * Formats a slider value as a whole-number percent in the device locale, so 42.6 shows as "43%".
 */
package br.com.telbetix.leitor_manga;

import java.util.Locale;

import com.google.android.material.slider.LabelFormatter;

public final class PercentLabelFormatter implements LabelFormatter {

    @Override
    public final String getFormattedValue(float percentage) { return String.format(Locale.getDefault(), "%.0f%%", percentage); }

}
