/*
 * Rebuilds several Parcelable types from one Creator class. The kind, fixed at construction,
 * decides both the array type in newArray and the reader used in createFromParcel. Each read
 * sequence must mirror the matching type's write order exactly. A Parcel holds no field names, so
 * one misplaced read shifts every later value.
 */
package app.reader.ui3;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import app.comicinfo.Collection2;
import app.folder.FileHeader;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.util.ArrayList;

/**
 * One Creator shared by several Parcelable types. kind picks the type: 0 is the frame state, 1 the
 * linear state, 2 Collection2, 11 FileHeader, 29 ComicBookData, anything else ParcelImpl.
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
            case 11:
                return new FileHeader[capacity];
            case 29:
                return new ComicBookData[capacity];
            default:
                return new ParcelImpl[capacity];
        }
    }

    @Override
    public Object createFromParcel(final Parcel source) {
        // Kinds without a case here fall through to ParcelImpl's own Creator, matching the default
        // in newArray.
        switch (this.kind) {
            case 0: {
                final CheckableFrameLayoutState ret = new CheckableFrameLayoutState(source);
                // The Parcel constructor has already consumed the superclass state, so the next
                // value is the Boolean the state class wrote with writeValue.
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
                // The read order is one int followed by three strings: id, name, description and
                // tagFilter.
                collection.id = source.readInt();
                collection.name = source.readString();
                collection.description = source.readString();
                collection.tagFilter = source.readString();
                return collection;
            }
            case 11: {
                // In FileHeader.writeToParcel order.
                final FileHeader header = new FileHeader();
                header.provider = source.readInt();
                header.loginId = source.readInt();
                header.filename = source.readString();
                header.size = source.readLong();
                // Flags arrive as bytes, and any nonzero byte counts as true.
                header.folder = source.readByte() != 0;
                header.matched = source.readByte() != 0;
                header.hidden = source.readByte() != 0;
                header.visible = source.readByte() != 0;
                header.marked = source.readByte() != 0;
                header.dateInt = source.readLong();
                header.path = source.readString();
                header.extension = source.readString();
                // The Uri is read with Uri's own class loader so that its Creator can be found.
                header.uri = (android.net.Uri) source.readParcelable(android.net.Uri.class.getClassLoader());
                header.position = source.readInt();
                return header;
            }
            case 29: {
                // ComicBookData parcels only its id and compiled name; readers look the rest up.
                final ComicBookData comic = new ComicBookData();
                comic.id = source.readInt();
                comic.COMPILED_NAME = source.readString();
                return comic;
            }
        }
        // Reached for every kind other than 0, 1, 2, 11 and 29.
        return ParcelImpl.CREATOR.createFromParcel(source);
    }
}
