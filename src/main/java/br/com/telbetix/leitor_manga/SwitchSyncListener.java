/*
 * Keeps a lock switch in step with the fragment's lockEnabled flag around a biometric prompt.
 * Success flips both the switch and the flag. An error or a failed attempt puts the switch back to
 * the flag's current value.
 */
package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import androidx.biometric.BiometricPrompt;

public final class SwitchSyncListener extends BiometricPrompt.AuthenticationCallback {
    
    public final SettingsNavigationActivity.PrivacySettingsFragment settings;
    public final SwitchPreferenceCompat switchPreference;

    public SwitchSyncListener(SettingsNavigationActivity.PrivacySettingsFragment settings, SwitchPreferenceCompat switchPreference) {
        this.settings = settings;
        this.switchPreference = switchPreference;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) { this.switchPreference.setChecked(this.settings.lockEnabled); }

    @Override
    public final void onAuthenticationFailed() { this.switchPreference.setChecked(this.settings.lockEnabled); }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        // The switch is set from the old flag before the flag is negated, so both end up equal.
        this.switchPreference.setChecked(!this.settings.lockEnabled);
        this.settings.lockEnabled = !this.settings.lockEnabled;
    }
}
