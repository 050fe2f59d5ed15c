package app.reader.ui3;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import app.comicinfo.Collection2;

import java.util.ArrayList;

/**
 * One Creator shared by several Parcelable types. kind picks the type: 0 is the frame state, 1 the
 * linear state, 2 Collection2, anything else ParcelImpl.
 */
public final class ParcelFactory
        implements Parcelable.Creator {
    public final int kind;

    public ParcelFactory(final int kind) {
        this.kind = kind;
    }

    @Override
    public Object[] newArray(final int capacity) {
        switch (this.kind) {
            case 0:
                return new CheckableFrameLayoutState[capacity];
            case 1:
                return new CheckableLinearLayoutState[capacity];
            case 2:
                return new Collection2[capacity];
            default:
                return new ParcelImpl[capacity];
        }
    }

    @Override
    public Object createFromParcel(final Parcel source) {
        // Each branch must read in the same order the type was written: base state first, then its
        // own fields.
        switch (this.kind) {
            case 0: {
                final CheckableFrameLayoutState ret = new CheckableFrameLayoutState(source);
                // Reads the Boolean that writeToParcel wrote with writeValue. A null value here
                // would throw on unboxing.
                ret.checked = ((Boolean) source.readValue((ClassLoader) null)).booleanValue();
                return ret;
            }
            case 1: {
                final CheckableLinearLayoutState ret = new CheckableLinearLayoutState(source);
                ret.checked = ((Boolean) source.readValue((ClassLoader) null)).booleanValue();
                return ret;
            }
            case 2: {
                final Collection2 collection = new Collection2();
                new ArrayList<>();
                // Collection2 is read as id, name, description, path, so it must be written in
                // that order.
                collection.id = source.readInt();
                collection.name = source.readString();
                collection.description = source.readString();
                collection.tagFilter = source.readString();
                return collection;
            }
        }
        return new ParcelImpl(source);
    }
}
