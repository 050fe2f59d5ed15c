package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import app.reader.ui3.DialogCallback;

/**
 * Turns the switch off through setChecked(false) only on confirm. Cancelling or dismissing the dialog
 * leaves the switch as it was.
 */
public final class DialogSwitchOffListener implements DialogCallback {
    
    public final SwitchPreferenceCompat switchPreference;

    public DialogSwitchOffListener(SwitchPreferenceCompat switchPreference) {
        this.switchPreference = switchPreference;
    }

    @Override
    public final void onCancel2() {}

    @Override
    public final void onDismiss() {}

    @Override
    public final void onConfirm() { this.switchPreference.setChecked(false); }

}
