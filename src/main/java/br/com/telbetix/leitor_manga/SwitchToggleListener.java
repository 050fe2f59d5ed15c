package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import callbacks.CursorUtils;

/**
 * Start and resume both pass the negation of k2 to L. toggleSwitch has no effect, so only those
 * two touch the switch.
 */
public final class SwitchToggleListener extends CursorUtils
{
    public final SwitchPreferenceCompat switchPreference;
    
    public SwitchToggleListener(final SwitchPreferenceCompat switchPreference) {
        this.switchPreference = switchPreference;
    }
    
    @Override
    public final void syncSwitchOnStart() {
        this.switchPreference.L(!this.switchPreference.k2);
    }
    
    @Override
    public final void syncSwitchOnResume() {
        this.switchPreference.L(!this.switchPreference.k2);
    }
    
    @Override
    public final void toggleSwitch() {
    }
}
