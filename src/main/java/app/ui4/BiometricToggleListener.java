/*
 * Guards the app-lock switch in the interface settings behind a biometric or device-credential
 * prompt. Mode 0 first requires a secure lock screen. Without one, it unchecks the switch, shows a
 * toast and opens the system security settings. With one, it prompts and lets
 * SwitchPreferenceListener handle the outcome. Any other mode prompts straight away and hands the
 * outcome to SwitchToggleListener. In both modes the prompt and its executor are stored on the
 * fragment, replacing any earlier ones.
 */
package app.ui4;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import androidx.core.content.ContextCompat;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.SwitchPreferenceListener;
import br.com.telbetix.leitor_manga.SwitchToggleListener;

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
    public final boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0: {
                SettingsActivity.InterfaceSettingsFragment fragment = this.owner;
                // When getActivity() returns null, no prompt is shown and the preference gets
                // setChecked(false).
                if (fragment.getActivity() != null) {
                    KeyguardManager keyguardManager = fragment.getActivity().getSystemService(KeyguardManager.class);
                    // isDeviceSecure reports whether a PIN, pattern or password protects the
                    // device; without one, the prompt is never built.
                    if (!keyguardManager.isDeviceSecure()) {
                        // setChecked(false) and the toast happen before the settings launch, so a missing
                        // settings screen only logs the exception.
                        try {
                            ((SwitchPreferenceCompat)preference).setChecked(false);
                            Toast.makeText(fragment.getActivity(),
                                    R.string.set_privacy_lock_app_more, Toast.LENGTH_LONG).show();
                            fragment.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS), null);
                        } catch (ActivityNotFoundException exception) {
                            exception.printStackTrace();
                        }
                        break;
                    }
                    // The main-thread executor makes the prompt's callbacks run on the UI thread,
                    // where the switch can be changed.
                    fragment.backgroundExecutor = ContextCompat.getMainExecutor(fragment.getActivity());
                    // The callback receives the switch given at construction, while the uncheck
                    // paths in this method cast the clicked preference instead.
                    fragment.biometricManager = new BiometricPrompt(fragment.getActivity(), fragment.backgroundExecutor, new SwitchPreferenceListener(
                            fragment, switchPreference
                    ));
                    BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
                    promptBuilder.setTitle(fragment.getString(R.string.app_name));
                    // weak biometric or device credential
                    promptBuilder.setAllowedAuthenticators(33023);
                    BiometricPrompt.PromptInfo promptInfo = promptBuilder.build();
                    // authenticate only shows the prompt; the switch's final state is settled
                    // later by the callback, not by this method's return.
                    fragment.biometricManager.authenticate(promptInfo);
                    break;
                }
                ((SwitchPreferenceCompat)preference).setChecked(false);
                break;
            }
            default: {
                SettingsActivity.InterfaceSettingsFragment fragment = this.owner;
                if (fragment.getActivity() != null) {
                    fragment.backgroundExecutor = ContextCompat.getMainExecutor(fragment.getActivity());
                    // Unlike mode 0, no secure-lock check runs, so the prompt is shown whatever
                    // the lock screen state.
                    fragment.biometricManager = new BiometricPrompt(fragment.getActivity(), fragment.backgroundExecutor, new SwitchToggleListener(switchPreference));
                    BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
                    promptBuilder.setTitle(fragment.getString(R.string.app_name));
                    // weak biometric or device credential
                    promptBuilder.setAllowedAuthenticators(33023);
                    BiometricPrompt.PromptInfo promptInfo = promptBuilder.build();
                    fragment.biometricManager.authenticate(promptInfo);
                    break;
                }
                ((SwitchPreferenceCompat)preference).setChecked(false);
                break;
            }
        }
        // Returning false leaves the click unconsumed, letting the preference carry on with its
        // own handling.
        return false;
    }
}
