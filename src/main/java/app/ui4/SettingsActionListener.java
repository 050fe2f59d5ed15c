/*
 * Click handler for the About screen in settings. Action 0 runs an update check: it wraps the
 * fragment's activity in an ActivityHolder and creates an ActionCallback for it. It then shows a
 * loading dialog configured with the checking message and that callback, with the callback holding
 * the dialog in its payload. Any other action shows the changelog dialog with the design dialog
 * theme and no tag.
 */
package app.ui4;

import androidx.fragment.app.DialogFragment;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ActionCallback;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;

import app.comic.content.ActivityHolder;
import app.reader.DataHolder;
import app.dialogs.LoadingDialogFragment;
import app.dialogs.ChangelogFragment;

public final class SettingsActionListener implements View.OnClickListener {
    public final int action;
    public final SettingsNavigationActivity.AboutFragment owner;

    public SettingsActionListener(SettingsNavigationActivity.AboutFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                final androidx.fragment.app.Fragment fragment = this.owner;
                // getActivity() is dereferenced here and below, so the fragment must be attached
                // when the click arrives.
                final ActivityHolder holder = new ActivityHolder(1, fragment.getActivity());
                final LoadingDialogFragment dialog = LoadingDialogFragment.newInstance();
                final DataHolder actionCallback = new ActionCallback(holder);
                actionCallback.payload = dialog;
                dialog.configure(R.string.app_updater_checking, actionCallback);
                dialog.show(fragment.getActivity().getSupportFragmentManager(), "generate_cover_fragment");
                break;
            default:
                final ChangelogFragment changelog = new ChangelogFragment();
                changelog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                final String s = null;
                changelog.show(this.owner.getActivity().getSupportFragmentManager(), s);
                break;
        }
    }
}
