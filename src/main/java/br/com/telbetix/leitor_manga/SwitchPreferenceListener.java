package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import androidx.biometric.BiometricPrompt;

/**
 * Keeps the switch in step with settingsFragment.appAuthEnabled. Authentication error and failure
 * both push the current flag.
 */
public final class SwitchPreferenceListener extends BiometricPrompt.AuthenticationCallback
{
    public final SettingsActivity.InterfaceSettingsFragment settingsFragment;
    public final SwitchPreferenceCompat switchPreference;
    
    public SwitchPreferenceListener(final SettingsActivity.InterfaceSettingsFragment settingsFragment, final SwitchPreferenceCompat switchPreference) {
        this.settingsFragment = settingsFragment;
        this.switchPreference = switchPreference;
    }
    
    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        this.switchPreference.setChecked(this.settingsFragment.appAuthEnabled);
    }
    
    @Override
    public final void onAuthenticationFailed() {
        this.switchPreference.setChecked(this.settingsFragment.appAuthEnabled);
    }
    
    /**
     * setChecked receives the negated flag before the field itself flips, so both end on the same new
     * value. For example, true becomes false in both.
     */
    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        final SettingsActivity.InterfaceSettingsFragment settingsFragment = this.settingsFragment;
        this.switchPreference.setChecked(!settingsFragment.appAuthEnabled);
        settingsFragment.appAuthEnabled ^= true;
    }
}
