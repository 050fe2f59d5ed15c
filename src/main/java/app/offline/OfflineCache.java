/*
 * Decides from stored preferences whether a chapter file goes to the persistent offline cache or
 * to a temporary directory, then builds or loads the matching OfflineFile record. The constructor
 * resolves the directory, the enabled flag and the record's state. refresh() acts on that state:
 * it reports a changed file, starts a DownloadTask, or stamps the stored row as used and trims the
 * cache. trimCache applies one of three limits over every stored offline file and removes each
 * excess entry's file and database row through deleteEntry. The expected order is construct, set
 * listener, then refresh.
 */
package app.offline;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.reader2.DownloadTask;

import app.database.LibraryDatabase;

import app.folder.FileHeader;

import java.io.File;
import java.util.ArrayList;

public final class OfflineCache {
    /**
     * Only state 0 is named; the code also uses 1 for a file to download again, 2 for a stored
     * size that differs from the source, and 3 or 4 for stored entries whose file is checked on
     * load.
     */
    public final static int STATE_UNCACHED = 0;

    /**
     * Values of the cache_enabled_type preference: cache every source, cache none (temporary
     * directory), or choose per provider.
     */
    public final static int SOURCE_ALL = 0;
    public final static int SOURCE_DEFAULT = 1;
    public final static int SOURCE_CUSTOM = 2;

    /**
     * Values of cache_limiter_type, selecting which single limit trimCache enforces.
     */
    public final static int LIMITER_MAX_SIZE = 1;
    public final static int LIMITER_MAX_COUNT = 2;
    public final static int LIMITER_MAX_AGE = 3;

    public final FileHeader source;

    public boolean enabled = false;

    public OfflineFile entry;

    public DownloadTask task;

    public int limiterType = LIMITER_MAX_SIZE;
    /**
     * In bytes; the constructor reads the preference in MiB, so the default 2048 becomes 2048 ×
     * 1048576 bytes, i.e. 2 GiB.
     */
    public long sizeLimit = 2048L * 1048576L;
    public long countLimit = 25;
    /**
     * In days; trimCache converts it to milliseconds.
     */
    public long ageLimit = 7;
    public CacheListener listener;
    /**
     * The offline cache directory when enabled, otherwise the temporary comic directory.
     */
    public final String directory;

    public OfflineCache(FileHeader header) {
        int typeKey = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_enabled_type", SOURCE_ALL);
        limiterType = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_limiter_type", LIMITER_MAX_SIZE);
        long sz = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_size", 2048L);
        sizeLimit = sz * 1048576L;
        countLimit = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_count", 25L);
        ageLimit = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_age", 7L);

        String destDirPath;
        // Every branch sets enabled and the directory together, so a disabled cache always writes
        // to the temporary directory.
        if (typeKey == SOURCE_ALL) {
            enabled = true;
            destDirPath = Utils.getOfflineCacheDir();
        } else if (typeKey == SOURCE_DEFAULT) {
            enabled = false;
            destDirPath = Utils.getTempComicDir();

        } else if (typeKey == SOURCE_CUSTOM) {
            // Under the custom setting only providers 4 and 3 are cached, each behind its own
            // switch that defaults to on; any other provider falls through to the temporary
            // directory.
            if (header.provider == 4
                    && KuroReaderApp.getInstance().prefs.getBooleanPreference("cache_enabled_custom_gdrive", true))
            {
                enabled = true;
                destDirPath = Utils.getOfflineCacheDir();

            } else if (header.provider == 3
                    && KuroReaderApp.getInstance().prefs.getBooleanPreference("cache_enabled_custom_smb", true))
            {
                enabled = true;
                destDirPath = Utils.getOfflineCacheDir();
            } else {
                enabled = false;
                destDirPath = Utils.getTempComicDir();
            }
        } else {
            enabled = false;
            destDirPath = Utils.getTempComicDir();
        }
        this.source = header;
        this.directory = destDirPath;

        // Creates the directory when absent; a failed mkdirs is tried once more, and the result of
        // that second attempt is not checked.
        if (!(new File(directory).isDirectory())) {
            if (!(new File(directory).mkdirs())) {
                new File(directory).mkdirs();
            }
        }

        if (enabled) {
            // Looks up a stored record by the header's locator; with none found, a fresh uncached
            // record is built under the chosen directory.
            entry = KuroReaderApp.getInstance().database.getOfflineFile(header.toLocator());
            if (entry == null) {
                entry = OfflineFile.fromChapter(header, directory);
            } else {
                // stored entry: download again if the file is gone, flag it if the size changed
                if (entry.state == 3 || entry.state == 4) {
                    if (!(new File(entry.path).isFile())) {
                        // Repoints the record at the current directory, so the new download lands
                        // where this cache writes.
                        entry.path = Utils.joinPath(destDirPath, entry.fileName);
                        entry.state = 1;
                    } else if (entry.size != header.size) {
                        entry.state = 2;
                    }
                }
            }

        } else {
            // A disabled cache always starts from a fresh uncached record, so refresh() downloads
            // every time.
            entry = OfflineFile.fromChapter(header, directory);
        }
    }

