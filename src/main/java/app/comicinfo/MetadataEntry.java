/*
 * Pairs a metadata key and numeric code with a value that neither constructor sets.
 */
package app.comicinfo;

public final class MetadataEntry {
	public String key;
	public int code;
	public String value;

	public MetadataEntry(String key, int code) {
		this.key = key;
		this.code = code;
	}

	public MetadataEntry() {
	}
}
