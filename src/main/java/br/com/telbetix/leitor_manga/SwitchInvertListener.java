package br.com.telbetix.leitor_manga;

import androidx.preference.SwitchPreferenceCompat;

import auth.CursorUtils;

/**
 * On authentication error or failure, calls L with the negation of k2. Success leaves the switch
 * untouched.
 */
public final class SwitchInvertListener extends CursorUtils {
    
    public final SwitchPreferenceCompat switchPreference;

    public SwitchInvertListener(SwitchPreferenceCompat switchPreference) {
        this.switchPreference = switchPreference;
    }

    @Override
    public final void onAuthError() {
        this.switchPreference.L(!this.switchPreference.k2);
    }

    @Override
    public final void onAuthFailed() {
        this.switchPreference.L(!this.switchPreference.k2);
    }

    @Override
    public final void onAuthSucceeded() {}

}
