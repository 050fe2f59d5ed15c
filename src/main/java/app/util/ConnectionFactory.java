package app.util;

import br.com.telbetix.leitor_manga.comic.ComicBookData;

/**
 * Static helpers shared by many classes, kept under the names their callers use (like
 * app.metadata.util.ConnectionType, whose inverse mappings these are): the value of a stored
 * ordinal (value = ordinal + 1), the names of the connection types and page types, a comic's
 * reading status, text joining and the centring offset.
 */
public final class ConnectionFactory {

    /** Page type names of ComicInfo, values 2 to 12; value 1 means "not set". */
    private static final String[] PAGE_TYPES = {"", "FrontCover", "InnerCover", "Roundup", "Story",
            "Advertisement", "Editorial", "Letters", "Preview", "BackCover", "Other", "Deleted"};

    private ConnectionFactory() {
    }

    /** The value (ordinal + 1) of a stored ordinal. */
    public static int fromOrdinal(int ordinal) {
        return ordinal + 1;
    }

    public static int fromId(int id) {
        return fromOrdinal(id);
    }

    public static int connectionTypeFromCode(int code) {
        return fromOrdinal(code);
    }

    public static int toSourceType(int protocol) {
        return fromOrdinal(protocol);
    }

    public static int toReadingDirection(int stored) {
        return fromOrdinal(stored);
    }

    public static int getProviderType(int provider) {
        return fromOrdinal(provider);
    }

    public static int getProviderCode(int provider) {
        return fromOrdinal(provider);
    }

    public static int forProvider(int provider) {
        return fromOrdinal(provider);
    }

    /**
     * The key of a connection type value as stored paths name it (see FileHeader.toLocator): 1
     * LOCAL, 4 SMB, 6 SAF; the types this edition has no provider for are named by their value.
     */
    public static String nameOf(int type) {
        switch (type) {
            case 1:
                return "LOCAL";
            case 4:
                return "SMB";
            case 6:
                return "SAF";
            default:
                return "TYPE" + type;
        }
    }

    /** The ComicInfo Type attribute of a page type value; 1 (not set) gives "". */
    public static String toTypeName(int pageType) {
        return pageType >= 1 && pageType <= PAGE_TYPES.length ? PAGE_TYPES[pageType - 1] : "";
    }

    /**
     * The reading status value of a comic, as ReadStatusBadge reads it (1 new, 2 reading,
     * 3 unread, 4 finished): 4 finished when the furthest page read reaches the page count,
     * 2 reading when a page other than the first and the last is saved, else 1 new.
     */
    public static int getStatus(ComicBookData comic) {
        if (comic.numPages == Math.max(comic.savedPage, comic.maxPage)) {
            return 4;
        }
        if (comic.savedPage != comic.numPages && comic.savedPage != 0) {
            return 2;
        }
        return 1;
    }

    public static int resolveEntry(ComicBookData comic) {
        return getStatus(comic);
    }

    /** prefix + value, e.g. (7, "_id=") gives "_id=7". */
    public static String buildIntWhere(int value, String prefix) {
        return prefix + value;
    }

    public static String join(int value, String prefix) {
        return buildIntWhere(value, prefix);
    }

    /** value + suffix, e.g. (2, "+") gives "2+". */
    public static String concat(int value, String suffix) {
        return value + suffix;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** Appends the two texts to the builder and returns its text. */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return appendAndBuild(builder, first, second);
    }

    public static String join(StringBuilder builder, String first, String second) {
        return appendAndBuild(builder, first, second);
    }

    public static String joinRelative(StringBuilder builder, String first, String second) {
        return appendAndBuild(builder, first, second);
    }

    public static String joinPath(StringBuilder builder, String first, String second) {
        return appendAndBuild(builder, first, second);
    }

    public static String appendSuffix(StringBuilder builder, String first, String second) {
        return appendAndBuild(builder, first, second);
    }

    public static String buildReportText(StringBuilder builder, String first, String second) {
        return appendAndBuild(builder, first, second);
    }

    /**
     * (target - size * scale) * fraction: with fraction 0.5 the offset that centres a size scaled
     * by scale inside target.
     */
    public static float alignOffset(float size, float scale, float target, float fraction) {
        return (target - size * scale) * fraction;
    }

    public static float centerOffset(float size, float scale, float target, float fraction) {
        return alignOffset(size, scale, target, fraction);
    }
}
