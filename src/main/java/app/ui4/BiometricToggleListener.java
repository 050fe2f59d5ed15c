package app.ui4;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.multimode.d0_2;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.SwitchPreferenceListener;
import br.com.telbetix.leitor_manga.SwitchToggleListener;
import s7.a_2;

/**
 * Prompts for authentication when the lock switch is clicked. Mode 0 first checks that the device
 * has a secure lock screen. Every path returns false.
 */
public final class BiometricToggleListener implements Preference.OnPreferenceClickListener {
    public final SwitchPreferenceCompat switchPreference;
    public final SettingsActivity.InterfaceSettingsFragment owner;
    public final int mode;

    public BiometricToggleListener(SettingsActivity.InterfaceSettingsFragment owner, SwitchPreferenceCompat switchPreference, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.switchPreference = switchPreference;
    }

    @Override
    public final boolean e(Preference preference) {
        switch (mode) {
            case 0: {
                SettingsActivity.InterfaceSettingsFragment fragment = this.owner;
                // When f() returns null, no prompt is shown and the preference gets L(false).
                if (fragment.f() != null) {
                    KeyguardManager keyguardManager = fragment.f().getSystemService(KeyguardManager.class);
                    // Device credential authentication needs a secure lock screen, so without one
                    // the user is sent to security settings.
                    if (!keyguardManager.isDeviceSecure()) {
                        // L(false) and the toast happen before the settings launch, so a missing
                        // settings screen only logs the exception.
                        try {
                            ((SwitchPreferenceCompat)preference).L(false);
                            Toast.makeText(fragment.f(),
                                    R.string.set_privacy_lock_app_more, Toast.LENGTH_LONG).show();
                            fragment.W(new Intent(Settings.ACTION_SECURITY_SETTINGS), null);
                        } catch (ActivityNotFoundException exception) {
                            exception.printStackTrace();
                        }
                        break;
                    }
                    // backgroundExecutor and biometricManager on the fragment are replaced on
                    // every click.
                    fragment.backgroundExecutor = a_2.L(fragment.f());
                    // The outcome goes to SwitchPreferenceListener with the fragment and the
                    // switch. The other mode uses SwitchToggleListener with only the switch.
                    fragment.biometricManager = new BiometricPrompt(fragment.f(), fragment.backgroundExecutor, new SwitchPreferenceListener(
                            fragment, switchPreference
                    ));
                    BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
                    promptBuilder.a = fragment.n(R.string.app_name);
                    // weak biometric or device credential
                    promptBuilder.c = 33023;
                    d0_2 promptInfo = promptBuilder.a();
                    fragment.biometricManager.a(promptInfo);
                    break;
                }
                ((SwitchPreferenceCompat)preference).L(false);
                break;
            }
            default: {
                SettingsActivity.InterfaceSettingsFragment fragment = this.owner;
                if (fragment.f() != null) {
                    fragment.backgroundExecutor = a_2.L(fragment.f());
                    fragment.biometricManager = new BiometricPrompt(fragment.f(), fragment.backgroundExecutor, new SwitchToggleListener(switchPreference));
                    BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
                    promptBuilder.a = fragment.n(R.string.app_name);
                    // weak biometric or device credential
                    promptBuilder.c = 33023;
                    d0_2 promptInfo = promptBuilder.a();
                    fragment.biometricManager.a(promptInfo);
                    break;
                }
                ((SwitchPreferenceCompat)preference).L(false);
                break;
            }
        }
        return false;
    }
}
