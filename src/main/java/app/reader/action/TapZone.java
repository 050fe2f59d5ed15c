package app.reader.action;

/**
 * The nine tap zones of the reader screen in row order, top-left to bottom-right, each with the int
 * code (0 to 8) under which the touch_reader_touch_actions setting stores it.
 */
public enum TapZone {
    TOP_LEFT(0),
    TOP_CENTER(1),
    TOP_RIGHT(2),
    CENTER_LEFT(3),
    CENTER_CENTER(4),
    CENTER_RIGHT(5),
    BOTTOM_LEFT(6),
    BOTTOM_CENTER(7),
    BOTTOM_RIGHT(8),
    ;

    public final int code;

    TapZone(int code) {
        this.code = code;
    }

    /**
     * Linear lookup by code; an unknown code yields null.
     */
    public static TapZone fromCode(final int code) {
        for (TapZone zone : values()) {
            if (zone.code == code) return zone;
        }
        return null;
    }
}
