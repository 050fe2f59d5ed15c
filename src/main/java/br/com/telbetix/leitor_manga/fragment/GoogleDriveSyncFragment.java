/*
 * Shows the Google Drive sync screen: a login form when no Google account is signed in, otherwise
 * account details, sync switches and an interval spinner backed by the app's stored preferences.
 * onViewCreated caches the container views and the last signed-in account, then calls
 * refreshSyncSettings, which sets visibility and binds the controls from the preferences.
 * refreshSyncSettings reads the connected, showAccountDetails and account fields, so those must be
 * updated before it is called again. Click and change handling is passed to listener objects that
 * receive this fragment or a numeric mode. When its view is destroyed, the fragment removes itself
 * from its host manager.
 */
package br.com.telbetix.leitor_manga.fragment;

import app.multimode.DispatchingCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.TipCardView;

import app.comic.editor.StatusSpinnerAdapter;
import app.comic.editor.SyncIntervalSelectionListener;

import com.bumptech.glide.DrawableTypeRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;

import java.util.Arrays;

import android.widget.Spinner;

import app.ui4.ActionDispatcher;

import app.reader.ui2.PreferenceToggleListener;

import com.bumptech.glide.Glide;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import gdrive.sync.AutoSyncToggleListener;
import gdrive.sync.SignInClickListener;

public class GoogleDriveSyncFragment extends Fragment {
    
