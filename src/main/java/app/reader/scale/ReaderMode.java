package app.reader.scale;

/**
 * Reader modes and their associated integer values.
 */
public enum ReaderMode {
    CENTER_INSIDE(0),
    WEBTOON(1),
    FIT_AUTO(2),
    FIT_START(3),
    FIT_CENTER(4),
    FIT_END(5),
    FIT_WIDTH(6),
    FIT_HEIGHT(7);
    /**
     * A fixed integer code for each mode, here equal to its ordinal.
     */
    public final int value;

    ReaderMode(int value) {
        this.value = value;
    }
}
