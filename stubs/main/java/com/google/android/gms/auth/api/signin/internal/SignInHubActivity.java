// Stand-in for play-services-auth's sign-in activity (not served): it signs in the one test
// account "reader.test@example.com" with the requested scopes and returns it to the caller the way
// the library does (extras "googleSignInAccount" and "googleSignInStatus"). Like a sign-in on a phone,
// it leaves the account on the device (AccountManager, type "com.google"), where
// google-api-client-android's GoogleAccountCredential looks it up by name.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class SignInHubActivity extends Activity {
    public static final String TEST_EMAIL = "reader.test@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Set<Scope> granted = new HashSet<>();
        ArrayList<String> scopes = getIntent().getStringArrayListExtra("scopes");
        if (scopes != null) {
            for (String scope : scopes) {
                granted.add(new Scope(scope));
            }
        }
        GoogleSignInAccount account = GoogleSignInAccount.create("1000", TEST_EMAIL, "Reader Test", null, granted);
        AccountManager.get(this).addAccountExplicitly(new Account(TEST_EMAIL, "com.google"), null, null);
        Intent result = new Intent();
        result.putExtra("googleSignInAccount", account);
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        setResult(RESULT_OK, result);
        finish();
    }
}
