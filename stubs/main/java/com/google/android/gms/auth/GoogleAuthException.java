// Stand-in for play-services-auth's com.google.android.gms.auth.GoogleAuthException (not served),
// which google-api-client-android's GoogleAccountCredential declares and catches.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException() {
    }

    public GoogleAuthException(String message) {
        super(message);
    }
}
