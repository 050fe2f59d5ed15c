/*
 * Describes one library entry: index, size, folder and uri, plus an enabled flag, a title and
 * range settings. It is built either from a FileHeader or from a JSON object with short keys.
 * Equality and hashing use only index, size and folder. sameEntries therefore matches two lists
 * without regard to order and then checks that each matched pair agrees on enabled.
 */
package app.library4;

import android.net.Uri;

import java.util.ArrayList;

import app.folder.FileHeader;

import org.json.JSONObject;

public final class ComicRecord {
	public int size = 0;
	public boolean enabled = true;
	public int maxItems = -1;
	public String title = null;
	public int firstIndex = -1;
	public int lastIndex = -1;
	public int index = 0;
	public String uri;
	public String folder;

	/**
	 * Only index (from provider), size (from loginId), folder and uri are copied; enabled stays
	 * true and the range fields stay -1.
	 */
	public static ComicRecord fromReaderItem(FileHeader entry) {
		ComicRecord result = new ComicRecord();
		result.index = entry.provider;
		result.size = entry.loginId;
		result.folder = entry.path;
		Uri entryUri = entry.uri;
		result.uri = entryUri != null ? entryUri.toString() : null;
		return result;
	}

	@Override
	public final boolean equals(Object other) {
		if (other instanceof ComicRecord) {
			ComicRecord entry = (ComicRecord) other;
			// folder is dereferenced on the other record, so comparing against a record with a
			// null folder throws instead of returning false.
			boolean sameIndex = entry.index == index, sameSize = entry.size == size, sameFolder = entry.folder.equals(folder);
			return sameIndex && sameSize && sameFolder;
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		// Combines the same three fields as equals; for example index 2 and size 5 give 31*2+5 =
		// 67, then 31*67 = 2077 plus the folder hash.
		int hash = 31 * index + size;
		return 31 * hash + (folder != null ? folder.hashCode() : 0);
	}

	/**
	 * org.json's optString returns an empty string for missing keys, so title, folder and uri are
	 * never null here, while missing "s" and "l" default to 0.
	 */
	public static ComicRecord fromJson(JSONObject entry) {
		ComicRecord result = new ComicRecord();
		result.index = entry.optInt("s");
		result.size = entry.optInt("l");
		result.enabled = entry.optBoolean("v", true);
		result.maxItems = entry.optInt("as", -1);
		result.title = entry.optString("m");
		result.firstIndex = entry.optInt("t", -1);
		result.lastIndex = entry.optInt("h", -1);
		result.folder = entry.optString("p");
		result.uri = entry.optString("u");
		return result;
	}

	/**
	 * Lists of different length fail at once; otherwise each left record is located in right
	 * through equals via indexOf, and the first equal record found must have the same enabled
	 * flag.
	 */
	public static boolean sameEntries(ArrayList left, ArrayList right) {
		if (left.size() != right.size())
			return false;
		for (Object item : left) {
			ComicRecord entry = (ComicRecord) item;
			int index = right.indexOf(entry);
			if (index == -1 || entry.enabled != ((ComicRecord) right.get(index)).enabled)
				return false;
		}
		return true;
	}
}
