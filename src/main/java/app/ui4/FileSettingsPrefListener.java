/*
 * A single preference-click listener serves three entries of the files settings screen, and op
 * picks the action. Op 0 opens PermissionManagerActivity and passes a RestartOnChangeCallback the
 * minimal_mode value read before launch. Op 1 and any other op both show
 * FileManagerSettingsDialog, using layoutType 0 for op 1 and 1 otherwise. The return value tells
 * the preference whether the click was consumed.
 */
package app.ui4;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import app.dialogs.FileManagerSettingsDialog;
import androidx.preference.Preference.OnPreferenceClickListener;
import app.reader.ActivityResults;
import app.ui2.BaseActivity;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;

public final class FileSettingsPrefListener
    implements OnPreferenceClickListener
{
    public final SettingsNavigationActivity.FilesSettingsFragment host;
    public final int op;

    public FileSettingsPrefListener(SettingsNavigationActivity.FilesSettingsFragment fragment, int op) {
        this.op = op;
        this.host = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (op) {
            case 0: {

                // Captured before the permission screen opens, so the callback receives the value
                // as it was at launch. It defaults to true when the preference is unset.
                boolean wasStartup = KuroReaderApp.getInstance().prefs.getBooleanPreference("minimal_mode", true);

                // The launch goes through the activity that ActivityResults reports as current,
                // not through the fragment's own host, and that activity must be a BaseActivity
                // for the cast to succeed.
                Intent intent = new Intent(host.getActivity(), PermissionManagerActivity.class);
                intent.putExtra("back_action", true);

                ((BaseActivity)ActivityResults.getInstance().getCurrentActivity())
                        .fragmentController.launch(intent, new RestartOnChangeCallback(host, wasStartup, 1));

                return false;
            }
            case 1: {
                FileManagerSettingsDialog dialog = new FileManagerSettingsDialog();
                dialog.layoutType = 0;
                dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                // Each layoutType gets its own tag, so the formats dialog and the
                // thumbnail-formats dialog are separate entries in the fragment manager.
                dialog.show(host.requireActivity().getSupportFragmentManager(), "file_manager_formats");
                return true;
            }
            default: {
                FileManagerSettingsDialog dialog = new FileManagerSettingsDialog();
                dialog.layoutType = 1;
                dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                dialog.show(host.requireActivity().getSupportFragmentManager(), "file_manager_thumb_formats");
                return true;
            }
        }
    }
}
