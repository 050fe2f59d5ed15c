/*
 * A parcelable holding a request id and two nested objects. writeToParcel writes them as fields 1,
 * 2 and 3, in that order, after f_2.h0 and before the f_2.i0 call that takes h0's return value.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import j7.b_2;

import m7.n_2;

import n7.a_2;

import app.prefs.f_2;

public final class ResultParcel extends a_2 {
    public static final Parcelable.Creator<ResultParcel> CREATOR = new ParcelCreator(2);
    public final n_2 details;
    public final int requestId;
    public final b_2 result;

    public ResultParcel(int requestId, b_2 connectionResult, n_2 signInResponse) {
        this.requestId = requestId;
        this.result = connectionResult;
        this.details = signInResponse;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int d = f_2.h0(parcel, 20293);
        // Field 1 is written by hand: f_2.j0 comes first, then the raw int.
        f_2.j0(parcel, 1, 4);
        parcel.writeInt(requestId);
        f_2.d0(parcel, 2, result, flags);
        f_2.d0(parcel, 3, details, flags);
        f_2.i0(parcel, d);
    }
}
