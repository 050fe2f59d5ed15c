package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import androidx.biometric.BiometricPrompt;

/**
 * On authentication error, which ends the prompt (a cancel among them), sets the switch to the negation of its
 * state. A failed attempt leaves the prompt open for another and, like success, leaves the switch untouched.
 */
public final class SwitchInvertListener extends BiometricPrompt.AuthenticationCallback {
    
    public final SwitchPreferenceCompat switchPreference;

    public SwitchInvertListener(SwitchPreferenceCompat switchPreference) {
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
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {}

}
