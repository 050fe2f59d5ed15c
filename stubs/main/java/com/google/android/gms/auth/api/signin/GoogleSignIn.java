// Stand-in for play-services-auth's GoogleSignIn (not served). The signed-in account is kept in
// the app's own SharedPreferences file "google_sign_in_stand_in": getSignedInAccountFromIntent
// stores the account a sign-in result carries (extra "googleSignInAccount", with the status in
// "googleSignInStatus"), getLastSignedInAccount reads it back and GoogleSignInClient.signOut clears
// it. Only the members the app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public final class GoogleSignIn {
    static final String PREFS = "google_sign_in_stand_in";
    static final String KEY_ACCOUNT = "account";
    static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String stored = prefs(appContext).getString(KEY_ACCOUNT, null);
        if (stored == null) {
            return null;
        }
        byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");
        Status status = data.getParcelableExtra("googleSignInStatus");
        if (account == null) {
            return Task.forException(new ApiException(status != null ? status : Status.RESULT_INTERNAL_ERROR));
        }
        if (appContext != null) {
            store(appContext, account);
        }
        return Task.forResult(account);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void store(Context context, GoogleSignInAccount account) {
        Parcel parcel = Parcel.obtain();
        try {
            account.writeToParcel(parcel, 0);
            String encoded = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
            prefs(context).edit().putString(KEY_ACCOUNT, encoded).apply();
        } finally {
            parcel.recycle();
        }
    }
}