    /**
     * States 0 and 1 start a download, state 2 reports through onCacheReady, and any other state
     * counts as a cache hit; listener calls are skipped while listener is null.
     */
    public void refresh() {
        if (enabled) {
            if (entry.state == 2) {
                if (listener != null)
                    listener.onCacheReady(this);
            } else if (entry.state == 1 ||
                    entry.state == STATE_UNCACHED) {
                startDownload();
            } else {
                // mark the stored file as used now
                LibraryDatabase database = KuroReaderApp.getInstance().database;
                // rowId stays -1 for records never loaded from the database, and then no row is
                // updated.
                if (entry.rowId != -1) {
                    ContentValues values = new ContentValues();
                    // Stamps the row with the current Unix time in seconds.
                    values.put("dl_date", Long.valueOf(System.currentTimeMillis() / 1000L));
                    ((SQLiteDatabase) database.recentsWriteDb).update("offline_files", values, "_id=" + entry.rowId, null);
                }
                // Trimming runs on each cache hit, after the hit's row has been stamped.
                trimCache();
                if (listener != null)
                    listener.onStart();
            }
        } else {
            startDownload();
        }
    }

    /**
     * Builds a DownloadTask with this cache, the source header, the target directory and the
     * entry's file name, and keeps it in task.
     */
    public void startDownload() {
        task = new DownloadTask(this,
                KuroReaderApp.getInstance().getApplicationContext(), source, directory, entry.fileName);
    }

    /**
     * Walks every stored offline file in the order the database returns them. With the count limit
     * at 25 and 30 records, records 26 to 30 are deleted. With 2048 MiB and three 1 GiB files, the
     * total reaches exactly 2 GiB after the second file, so it is kept; the third brings it to 3
     * GiB and is deleted.
     */
    public void trimCache() {
        long size = 0;
        long count = 0;
        if (limiterType == LIMITER_MAX_SIZE) {
            ArrayList<OfflineFile> entries = KuroReaderApp.getInstance().database.getAllOfflineFiles();
            for (OfflineFile entry : entries) {
                // The running total includes entries already deleted, so after the first overflow
                // every later entry is removed as well.
                size += entry.size;
                if (size > sizeLimit) {
                    deleteEntry(entry);
                }
            }
        } else if (limiterType == LIMITER_MAX_COUNT) {
            ArrayList<OfflineFile> entries = KuroReaderApp.getInstance().database.getAllOfflineFiles();
            for (OfflineFile entry : entries) {
                count++;
                if (count > countLimit) {
                    deleteEntry(entry);
                }
            }
        } else if (limiterType == LIMITER_MAX_AGE) {
            ArrayList<OfflineFile> entries = KuroReaderApp.getInstance().database.getAllOfflineFiles();
            // Days to milliseconds, e.g. 7 × 86400000 = 604800000; an entry last accessed longer
            // ago than that is deleted.
            long maxAge = ageLimit * 86400000L;
            for (OfflineFile entry : entries) {
                if (System.currentTimeMillis() - entry.accessed > maxAge) {
                    deleteEntry(entry);
                }
            }
        }
    }

    /**
     * Removes the file first, then the database row matching rowId; any exception is printed and
     * swallowed, so a failure can leave one of the two behind.
     */
    public static void deleteEntry(OfflineFile entry) {
        try {
            new File(entry.path).delete();
            LibraryDatabase database = KuroReaderApp.getInstance().database;
            ((SQLiteDatabase) database.recentsWriteDb).delete("offline_files", "_id=" + entry.rowId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes whatever sits at entry.path before starting a new download; exceptions from either
     * step are ignored.
     */
    public void retryDownload() {
        try {
            new File(entry.path).delete();
            startDownload();
        } catch (Exception e) {
            // do nothing
        }
    }
}
