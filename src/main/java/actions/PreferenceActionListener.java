package actions;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.dialogs.BlacklistDialog;
import app.dialogs.ManageLibraryFoldersFragment;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.preferences.MiniStatusBarPreference;

/**
 * Opens the dialog behind a settings row: 1 the comic blacklist, 2 the library folders, 3 the mini
 * status bar setup. context must be the hosting FragmentActivity.
 */
public final class PreferenceActionListener implements Preference.OnPreferenceClickListener {
    public final Context context;
    public final int kind;

    public PreferenceActionListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        BaseDialogFragment dialog;
        switch (kind) {
            case 1:
                dialog = new BlacklistDialog();
                break;
            case 2:
                dialog = new ManageLibraryFoldersFragment();
                break;
            default:
                dialog = new MiniStatusBarPreference.MiniStatusBarFragment();
                break;
        }
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), null);
        return true;
    }
}
