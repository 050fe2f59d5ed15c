/*
 * Restarts the whole app after a settings screen returns, but only when that screen changed the
 * minimal_mode preference. The caller captures the preference value before launching the screen
 * and passes it in. On RESULT_OK the value is read again and compared. If it differs, a fresh task
 * for the app's launch activity is started and the process exits. Mode 0 expects an
 * InterfaceSettingsFragment owner and any other mode a FilesSettingsFragment; any other owner type
 * fails the cast.
 */
package app.ui4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import app.reader.ResultCallback;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import androidx.preference.PreferenceFragmentCompat;

public final class RestartOnChangeCallback implements ResultCallback {
    public final PreferenceFragmentCompat owner;
    /**
     * Value of minimal_mode when the screen was launched; for example, true here and false on
     * return triggers the restart.
     */
    public final boolean originalMinimalMode;
    public final int mode;

    public RestartOnChangeCallback(PreferenceFragmentCompat owner, boolean originalMinimalMode, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.originalMinimalMode = originalMinimalMode;
    }

    @Override
    public final void onResult(Object rawResult) {
        switch (mode) {
            case 0: {
                SettingsActivity.InterfaceSettingsFragment fragment = (SettingsActivity.InterfaceSettingsFragment) this.owner;
                ActivityResult result = (ActivityResult)rawResult;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The default true must match the default used when capturing, or an unset
                    // preference could look changed.
                    boolean currentMinimalMode = KuroReaderApp.getInstance().prefs.getBooleanPreference("minimal_mode", true);
                    if (this.originalMinimalMode != currentMinimalMode) {
                        Context context = fragment.getContext();
                        Intent componentIntent = Intent.makeRestartActivityTask(
                                context.getPackageManager()
                                        .getLaunchIntentForPackage(context.getPackageName())
                                        .getComponent());

                        // The new task is requested before exit so the relaunch is already queued
                        // when the process dies; makeRestartActivityTask clears the existing task.
                        context.startActivity(componentIntent);
                        Runtime.getRuntime().exit(0);
                    }
                }
                return;
            }
            default: {
                SettingsNavigationActivity.FilesSettingsFragment fragment = (SettingsNavigationActivity.FilesSettingsFragment) this.owner;
                ActivityResult result = (ActivityResult)rawResult;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    boolean currentMinimalMode = KuroReaderApp.getInstance().prefs.getBooleanPreference("minimal_mode", true);
                    if (this.originalMinimalMode != currentMinimalMode) {
                        Context context = fragment.getContext();
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        // In this mode a missing launch intent skips the restart and leaves the
                        // app running.
                        if (intent != null) {
                            Intent componentIntent = Intent.makeRestartActivityTask(intent.getComponent());
                            context.startActivity(componentIntent);
                            Runtime.getRuntime().exit(0);
                        }
                    }
                }
                return;
            }
        }
    }
}
