package app.ui4;

import android.accounts.Account;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Click handler for the sync-data deletion screen, with mode choosing the action.
 */
public final class SettingsSyncClickListener implements View.OnClickListener {
    public final int mode;
    public final DriveSyncDeleteFragment fragment;
    public SettingsSyncClickListener(DriveSyncDeleteFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Mode 0 serves two buttons. The clicked view's id decides between deleting all
                // sync data and deleting only this device's data.
                boolean deleteAll = view.getId() == R.id.delete_all_sync_data_btn;
                DriveSyncDeleteFragment fragment_ = this.fragment;
                // The auto-sync preference (default true) is saved as the view opens, so the
                // cancel and sign-out paths can write it back.
                fragment_.previousAutoSync = KuroReaderApp.getInstance().prefs.getBooleanPreference("gd_enabled_autosync", true);
                fragment_.deleteSyncDataTitle.setText(deleteAll ? R.string.delete_sync_data_warning : R.string.delete_sync_data_device_warning);
                fragment_.deleteSyncDataDisclaimer.setText(deleteAll ? R.string.delete_sync_data_all_warning : R.string.delete_sync_data_pause_warning);
                // The disclaimer checkbox is unchecked each time the view is shown.
                fragment_.deleteDisclaimerCheckBox.setChecked(false);
                if (deleteAll) {
                    // The accept button is rebound every time: mode 4 deletes all records, mode 5
                    // only this device's.
                    fragment_.acceptDeletionButton.setOnClickListener(new SettingsSyncClickListener(fragment_, 4));
                } else {
                    fragment_.acceptDeletionButton.setOnClickListener(new SettingsSyncClickListener(fragment_, 5));
                }
                fragment_.showDeleteView(true);
                return;
            case 1:
                this.fragment.showDeleteView(false);
                return;
            case 2:
                DriveSyncDeleteFragment fragment2 = this.fragment;
                fragment2.autoSyncDisabled = false;
                // Cancelling restores the auto-sync value saved in mode 0.
                KuroReaderApp.getInstance().prefs.saveBoolean("gd_enabled_autosync", fragment2.previousAutoSync);
                fragment2.dismiss();
                return;
            case 3:
                /* Left out: the shrinker inlined GoogleSignInOptions.Builder(DEFAULT_SIGN_IN).requestEmail().build() here:
                GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.C;
                new HashSet();
                new HashMap();
                m7.r_2.e(googleSignInOptions);
                // The scopes are copied into a new set, so adding and removing them leaves the
                // shared default options unchanged.
                HashSet hashSet = new HashSet(googleSignInOptions.b);
                boolean serverAuthRequested = googleSignInOptions.h;
                boolean forceRefresh = googleSignInOptions.m;
                boolean idRequested = googleSignInOptions.d;
                String serverClientId = googleSignInOptions.q;
                Account account = googleSignInOptions.c;
                String hostedDomain = googleSignInOptions.x;
                HashMap extensions = GoogleSignInOptions.t(googleSignInOptions.y);
                String sessionId = googleSignInOptions.B;
                hashSet.add(GoogleSignInOptions.D);
                if (hashSet.contains(GoogleSignInOptions.L)) {
                    Scope scope = GoogleSignInOptions.K;
                    if (hashSet.contains(scope)) {
                        hashSet.remove(scope);
                    }
                }
                // H is added only when an ID is requested and there is either no account or at
                // least one scope.
                if (idRequested && (account == null || !hashSet.isEmpty())) {
                    hashSet.add(GoogleSignInOptions.H);
                }
                GoogleSignInOptions googleSignInOptions2 = new GoogleSignInOptions(3, new ArrayList(hashSet), account, idRequested, serverAuthRequested, forceRefresh, serverClientId, hostedDomain, extensions, sessionId);
                */
                GoogleSignInOptions googleSignInOptions2 = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                DriveSyncDeleteFragment fragment = this.fragment;
                GoogleSignIn.getClient(fragment.requireContext(), googleSignInOptions2).signOut();
                ComicHolder bookListHost = fragment.viewModel;
                if (bookListHost != null) {
                    bookListHost.comic.hideSyncStatus();
                }
                // After the client call, the saved auto-sync value is written back.
                KuroReaderApp.getInstance().prefs.saveBoolean("gd_enabled_autosync", fragment.previousAutoSync);
                fragment.dismiss();
                return;
            case 4:
                this.fragment.startDeletion(true);
                return;
            default:
                this.fragment.startDeletion(false);
                return;
        }
    }
}
