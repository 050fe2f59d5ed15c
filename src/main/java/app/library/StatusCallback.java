/*
 * Binder interface that reports a Play services Status through separate failure and success
 * methods.
 */
package app.library;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface StatusCallback extends IInterface {
    public abstract void onFailure(Status status);
    public abstract void onSuccess(Status status);
}
