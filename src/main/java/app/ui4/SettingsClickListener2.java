/*
 * Handles preference clicks on the cache settings screen. Mode 0 opens the backup and restore
 * screen. Any other mode opens the system app-details page for this package, and falls back to the
 * list of installed apps when no activity handles that intent.
 */
package app.ui4;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.preference.Preference;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;

public final class SettingsClickListener2 implements androidx.preference.Preference.OnPreferenceClickListener {
    public final int mode;
    public final SettingsNavigationActivity.CacheSettingsFragment host;

    public SettingsClickListener2(SettingsNavigationActivity.CacheSettingsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0:
                SettingsNavigationActivity.CacheSettingsFragment cacheSettingsFragment = this.host;
                cacheSettingsFragment.startActivity(new Intent(cacheSettingsFragment.getActivity(), BackupRestoreActivity.class), null);
                break;
            default:
                SettingsNavigationActivity.CacheSettingsFragment host = this.host;
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A data URI of the form package:<name> selects this app's details page.
                    intent.setData(Uri.fromParts("package", host.getContext().getPackageName(), null));
                    host.startActivity(intent, null);
                } catch (ActivityNotFoundException ignored) {
                    host.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), null);
                }
                break;
        }
        // Returning false reports the click as not handled, in either mode.
        return false;
    }
}
