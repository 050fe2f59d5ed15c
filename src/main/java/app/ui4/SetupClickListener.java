/*
 * Carries out actions on the first-setup pages, chosen by mode. The actions are page navigation,
 * opening backup and restore, picking library folders, running a library sync, and finishing
 * setup. Finishing saves first_time_app as false before it opens the main screen and closes setup.
 */
package app.ui4;

import androidx.fragment.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import app.dialogs.ManageLibraryFoldersFragment;
import app.reader.TaggedCallback;
import app.ui.PageAdapter;
import app.library4.SyncDialog;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.FirstSetupActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;

/**
 * Click actions for the first-setup pages. holder.owner must be a FirstSetupActivity or the cast
 * throws. Mode 0 and any mode above 6 go to the next page.
 */
public final class SetupClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * The adapter whose owner is the setup activity; it is also passed to the sync dialog's
     * callback.
     */
    public final PageAdapter holder;

    public SetupClickListener(PageAdapter holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ((FirstSetupActivity)holder.owner).goToNextPage();
                break;
            case 1:
                ((FirstSetupActivity)holder.owner).startActivity(new Intent(((FirstSetupActivity)holder.owner), BackupRestoreActivity.class));
                break;
            // Cases 2 and 5 perform the same steps.
            case 2:
                FirstSetupActivity finishSetupAction = ((FirstSetupActivity)holder.owner);
                // The flag is saved first. The main activity is then started and this one
                // finished, so going back does not return to setup.
                finishSetupAction.preferences.saveBoolean("first_time_app", false);
                finishSetupAction.startActivity(new Intent(finishSetupAction, FlexMainActivity.class));
                finishSetupAction.finish();
                break;
            case 3:
                final ManageLibraryFoldersFragment fragment = new ManageLibraryFoldersFragment();
                fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                fragment.show(((FirstSetupActivity)holder.owner).getSupportFragmentManager(), null);
                break;
            case 4:
                // The sync dialog reports its result to a TaggedCallback with tag 6 that holds
                // this adapter.
                SyncDialog dum = SyncDialog.newInstance(3);
                dum.overlayController = new TaggedCallback(6, holder);
                dum.show(((FirstSetupActivity)holder.owner).getSupportFragmentManager(), "lib_update_dialog");
                break;
            case 5:
                FirstSetupActivity finishSetupAction2 = ((FirstSetupActivity)holder.owner);
                finishSetupAction2.preferences.saveBoolean("first_time_app", false);
                finishSetupAction2.startActivity(new Intent(finishSetupAction2, FlexMainActivity.class));
                finishSetupAction2.finish();
                break;
            case 6:
                FirstSetupActivity setupHost = ((FirstSetupActivity)holder.owner);
                // On the first page there is nothing to go back to, so the click does nothing.
                if(setupHost.welcomePager.getCurrentItem() != 0) {
                    setupHost.welcomePager.setCurrentItem(setupHost.welcomePager.getCurrentItem() - 1);
                }
                break;
            default:
                ((FirstSetupActivity)holder.owner).goToNextPage();
                break;
        }
    }
}
