/*
 * Click handler that pauses or resumes Drive auto-sync. The two constructors take the same three
 * references in different order and differ only in mode: the button-first one gives mode 1, the
 * tip-first one mode 0. Each click flips the fragment's autoSyncEnabled flag, saves it under
 * gd_enabled_autosync, and updates the button label, icon and tip card to match.
 */
package gdrive.sync;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.fragment.GoogleDriveSyncFragment;
import br.com.telbetix.leitor_manga.views.TipCardView;

import com.google.android.material.button.MaterialButton;
import java.util.Objects;

public final class AutoSyncToggleListener implements View.OnClickListener {
    public final GoogleDriveSyncFragment fragment;
    public final TipCardView tipCard;
    public final MaterialButton button;

    /**
     * 0 also hides the tip card and checks the fragment for null before the shared toggle; any
     * other value runs the toggle alone.
     */
    public final int mode;

    public AutoSyncToggleListener(GoogleDriveSyncFragment fragment, MaterialButton button, TipCardView tipCard) {
        mode = 1;
        this.fragment = fragment;
        this.tipCard = tipCard;
        this.button = button;
    }

    public AutoSyncToggleListener(GoogleDriveSyncFragment fragment, TipCardView tipCard, MaterialButton button) {
        mode = 0;
        this.fragment = fragment;
        this.tipCard = tipCard;
        this.button = button;
    }


    @Override
public final void onClick(View v) {
    switch (mode) {
    case 0: {
        GoogleDriveSyncFragment outer = fragment;
        Objects.requireNonNull(outer);

        /* esconde o tip */
        tipCard.setVisibility(View.GONE);
        // Example: enabled true becomes false, so false is saved, the button shows the resume
        // label and icon, and the tip card becomes visible again.
        outer.autoSyncEnabled = !outer.autoSyncEnabled;
        KuroReaderApp.getInstance().prefs.saveBoolean("gd_enabled_autosync", outer.autoSyncEnabled);
        int buttonTxId;
        if (!outer.autoSyncEnabled)
            buttonTxId = R.string.menu_gd_sync_resume;
        else
            buttonTxId = R.string.menu_gd_sync_pause;

        
        button.setText(buttonTxId);
        button.setIconResource(!outer.autoSyncEnabled ? R.drawable.ic_resume : R.drawable.ic_pause);
        // This final visibility overrides the GONE set at the start of the click.
        tipCard.setVisibility(outer.autoSyncEnabled ? View.GONE : View.VISIBLE);
        break;
    }
    
    default:
        GoogleDriveSyncFragment outer = fragment;
        
        outer.autoSyncEnabled = !outer.autoSyncEnabled;
        KuroReaderApp.getInstance().prefs.saveBoolean("gd_enabled_autosync", outer.autoSyncEnabled);
        int buttonTxId;
        if (!outer.autoSyncEnabled)
            buttonTxId = R.string.menu_gd_sync_resume;
        else
            buttonTxId = R.string.menu_gd_sync_pause;

        
        button.setText(buttonTxId);
        button.setIconResource(!outer.autoSyncEnabled ? R.drawable.ic_resume : R.drawable.ic_pause);
        tipCard.setVisibility(outer.autoSyncEnabled ? View.GONE : View.VISIBLE);
        break;
    }
    }
}
