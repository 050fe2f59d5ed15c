/*
 * Labels a slider with its value rounded to a whole percent in the default locale, so 7.5 shows as
 * "8%".
 */
package br.com.telbetix.leitor_manga;

import java.util.Locale;

import com.google.android.material.slider.LabelFormatter;

public final class PercentValueFormatter implements LabelFormatter {

    @Override
    public final String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.0f%%", Float.valueOf(value));
    }
}
