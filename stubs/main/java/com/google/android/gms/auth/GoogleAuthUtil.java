// Stand-in for play-services-auth's GoogleAuthUtil (not served), the two calls that
// google-api-client-android's GoogleAccountCredential makes. There is no Google account server
// here: the token of an account is a fixed local one, "stand-in-token:<account>:<scope>", which
// the local Drive stand-in accepts.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("BadUsername");
        }
        return "stand-in-token:" + accountName + ":" + scope;
    }

    public static void clearToken(Context context, String token) {
    }
}
