// Stand-in for play-services-auth's GoogleSignInAccount (not served): the signed-in Google account,
// its id, email, display name, photo and granted scopes. Only the members the app calls, plus the
// factory the stand-in sign-in uses.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GoogleSignInAccount implements Parcelable {
    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new Parcelable.Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel source) {
            String id = source.readString();
            String email = source.readString();
            String displayName = source.readString();
            String photo = source.readString();
            List<String> scopes = new ArrayList<>();
            source.readStringList(scopes);
            Set<Scope> granted = new HashSet<>();
            for (String scope : scopes) {
                granted.add(new Scope(scope));
            }
            return new GoogleSignInAccount(id, email, displayName, photo != null ? Uri.parse(photo) : null, granted);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };

    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final Set<Scope> grantedScopes;

    private GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl, Set<Scope> grantedScopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.grantedScopes = grantedScopes;
    }

    /** An account as the stand-in sign-in returns it. */
    public static GoogleSignInAccount create(String id, String email, String displayName, Uri photoUrl, Set<Scope> grantedScopes) {
        return new GoogleSignInAccount(id, email, displayName, photoUrl, new HashSet<>(grantedScopes));
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public Set<Scope> getGrantedScopes() {
        return new HashSet<>(grantedScopes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(displayName);
        dest.writeString(photoUrl != null ? photoUrl.toString() : null);
        List<String> scopes = new ArrayList<>();
        for (Scope scope : grantedScopes) {
            scopes.add(scope.getScopeUri());
        }
        dest.writeStringList(scopes);
    }
}
