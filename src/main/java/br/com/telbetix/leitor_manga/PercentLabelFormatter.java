package br.com.telbetix.leitor_manga;

import java.util.Locale;

import formatters.ValueLabelFormatter;

public final class PercentLabelFormatter implements ValueLabelFormatter {

    /**
     * Rounds to a whole number, e.g. 42.6 gives "43%". %% prints a literal percent sign.
     */
    @Override
    public final String format(float percentage) { return String.format(Locale.getDefault(), "%.0f%%", percentage); }

}
