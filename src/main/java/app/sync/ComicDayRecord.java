/*
 * Builds the storage key for a record that covers one weekday, e.g. timestamp 864000000 ms gives
 * week 1, day 3, so DB_<key>_1_3_864000000.
 */
package app.sync;

public final class ComicDayRecord extends ComicRecord {
    public ComicDayRecord(long j, String recordKey) {
        super(j, recordKey);
    }

    public ComicDayRecord(int i, int weekDayOverride, long j, String recordKey) {
        super(i, weekDayOverride, j, recordKey);
    }

    @Override // app.sync.ComicRecord
    public final String buildKey() {
        return "DB_" + this.key + "_" + getWeek() + "_" + getWeekDay() + "_" + this.timestamp;
    }
}
