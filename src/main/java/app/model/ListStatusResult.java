/*
 * A parcelable result holding a token and a list of strings. a() returns Status.h when the token
 * is non-null and Status.y otherwise. writeToParcel writes the list as field 1 only when it is
 * non-null and the token as field 2, between an f_2.h0 call and the f_2.i0 call that takes its
 * return value.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import app.prefs.f_2;

import k7.k_2;

import n7.a_2;

public final class ListStatusResult extends a_2 implements k_2 {
    public static final Parcelable.Creator<ListStatusResult> CREATOR = new ParcelCreator(1);
    public final List items;
    public final String token;

    public ListStatusResult(String str, ArrayList arrayList) {
        this.token = str;
        this.items = arrayList;
    }

    @Override // k7.k_2
    public final Status a() {
        if (this.token != null) {
            return Status.h;
        }
        return Status.y;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = f_2.h0(parcel, 20293);
        List list = this.items;
        // With a null list, field 1 is skipped entirely rather than written as empty.
        if (list != null) {
            int listHeader = f_2.h0(parcel, 1);
            parcel.writeStringList(list);
            f_2.i0(parcel, listHeader);
        }
        f_2.e0(parcel, 2, this.token);
        f_2.i0(parcel, header);
    }
}
