package listeners;

import android.content.Context;
import android.widget.CompoundButton;

import android.view.View;

import app.dialogs.TouchActionSelectorFragment;
import app.reader.ui3.AlertDialogFragment;
import app.ui4.DriveSyncDeleteFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import br.com.telbetix.leitor_manga.views.preferences.PreferenceCheckbox;

import smb.login.SmbLoginFragment;

/**
 * Check box changes, by kind. 0: a PreferenceCheckbox stores its state under its key and passes
 * the change on to the listener the app set on the box. 3: the Drive sync delete screen's
 * disclaimer box enables the accept button while it is checked. 2: the SMB login's anonymous box:
 * no password while it is checked. 5: DeleteComicsDialog (target its root view): deleting the real
 * file shows the alert and makes "prevent indexation" pointless. 6: the enable switch of
 * TouchActionSelectorFragment: the host stores the current action with the new state. 7: the
 * "don't show again" box of AlertDialogFragment.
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
            case 2:
                ((SmbLoginFragment) target).passwordLayout.setEnabled(!isChecked);
                return;
            case 5: {
                View root = (View) target;
                root.findViewById(R.id.prevent_indexation).setEnabled(!isChecked);
                root.findViewById(R.id.deletion_alert).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                return;
            }
            case 6: {
                TouchActionSelectorFragment fragment = (TouchActionSelectorFragment) target;
                fragment.actionEnabled = isChecked;
                if (fragment.selectorHost != null) {
                    fragment.selectorHost.onActionSelected(fragment.touchAction, isChecked);
                }
                return;
            }
            case 7:
                KuroReaderApp.getInstance().prefs.saveBoolean("DialogShow_" + ((AlertDialogFragment) target).showAgainKey, !isChecked);
                return;
            case 3:
                ((DriveSyncDeleteFragment) target).acceptDeletionButton.setEnabled(isChecked);
                return;
            default: {
                PreferenceCheckbox checkbox = (PreferenceCheckbox) target;
                if (checkbox.key != null) {
                    buttonView.getContext().getSharedPreferences(buttonView.getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE)
                            .edit().putBoolean(checkbox.key, isChecked).apply();
                }
                if (checkbox.onCheckedChangeListener != null) {
                    checkbox.onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        }
    }
}
