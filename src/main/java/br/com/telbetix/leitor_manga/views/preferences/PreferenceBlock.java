/*
 * Preference category drawn with a custom styled layout; it marks its row as an accessibility
 * heading and always reports that its dependents should be disabled.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

import br.com.telbetix.kuro_reader_pro.open.R;

import androidx.preference.PreferenceViewHolder;

public class PreferenceBlock extends PreferenceCategory {
    public PreferenceBlock(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.KuroThemeBase_CategoryPreferenceStyle, 0);

        setLayoutResource(R.layout.preference_category_styled);
    }

    @Override
    public final boolean shouldDisableDependents() {
        // Returns true whatever this category's enabled state is.
        return true;
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // setAccessibilityHeading exists only from API 28, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            holder.itemView.setAccessibilityHeading(true);
        }
    }
}
