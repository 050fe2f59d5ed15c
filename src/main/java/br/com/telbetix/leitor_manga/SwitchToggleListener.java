package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import androidx.biometric.BiometricPrompt;

/**
 * Authentication error and failure both flip the switch back. Success has no effect, so only those
 * two touch the switch.
 */
public final class SwitchToggleListener extends BiometricPrompt.AuthenticationCallback
{
    public final SwitchPreferenceCompat switchPreference;
    
    public SwitchToggleListener(final SwitchPreferenceCompat switchPreference) {
        this.switchPreference = switchPreference;
    }
    
    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        this.switchPreference.setChecked(!this.switchPreference.isChecked());
    }
    
    @Override
    public final void onAuthenticationFailed() {
        this.switchPreference.setChecked(!this.switchPreference.isChecked());
    }
    
    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
    }
}
