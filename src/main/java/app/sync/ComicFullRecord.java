/*
 * Builds the storage key for a record that covers a whole week; a FULL marker replaces the
 * weekday, e.g. DB_<key>_1_FULL_<timestamp>.
 */
package app.sync;

public final class ComicFullRecord extends ComicRecord {
    public ComicFullRecord(long j, String key) {
        super(j, key);
    }

    public ComicFullRecord(int i, int dayOverride, long j, String key) {
        super(i, dayOverride, j, key);
    }

    @Override // app.sync.ComicRecord
    public final String buildKey() {
        return "DB_" + this.key + "_" + getWeek() + "_FULL_" + this.timestamp;
    }
}
