/*
 * Untyped list of MetadataEntry items whose getValue returns the value of the first entry with an
 * equal key, or null.
 */
package app.comicinfo;

import java.util.ArrayList;

public final class MetadataList extends ArrayList {
	public final String getValue(String key) {
		for (Object o : this) {
			MetadataEntry e = (MetadataEntry) o;
			if (e.key.equals(key))
				return e.value;
		}
		return null;
	}
}
