/*
 * Plain holder for one location credit; toString prints all four fields, null strings as null.
 */
package app.pridatro;

public final class Location {
	public String apiDetailUrl;
	public int id;
	public String name;
	public String siteDetailUrl;

	@Override
	public String toString() {
		return "Location{" +
				"apiDetailUrl='" + apiDetailUrl + '\'' +
				", id=" + id +
				", name='" + name + '\'' +
				", siteDetailUrl='" + siteDetailUrl + '\'' +
				'}';
	}
}
