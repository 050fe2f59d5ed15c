/*
 * Plain preference whose only added behaviour is a click listener, PreferenceActionListener built
 * with the context and action code 1. The shorter constructors chain down, defaulting to the
 * preferenceStyle attribute and reusing that attribute id as the style resource.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;

import actions.PreferenceActionListener;

public class ComicBlacklistPreference extends Preference {
    public ComicBlacklistPreference(Context context) {
        this(context, null);
    }

    public ComicBlacklistPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle);
    }

    public ComicBlacklistPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    public ComicBlacklistPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnPreferenceClickListener(new PreferenceActionListener(context, 1));
    }
}
