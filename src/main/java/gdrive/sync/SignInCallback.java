/*
 * Handles the outcome of a Google sign-in. On success it marks the sync fragment connected,
 * restores the login button, stores the account and, when signInClient has a target with a view
 * model, tells its comic the account connected and posts its button update after 120 ms. On
 * failure it restores the button and shows the error in a message dialog.
 */
package gdrive.sync;

import app.multimode.DispatchingCallbacks;

import android.accounts.Account;

import app.dialogs.MessageDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.fragment.GoogleDriveSyncFragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Collections;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import app.ui4.ButtonsVisibilityRunnable;
import app.ui4.ComicHolder;
import app.ui4.DriveSyncDeleteFragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/** Trata o resultado do login */
public final class SignInCallback implements OnSuccessListener, OnFailureListener {
    public final GoogleDriveSyncFragment fragment;

    public SignInCallback(GoogleDriveSyncFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object o) {
        GoogleSignInAccount gso = (GoogleSignInAccount)o;

        fragment.connected = true;
        fragment.refreshSyncSettings();

        // The login button is disabled with a progress label when sign-in starts; both outcomes
        // put back the enabled state and the normal label.
        fragment.loginButton.setEnabled(true);
        fragment.loginButton.setText(R.string.common_signin_button_text_long);


        // atualiza dados informativos de conta
        GoogleAccountCredential config = GoogleAccountCredential.usingOAuth2(
            fragment.getContext(),
            Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));

        // A null email gives a null account, so the credential gets a null account name.
        String email = gso.getEmail();
        Account googleAccount;
        if (email == null) {
            googleAccount = null;
        } else {
            googleAccount = new Account(email, "com.google");
        }
        config.setSelectedAccountName(googleAccount != null ? googleAccount.name : null);

        fragment.account = gso;
        fragment.bindAccountDetails();
        
        DispatchingCallbacks callbacks = fragment.signInClient;
        if (callbacks != null) {
            // The target is cast without a check, so it must be a DriveSyncDeleteFragment.
            DriveSyncDeleteFragment host = (DriveSyncDeleteFragment) callbacks.target;
            ComicHolder holder = host.viewModel;
            if (holder != null) {
                holder.comic.onAccountConnected();
                host.handler.postDelayed(new ButtonsVisibilityRunnable(callbacks, 0), 120L);
            }
        }
    }

    @Override
    public void onFailure(Exception exception) {
        fragment.loginButton.setEnabled(true);
        fragment.loginButton.setText(R.string.common_signin_button_text_long);

        // The exception message fills the format argument of menu_gd_login_error.
        String errorString = String.format(
            fragment.getString(R.string.menu_gd_login_error),
            exception.getMessage());

        MessageDialog.show(
            fragment.getContext(),
            R.drawable.ic_error_outline,
            errorString,
            null);
    }
}
