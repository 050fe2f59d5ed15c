package listeners;

import android.widget.CompoundButton;

import br.com.telbetix.leitor_manga.views.preferences.PreferenceCheckbox;

/**
 * Stores a PreferenceCheckbox's state under its key and then passes the change on to the listener
 * the app set on the box. kind names the box type (0: PreferenceCheckbox).
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final PreferenceCheckbox checkbox;

    public CheckedChangeListener(int kind, PreferenceCheckbox checkbox) {
        this.kind = kind;
        this.checkbox = checkbox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (checkbox.key != null) {
            buttonView.getContext().getSharedPreferences(buttonView.getContext().getPackageName() + "_preferences", 0)
                    .edit().putBoolean(checkbox.key, isChecked).apply();
        }
        if (checkbox.onCheckedChangeListener != null) {
            checkbox.onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
