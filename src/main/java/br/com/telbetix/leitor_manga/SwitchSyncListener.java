package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import auth.CursorUtils;

/**
 * Keeps the switch in step with settings.lockEnabled after an authentication attempt.
 */
public final class SwitchSyncListener extends CursorUtils {
    
    public final SettingsNavigationActivity.PrivacySettingsFragment settings;
    public final SwitchPreferenceCompat switchPreference;

    public SwitchSyncListener(SettingsNavigationActivity.PrivacySettingsFragment settings, SwitchPreferenceCompat switchPreference) {
        this.settings = settings;
        this.switchPreference = switchPreference;
    }

    /**
     * On error or failure, the switch is put back to the current lockEnabled value, so nothing
     * changes.
     */
    @Override
    public final void onAuthError() { this.switchPreference.L(this.settings.lockEnabled); }

    @Override
    public final void onAuthFailed() { this.switchPreference.L(this.settings.lockEnabled); }

    @Override
    public final void onAuthSucceeded() {
        // Only success flips the state. The switch is set first, then lockEnabled is toggled to
        // match it.
        this.switchPreference.L(!this.settings.lockEnabled);
        this.settings.lockEnabled = !this.settings.lockEnabled;
    }
}