    public Context context;
    public View rootView;
    public DispatchingCallbacks signInClient;
    /**
     * refreshSyncSettings switches these containers between the signed-out and signed-in layouts;
     * they are set in onViewCreated and are null before it.
     */
    public View accountDetailsView;
    public View loginForm;
    public View connectedDevicesView;
    public View settingsView;
    public MaterialButton loginButton;
    /**
     * Set from the last signed-in account in onViewCreated. When it is null, bindAccountDetails
     * leaves the name, email and photo untouched.
     */
    public GoogleSignInAccount account;
    public ImageView userImage;
    public TextView userNameView;
    public TextView emailView;
    public MaterialButton logoutButton;
    /**
     * Starts false; onViewCreated sets it to true when an account is found, and
     * refreshSyncSettings chooses the layout from it.
     */
    public boolean connected = false;
    /**
     * Every refreshSyncSettings call overwrites this from the gd_enabled_autosync preference, so
     * the initial true only matters before the first refresh.
     */
    public boolean autoSyncEnabled = true;
    /**
     * When connected, false keeps the account details panel hidden even though an account is
     * present.
     */
    public boolean showAccountDetails = false;
    /**
     * Registration happens in a field initializer, so it runs while the fragment is constructed,
     * which androidx requires before the fragment is created. Results go to an ActionDispatcher
     * that is given this fragment.
     */
    public final ActivityResultLauncher signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActionDispatcher(12, this));

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.google_drive_sync_fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // context and rootView are kept so that later refreshes can find more views through
        // rootView.
        context = view.getContext();
        rootView = view;
        accountDetailsView = view.findViewById(R.id.account_details_view);
        loginForm = view.findViewById(R.id.login_form);
        connectedDevicesView = view.findViewById(R.id.connected_devices_view);
        settingsView = view.findViewById(R.id.settings_view);
        loginButton = view.findViewById(R.id.login_button);

        // A null result leaves connected at its current value, which is false unless it was set
        // earlier.
        account = GoogleSignIn.getLastSignedInAccount(requireContext());
        if (account != null)
            connected = true;

        // This must follow the lookups above, because it dereferences every cached container view
        // and loginButton.
        refreshSyncSettings();
    }

    /**
     * refreshSyncSettings calls this in the signed-in branch. It needs rootView from onViewCreated
     * and looks up the four views again on each call.
     */
    public final void bindAccountDetails() {
        userImage = rootView.findViewById(R.id.account_details_user_image);
        userNameView = rootView.findViewById(R.id.account_details_user_name);
        emailView = rootView.findViewById(R.id.account_details_email);
        logoutButton = rootView.findViewById(R.id.account_details_logout);
        if (account != null) {
            // The photo is requested only when the account has a photo URL; otherwise userImage keeps its
            // current content.
            if (account.getPhotoUrl() != null) {
                Context context = getContext();
                // Glide loads the photo asynchronously and sets it into userImage when it is
                // ready, tied to the lifecycle of the given context.
                DrawableTypeRequest request = Glide.with(context).load(this.account.getPhotoUrl());
                request.into(userImage);
            }
            userNameView.setText(account.getDisplayName());
            emailView.setText(account.getEmail());
        } 

        // The logout listener is attached even when account is null; it uses mode 1, where the
        // login button uses mode 0.
        logoutButton.setOnClickListener(new SignInClickListener(this, 1));
    }

    public final void refreshSyncSettings() {
        // When signed out, only the login form is visible and the login button gets its listener.
        // The settings controls are still bound by the block after this if.
        if (!connected) {
            accountDetailsView.setVisibility(View.GONE);
            loginForm.setVisibility(View.VISIBLE);
            connectedDevicesView.setVisibility(View.GONE);
            settingsView.setVisibility(View.GONE);
            loginButton.setOnClickListener(new SignInClickListener(this, 0));
        } else {
            // For example, connected with showAccountDetails false gives a hidden details panel
            // and a visible settings panel.
            accountDetailsView.setVisibility(showAccountDetails ? View.VISIBLE : View.GONE);
            loginForm.setVisibility(View.GONE);
            connectedDevicesView.setVisibility(View.GONE);
            settingsView.setVisibility(View.VISIBLE);
            bindAccountDetails();
            SwitchCompat sync_app_start = rootView.findViewById(R.id.sync_app_start);
            SwitchCompat sync_app_close = rootView.findViewById(R.id.sync_app_close);
            SwitchCompat sync_app_interval = rootView.findViewById(R.id.sync_app_interval);
            Spinner sync_app_interval_selection = rootView.findViewById(R.id.sync_app_interval_selection);
            // Each switch is restored from its stored flag, which defaults to true when unset,
            // before its listener is attached below, so the new listener does not see the restore.
            sync_app_start.setChecked(KuroReaderApp.getInstance().prefs
                    .getBooleanPreference("gd_app_start",    true));
            sync_app_close.setChecked(KuroReaderApp.getInstance().prefs
                    .getBooleanPreference("gd_sync_close",   true));
            sync_app_interval.setChecked(KuroReaderApp.getInstance().prefs
                    .getBooleanPreference("gd_sync_interval",true));
            // The stored interval is a position in the set_sync_interval array; the default 0 is
            // the first entry.
            sync_app_interval_selection.setSelection(
                    ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences)
                            .getInt("gd_sync_interval_time", 0));
            sync_app_start.setOnCheckedChangeListener(
                    new PreferenceToggleListener(3));
            sync_app_close.setOnCheckedChangeListener(
                    new PreferenceToggleListener(4));
            sync_app_interval.setOnCheckedChangeListener(
                    new PreferenceToggleListener(5));
            sync_app_interval_selection.setAdapter(new StatusSpinnerAdapter(rootView.getContext(),
                    Arrays.asList(getResources().getStringArray(R.array.set_sync_interval)), 2));
            sync_app_interval_selection.setOnItemSelectedListener(new SyncIntervalSelectionListener(2));
        }

        // This block runs in both states, so the switches and spinner end up with the listeners
        // and adapter attached here; each setter replaces the one set in the signed-in branch.
        SwitchCompat sync_app_start = rootView.findViewById(R.id.sync_app_start);
        SwitchCompat sync_app_close = rootView.findViewById(R.id.sync_app_close);
        SwitchCompat sync_app_interval = rootView.findViewById(R.id.sync_app_interval);
        Spinner sync_app_interval_selection = rootView.findViewById(R.id.sync_app_interval_selection);
        MaterialButton pause_sync = rootView.findViewById(R.id.pause_sync);
        TipCardView sync_paused_info = rootView.findViewById(R.id.sync_paused_info);
        // The assignment inside the condition refreshes autoSyncEnabled. The banner shows only
        // when sync is paused and an account is connected: paused and signed out gives GONE,
        // paused and signed in gives VISIBLE.
        sync_paused_info.setVisibility((autoSyncEnabled = KuroReaderApp.getInstance().prefs
                .getBooleanPreference("gd_enabled_autosync", true))
                ? View.GONE : (connected ? View.VISIBLE : View.GONE));
        // The two AutoSyncToggleListener instances get the banner and the button in opposite
        // order; each receives the view it is attached to first.
        sync_paused_info.setOnActionButtonClickListener(
                new AutoSyncToggleListener(this, sync_paused_info, pause_sync));
        // The label and icon offer the opposite of the current state: resume while paused, pause
        // while running.
        pause_sync.setText(!autoSyncEnabled ? R.string.menu_gd_sync_resume : R.string.menu_gd_sync_pause);
        pause_sync.setIconResource(!autoSyncEnabled ? R.drawable.ic_resume : R.drawable.ic_pause);
        pause_sync.setOnClickListener(
                new AutoSyncToggleListener(this, pause_sync, sync_paused_info));
        sync_app_start.setChecked(KuroReaderApp.getInstance().prefs
                .getBooleanPreference("gd_app_start",    true));
        sync_app_close.setChecked(KuroReaderApp.getInstance().prefs
                .getBooleanPreference("gd_sync_close",   true));
        sync_app_interval.setChecked(KuroReaderApp.getInstance().prefs
                .getBooleanPreference("gd_sync_interval",true));
        sync_app_start.setOnCheckedChangeListener(
                new PreferenceToggleListener(6));
        sync_app_close.setOnCheckedChangeListener(
                new PreferenceToggleListener(1));
        sync_app_interval.setOnCheckedChangeListener(
                new PreferenceToggleListener(2));
        // Here the adapter is set before the selection, so the stored index is applied to a
        // populated spinner.
        sync_app_interval_selection.setAdapter(new StatusSpinnerAdapter(context,
                Arrays.asList(context.getResources().getStringArray(R.array.set_sync_interval)), 2));
        sync_app_interval_selection
                .setSelection(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences)
                        .getInt("gd_sync_interval_time", 0));
        sync_app_interval_selection.setOnItemSelectedListener(new SyncIntervalSelectionListener(3));
    }

    @Override
    public final void onDestroyView() {
        // Remove this fragment from whichever manager hosts it.
        FragmentManager fragmentManager;
        // The manager comes from the parent fragment when there is one, otherwise from getActivity().
        // With neither, nothing is committed, but super.onDestroyView() still runs.
        Fragment parent = getParentFragment();
        if (parent != null) {
            fragmentManager = parent.getChildFragmentManager();
        } else if (getActivity() != null) { 
            fragmentManager = getActivity().getSupportFragmentManager();
        } else fragmentManager = null;
        if (fragmentManager != null) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            // commitAllowingStateLoss does not throw when the host state has already been saved,
            // but the removal may then be lost if that state is restored.
            transaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }
}
