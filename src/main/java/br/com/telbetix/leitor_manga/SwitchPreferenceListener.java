package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import callbacks.CursorUtils;

/**
 * Keeps the switch in step with settingsFragment.appAuthEnabled. Start and resume both push the
 * current flag.
 */
public final class SwitchPreferenceListener extends CursorUtils
{
    public final SettingsActivity.InterfaceSettingsFragment settingsFragment;
    public final SwitchPreferenceCompat switchPreference;
    
    public SwitchPreferenceListener(final SettingsActivity.InterfaceSettingsFragment settingsFragment, final SwitchPreferenceCompat switchPreference) {
        this.settingsFragment = settingsFragment;
        this.switchPreference = switchPreference;
    }
    
    @Override
    public final void syncSwitchOnStart() {
        this.switchPreference.L(this.settingsFragment.appAuthEnabled);
    }
    
    @Override
    public final void syncSwitchOnResume() {
        this.switchPreference.L(this.settingsFragment.appAuthEnabled);
    }
    
    /**
     * L receives the negated flag before the field itself flips, so both end on the same new
     * value. For example, true becomes false in both.
     */
    @Override
    public final void toggleSwitch() {
        final SettingsActivity.InterfaceSettingsFragment settingsFragment = this.settingsFragment;
        this.switchPreference.L(!settingsFragment.appAuthEnabled);
        settingsFragment.appAuthEnabled ^= true;
    }
}
