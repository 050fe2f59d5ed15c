/*
 * Labels slider values in pixels, using the owning mini status bar fragment's context and
 * Utils.dpToPixelsFor.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import com.google.android.material.slider.LabelFormatter;

import br.com.telbetix.leitor_manga.utils.Utils;

public final class PixelLabelFormatter implements LabelFormatter {
    public final MiniStatusBarPreference.MiniStatusBarFragment owner;

    public PixelLabelFormatter(MiniStatusBarPreference.MiniStatusBarFragment preference) {
        owner = preference;
    }

    @Override
    public final String getFormattedValue(float value) {
        // The value is truncated to an int before conversion, so 12.9 and 12 produce the same
        // label.
        return Utils.dpToPixelsFor(owner.getContext(), (int) value) + "px";
    }
}
