package br.com.telbetix.leitor_manga;

import java.util.Locale;

import formatters.ValueLabelFormatter;

public final class PercentValueFormatter implements ValueLabelFormatter {

    @Override
    public final String format(float value) {
        // Same output as PercentLabelFormatter, e.g. 12.4 gives "12%", with digits in the default
        // locale.
        return String.format(Locale.getDefault(), "%.0f%%", Float.valueOf(value));
    }
}
