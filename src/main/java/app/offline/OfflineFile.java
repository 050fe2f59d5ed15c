/*
 * Record for one cached chapter file: display name, source locator, size, state and local path,
 * built from a FileHeader or returned by the database lookups.
 */
package app.offline;

import br.com.telbetix.leitor_manga.utils.Utils;

import app.folder.FileHeader;

public final class OfflineFile {
    public String name;
    /**
     * -1 until the record comes from the database; refresh and deleteEntry use it in their row
     * filter.
     */
    public int rowId = -1;
    public long size;
    public String url;
    public String extra;
    public String fileName;
    public int state = OfflineCache.STATE_UNCACHED;
    public String path;
    public long accessed;
    public long updated;

    public static OfflineFile fromChapter(FileHeader src, String root) {
        OfflineFile res = new OfflineFile();
        res.state = OfflineCache.STATE_UNCACHED;
        res.name = src.filename;
        // Name is the MD5 string of the locator plus the source extension, so one source always
        // maps to one path under a given root.
        res.fileName = Utils.MD5(src.toLocator()).concat(".").concat(src.extension);
        res.size = src.size;
        res.updated = src.dateInt;
        res.url = src.toLocator();
        res.extra = src.path;
        res.path = Utils.joinPath(root, res.fileName);
        return res;
    }
}
