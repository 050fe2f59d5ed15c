// Stand-in for play-services-auth's internal binder proxy base class (the library, which is not
// served, ships it under an obfuscated name): holds the remote binder and its interface descriptor
// and sends one transaction. Only the members the app's code calls.
package com.google.android.gms.internal.auth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    public final IBinder e;
    /** The interface descriptor written as the transaction's interface token. */
    public final String f;

    public a_2(IBinder remote, String descriptor, int unused) {
        this.e = remote;
        this.f = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return e;
    }

    /** Sends data as transaction code and returns the reply (the caller recycles it). */
    public final Parcel c(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            e.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException ex) {
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
