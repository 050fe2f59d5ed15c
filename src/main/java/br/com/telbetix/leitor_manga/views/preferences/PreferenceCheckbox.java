/*
 * Material checkbox that binds itself to a boolean in the app's default SharedPreferences file
 * when a key attribute is given. The constructor reads the key, loads the stored value and only
 * then installs its internal CheckedChangeListener. setOnCheckedChangeListener passes only that
 * internal listener on to the widget and keeps any other listener in a field instead.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.google.android.material.checkbox.MaterialCheckBox;

import androidx.preference.PreferenceManager;

import listeners.CheckedChangeListener;

import app.ui4.StyleableIds;

public class PreferenceCheckbox extends MaterialCheckBox {
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    public final CheckedChangeListener checkedChangeListener = new CheckedChangeListener(0, this);
    public String key;

    public PreferenceCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.menuAttrs);
        if (a.hasValue(0)) {
            key = a.getString(0);
        }
        // packageName plus _preferences is the file name PreferenceManager uses for default
        // preferences.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        if (key != null) {
            // The stored value is applied before the listener is installed, so loading it does not
            // reach checkedChangeListener.
            setChecked(prefs.getBoolean(key, isChecked()));
            setOnCheckedChangeListener(checkedChangeListener);
        }
        a.recycle();
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (listener != checkedChangeListener) {
            onCheckedChangeListener = listener;
        } else {
            super.setOnCheckedChangeListener(listener);
        }
    }
}
