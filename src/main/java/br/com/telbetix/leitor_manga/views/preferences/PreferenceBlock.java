package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

import br.com.telbetix.kuro_reader_pro.open.R;

import preference.PreferenceHolder;

public class PreferenceBlock extends PreferenceCategory {
    public PreferenceBlock(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.KuroThemeBase_CategoryPreferenceStyle, 0);

        S0 = R.layout.preference_category_styled;
    }

    @Override
    public final boolean I() {
        return true;
    }

    @Override
    public final void o(PreferenceHolder holder) {
        super.o(holder);
        // The extra call on the item view runs only on API 28 (P) and later; older versions use
        // the superclass binding alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            androidx.emoji2.text.b_2.s(holder.itemView);
        }
    }
}
