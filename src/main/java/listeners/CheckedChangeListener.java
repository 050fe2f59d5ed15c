package listeners;

import android.widget.CompoundButton;

import app.ui4.DriveSyncDeleteFragment;

import br.com.telbetix.leitor_manga.views.preferences.PreferenceCheckbox;

/**
 * Check box changes, by kind. 0: a PreferenceCheckbox stores its state under its key and passes
 * the change on to the listener the app set on the box. 3: the Drive sync delete screen's
 * disclaimer box enables the accept button while it is checked.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 3:
                ((DriveSyncDeleteFragment) target).acceptDeletionButton.setEnabled(isChecked);
                return;
            default: {
                PreferenceCheckbox checkbox = (PreferenceCheckbox) target;
                if (checkbox.key != null) {
                    buttonView.getContext().getSharedPreferences(buttonView.getContext().getPackageName() + "_preferences", 0)
                            .edit().putBoolean(checkbox.key, isChecked).apply();
                }
                if (checkbox.onCheckedChangeListener != null) {
                    checkbox.onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        }
    }
}
