package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import app.reader.ui3.DialogCallback;

/**
 * Only confirming acts, passing false to setChecked on the switch. Cancel and dismiss leave the switch as
 * it is.
 */
public final class DismissSwitchCallback implements DialogCallback
{
    public final SwitchPreferenceCompat switchPreference;
    
    public DismissSwitchCallback(final SwitchPreferenceCompat switchPreference) {
        this.switchPreference = switchPreference;
    }
    
    @Override
    public final void onCancel2() {
    }
    
    @Override
    public final void onDismiss() {
    }
    
    @Override
    public final void onConfirm() {
        this.switchPreference.setChecked(false);
    }
}
