package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import androidx.biometric.BiometricPrompt;

/**
 * An authentication error, which ends the prompt, flips the switch back. A failed attempt leaves the
 * prompt open for another, and success has no effect, so only the error touches the switch.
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
    }
    
    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
    }
}
