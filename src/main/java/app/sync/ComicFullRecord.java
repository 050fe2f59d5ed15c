package app.sync;

public final class ComicFullRecord extends ComicRecord {
    public ComicFullRecord(long j, String str) {
        super(j, str);
    }

    public ComicFullRecord(int i, int i2, long j, String str) {
        super(i, i2, j, str);
    }

    @Override // app.sync.ComicRecord
    public final String buildKey() {
        // "FULL" takes the weekday's place, so this key never matches a day record's key.
        return "DB_" + this.key + "_" + getWeek() + "_FULL_" + this.timestamp;
    }
}
