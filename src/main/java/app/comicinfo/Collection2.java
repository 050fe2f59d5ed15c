package app.comicinfo;

import android.os.Parcel;
import android.os.Parcelable;

import app.reader.ui3.ParcelFactory;

/**
 * A user collection of comics as stored in the "collection" table: its id, name, description and
 * tag filter (the tags whose books join the collection automatically). It is parcelled as id,
 * name, description, tag filter, the order ParcelFactory kind 2 reads it back in.
 */
public final class Collection2 implements Parcelable {
	public static final Parcelable.Creator<Collection2> CREATOR = new ParcelFactory(2);

	public int id;
	public String name;
	public String description;
	public String tagFilter;

	public Collection2() {
	}

	public static Collection2 fromRow(int id, String name, String description, String tagFilter) {
		Collection2 collection = new Collection2();
		collection.id = id;
		collection.name = name;
		collection.description = description;
		collection.tagFilter = tagFilter;
		return collection;
	}

	public static Collection2 create(int id, String name, String description, String tagFilter) {
		return fromRow(id, name, description, tagFilter);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.tagFilter);
	}

	/** The name, which is what lists of collections sort by. */
	@Override
	public String toString() {
		return this.name;
	}
}
