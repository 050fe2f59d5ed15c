/*
 * Shows a dialog that hosts a Google Drive sync child fragment alongside a panel for deleting
 * synced data. onViewCreated configures the child fragment and wires the buttons and the
 * disclaimer checkbox to shared listener classes chosen by a mode number. showDeleteView switches
 * between the sync panel and the delete panel, and startDeletion hands the work to DeletionThread.
 * The gd_enabled_autosync preference is forced off while the delete panel is open, then written
 * back from previousAutoSync when the panel closes or the dialog is dismissed.
 */
package app.ui4;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.fragment.GoogleDriveSyncFragment;

import com.google.android.material.button.MaterialButton;

import app.codec.AccountUtil;
import app.multimode.DispatchingCallbacks;
import app.ui2.BaseDialogFragment;

import listeners.CheckedChangeListener;

public class DriveSyncDeleteFragment extends BaseDialogFragment {
    public ComicHolder viewModel;
    /** Main-thread handler for delayed UI updates (SignInCallback posts ButtonsVisibilityRunnable). */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public View rootView;
    public View syncView;
    public View deleteSyncDataView;
    public TextView deleteSyncDataTitle;
    public TextView deleteSyncDataDisclaimer;
    public CheckBox deleteDisclaimerCheckBox;
    public MaterialButton deleteSyncDataButton;
    public MaterialButton deleteAllSyncDataButton;
    public MaterialButton cancelDeletionButton;
    public MaterialButton acceptDeletionButton;

    /**
     * Set once the delete panel has been shown, so dismiss knows it must restore the autosync
     * preference.
     */
    public boolean autoSyncDisabled = false;
    /**
     * The autosync value that showDeleteView(false) and dismiss write back to gd_enabled_autosync.
     */
    public boolean previousAutoSync;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // The child fragment may be absent. In that case syncView stays null, and showDeleteView,
        // which changes its visibility, cannot run.
        GoogleDriveSyncFragment gdriveSyncFrag = (GoogleDriveSyncFragment) getChildFragmentManager().findFragmentById(R.id.drive_sync_dialog_fragment);
        if (gdriveSyncFrag != null) {
            gdriveSyncFrag.showAccountDetails = true;
            // Account details are visible only while the child fragment reports a connection.
            if (!gdriveSyncFrag.connected) {
                gdriveSyncFrag.accountDetailsView.setVisibility(View.GONE);
            } else {
                gdriveSyncFrag.accountDetailsView.setVisibility(View.VISIBLE);
            }
            gdriveSyncFrag.signInClient = new DispatchingCallbacks(29, this);
            syncView = gdriveSyncFrag.getView();
        }
        // The button row is revealed only when a signed-in Google account exists; otherwise it
        // keeps the visibility set in the layout.
        if (GoogleSignIn.getLastSignedInAccount(requireContext()) != null) {
            rootView.findViewById(R.id.buttons_view).setVisibility(View.VISIBLE);
        }
        deleteSyncDataView = view.findViewById(R.id.delete_sync_data);
        deleteSyncDataTitle = view.findViewById(R.id.delete_sync_data_title);
        deleteSyncDataDisclaimer = view.findViewById(R.id.delete_sync_data_disclaimer);
        deleteDisclaimerCheckBox = view.findViewById(R.id.delete_disclaimer_accept);

        deleteSyncDataButton = view.findViewById(R.id.delete_sync_data_btn);
        deleteAllSyncDataButton = view.findViewById(R.id.delete_all_sync_data_btn);

        // Both delete buttons share mode 0 of SettingsSyncClickListener, while the remaining
        // buttons use modes 1 to 3.
        deleteSyncDataButton.setOnClickListener(new SettingsSyncClickListener(this, 0));
        deleteAllSyncDataButton.setOnClickListener(new SettingsSyncClickListener(this, 0));

        cancelDeletionButton = view.findViewById(R.id.btn_cancel_deletion);
        acceptDeletionButton = view.findViewById(R.id.btn_accept_deletion);

        cancelDeletionButton.setOnClickListener(new SettingsSyncClickListener(this, 1));

        deleteDisclaimerCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(3, this));

        view.findViewById(R.id.btn_deletion_done).setOnClickListener(new SettingsSyncClickListener(this, 2));

        view.findViewById(R.id.btn_deletion_logout).setOnClickListener(new SettingsSyncClickListener(this, 3));
    }

    @Override
    public final void dismiss() {
        // Restoring the preference and removing the child are wrapped so that any exception still
        // lets super.dismiss close the dialog.
        try {
            if (autoSyncDisabled) {
                KuroReaderApp.getInstance().prefs.saveBoolean("gd_enabled_autosync", previousAutoSync);
            }
            // The embedded sync fragment is removed before the dialog goes away, and the
            // transaction is committed only when it was found.
            androidx.fragment.app.Fragment f = getChildFragmentManager().findFragmentById(R.id.drive_sync_dialog_fragment);
            androidx.fragment.app.FragmentManager t = getChildFragmentManager();
            androidx.fragment.app.FragmentTransaction tr = t.beginTransaction();
            if (f != null) {
                tr.remove(f);
                tr.commit();
            }
        } catch (Exception e) {
        }
        super.dismiss();
    }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.alert_dialog_gdrive_profile, container, true);
    }

    public final void showDeleteView(boolean show) {
        deleteSyncDataView.setVisibility(show ? View.VISIBLE : View.GONE);
        syncView.setVisibility(show ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.gdrive_title).setVisibility(show ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.buttons_view).setVisibility(show ? View.GONE : View.VISIBLE);
        // Example: showDeleteView(true) saves false and sets autoSyncDisabled, and a later
        // showDeleteView(false) saves previousAutoSync. Because the flag stays true, dismiss
        // writes previousAutoSync once more.
        if (show) {
            autoSyncDisabled = true;
            KuroReaderApp.getInstance().prefs.saveBoolean("gd_enabled_autosync", false);
        } else {
            KuroReaderApp.getInstance().prefs.saveBoolean("gd_enabled_autosync", previousAutoSync);
        }
    }

    public final void startDeletion(boolean deleteAll) {
        rootView.findViewById(R.id.delete_running_view).setVisibility(View.VISIBLE);
        deleteSyncDataView.setVisibility(View.GONE);
        // Back and outside taps cannot close the dialog while deletion runs, so only the running
        // view stays on screen until the work ends.
        this.setCancelable(false);
        DeletionThread dthread = new DeletionThread(this, deleteAll);
        dthread.start();
    }

}
