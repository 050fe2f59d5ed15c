/*
 * Plain mutable progress holder: count starts at 0, message empty, current and total at -1.
 */
package app.comicinfo;

public final class ProgressState {
	public int count = 0;
	public String message = "";
	public int current = -1;
	public int total = -1;

	public ProgressState() {}
}
