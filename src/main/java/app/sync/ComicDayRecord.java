package app.sync;

public final class ComicDayRecord extends ComicRecord {
    public ComicDayRecord(long j, String str) {
        super(j, str);
    }

    public ComicDayRecord(int i, int i2, long j, String str) {
        super(i, i2, j, str);
    }

    @Override // app.sync.ComicRecord
    public final String buildKey() {
        // The key carries week, weekday and timestamp, so each day in a week gets its own key.
        return "DB_" + this.key + "_" + getWeek() + "_" + getWeekDay() + "_" + this.timestamp;
    }
}
