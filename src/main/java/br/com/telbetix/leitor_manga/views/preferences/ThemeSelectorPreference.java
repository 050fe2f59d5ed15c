/*
 * A preference whose row is the fragment_theme_switch layout, created with the default preference
 * style attribute; it adds no value handling or binding of its own.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;

public class ThemeSelectorPreference extends Preference {
    public ThemeSelectorPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.preferenceStyle, 0);
        setLayoutResource(R.layout.fragment_theme_switch);
    }
}
