package gdrive.sync;

import app.multimode.DispatchingCallbacks;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.fragment.GoogleDriveSyncFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;


import app.ui4.ButtonsVisibilityRunnable;
import app.ui4.ComicHolder;
import app.ui4.DriveSyncDeleteFragment;



/** Duas variantes da mesma classe:
 *  * variante 0 lida com o login explicito do usuário (trigger pelo botão)
 *  * demais variantes deslogam o usuário da conta
 */
public final class SignInClickListener implements View.OnClickListener {
    public final GoogleDriveSyncFragment fragment;
    public final int mode;

    public SignInClickListener(GoogleDriveSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Both branches rebuild the same options from the default sign-in options. Only sign-in adds the
        // Drive app-data scope, and only sign-out calls signOut.
        switch (mode) {
        /* demais variantes deslogam o usuário */
        default: {
            /* Left out: the shrinker inlined GoogleSignInOptions.Builder(DEFAULT_SIGN_IN).build() here:
            GoogleSignInOptions defaults = GoogleSignInOptions.C;
            new HashSet<>();
            new HashMap<>();
            Preconditions.checkNotNull(defaults);
            // This is a copy, so adding scopes below leaves the shared default set unchanged.
            HashSet scopes = new HashSet<>(defaults.b);
            boolean serverAuthCodeRequested = defaults.h;
            boolean forceCodeForRefreshToken = defaults.m;
            boolean idTokenRequested = defaults.d;
            String serverClientId = defaults.q;
            Account account = defaults.c;
            String hostedDomain = defaults.x;
            HashMap extensions = GoogleSignInOptions.t(defaults.y);
            String logSessionId = defaults.B;
            scopes.add(GoogleSignInOptions.D);
            // This runs after every scope is added, so K can't be re-added once removed. K is
            // dropped only when L is also present.
            if (scopes.contains(GoogleSignInOptions.L)) {
                Scope scopeToRemove = GoogleSignInOptions.K;
                if (scopes.contains(scopeToRemove)) {
                    scopes.remove(scopeToRemove);
                }
            }
            // D was already added, so the set is never empty here. H is therefore added whenever
            // an ID token is requested.
            if (idTokenRequested && (account == null || !scopes.isEmpty())) {
                scopes.add(GoogleSignInOptions.H);
            }
            GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, idTokenRequested,
                    serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId, hostedDomain, extensions,
                    logSessionId);
            */
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            // Sign out first, then mark the fragment disconnected so the refreshed settings show
            // the signed-out state.
            GoogleSignIn.getClient(fragment.requireContext(), gso).signOut();
            fragment.connected = false;
            fragment.refreshSyncSettings();
            DispatchingCallbacks callbacks = fragment.signInClient;
            // signInClient and holder may be null. In that case only the fragment is updated. The
            // button refresh with code 1 is posted to the main looper, so it runs after this click
            // returns.
            if (callbacks != null) {
                ComicHolder holder = ((DriveSyncDeleteFragment) callbacks.target).viewModel;
                if (holder != null) {
                    holder.comic.onAccountDisconnected();
                    new Handler(Looper.getMainLooper()).post(new ButtonsVisibilityRunnable(callbacks, 1));
                }
            }
            break;
        }

        /* variante 0 obtem dados do usuário e autoriza o scope de APPDATA */
        case 0: {
            // The button stays disabled with the in-progress text until SignInCallback re-enables
            // it on success or failure.
            fragment.loginButton.setText(R.string.menu_gd_login_exec);
            fragment.loginButton.setEnabled(false);
            /* Left out: the shrinker inlined GoogleSignInOptions.Builder(DEFAULT_SIGN_IN).requestScopes(drive.appdata)
               .build() and GoogleSignInClient.getSignInIntent() here:
            GoogleSignInOptions defaults = GoogleSignInOptions.C;
            new HashSet<>();
            new HashMap<>();
            Preconditions.checkNotNull(defaults);
            HashSet scopes = new HashSet<>(defaults.b);
            boolean serverAuthCodeRequested = defaults.h;
            boolean forceCodeForRefreshToken = defaults.m;
            boolean idTokenRequested = defaults.d;
            String serverClientId = defaults.q;
            Account account = defaults.c;
            String hostedDomain = defaults.x;
            HashMap extensions = GoogleSignInOptions.t(defaults.y);
            String logSessionId = defaults.B;
            scopes.add(GoogleSignInOptions.D);
            // SignInCallback builds AppSettings with this same scope string, so the two must stay
            // identical.
            Scope appDataScope = new Scope(1, "https://www.googleapis.com/auth/drive.appdata");
            // The array is empty, so the addAll below adds nothing.
            Scope[] extraScopes = new Scope[0];
            scopes.add(appDataScope);
            scopes.addAll(Arrays.asList(extraScopes));
            if (scopes.contains(GoogleSignInOptions.L)) {
                Scope scopeToRemove = GoogleSignInOptions.K;
                if (scopes.contains(scopeToRemove)) {
                    scopes.remove(scopeToRemove);
                }
            }
            if (idTokenRequested && (account == null || !scopes.isEmpty())) {
                scopes.add(GoogleSignInOptions.H);
            }
            GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, idTokenRequested,
                    serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId, hostedDomain, extensions,
                    logSessionId);
            SignInResult result = AccountUtil.getClient(fragment.requireContext(), gso);
            ActivityResultLauncher launcher = fragment.signInLauncher;
            SignInPayload payload = result.options;
            Context context = result.context;
            int signInMode = result.getSignInMode();
            // modeIndex is the mode minus one. Mode 3 gives index 2, the fallback intent with the
            // APPAUTH action. Mode 4 gives index 3, the plain intent. Any other nonzero mode gets
            // the NO_IMPL action.
            int modeIndex = signInMode - 1;
            if (signInMode == 0) {
                throw null;
            }
            Intent intent;
            if (modeIndex != 2) {
                if (modeIndex != 3) {
                    GoogleSignInOptions clientOptions = (GoogleSignInOptions) payload;
                    SignInIntents.logger.log("getNoImplementationSignInIntent()");
                    intent = SignInIntents.createIntent(context, clientOptions);
                    intent.setAction("com.google.android.gms.auth.NO_IMPL");
                } else {
                    intent = SignInIntents.createIntent(context, (GoogleSignInOptions) payload);
                }
            } else {
                GoogleSignInOptions clientOptions = (GoogleSignInOptions) payload;
                SignInIntents.logger.log("getFallbackSignInIntent()");
                intent = SignInIntents.createIntent(context, clientOptions);
                intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
            }
            */
            // SignInCallback builds the credential with this same scope string, so the two must stay
            // identical.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
            ActivityResultLauncher launcher = fragment.signInLauncher;
            Intent intent = GoogleSignIn.getClient(fragment.requireContext(), gso).getSignInIntent();
            launcher.launch(intent);
            break;
        }
        }
    }

}
