/*
 * Plain mutable holder of reader settings, book metadata and page indexes, which start at -1.
 */
package app.comicinfo2;

public final class ReaderPrefs {
    public int mode = 0;
    public int quality = 5;

    public boolean enabled = false;
    public long timestamp = 0;

    public String title = null;
    public String author = null;

    public int pageIndex = -1;
    public int lastPage = -1;
}
