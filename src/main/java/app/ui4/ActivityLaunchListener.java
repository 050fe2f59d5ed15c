/*
 * Opens one of two reader-settings screens when a preference is clicked, always started from the
 * owning fragment. Mode 0 starts SplitViewerSetupActivity and any other mode starts
 * CustomizeReaderActionsActivity. The mode is fixed at construction, so each preference gets its
 * own instance.
 */
package app.ui4;

import android.content.Intent;

import androidx.preference.Preference;

import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;
import br.com.telbetix.leitor_manga.activities.CustomizeReaderActionsActivity;

public final class ActivityLaunchListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ReaderSettingsFragment owner;
    public final int mode;

    public ActivityLaunchListener(SettingsActivity.ReaderSettingsFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0: {
                SettingsActivity.ReaderSettingsFragment fragment = this.owner;
                Intent intent = new Intent(fragment.getActivity(), SplitViewerSetupActivity.class);
                fragment.startActivity(intent, null);
                break;
            }
            default: {
                SettingsActivity.ReaderSettingsFragment fragment = this.owner;
                Intent intent = new Intent(fragment.getActivity(), CustomizeReaderActionsActivity.class);
                fragment.startActivity(intent, null);
                break;
            }
        }
        // Returning false leaves the click unconsumed, so the preference still runs any intent or
        // fragment of its own after the screen is started.
        return false;
    }
}
