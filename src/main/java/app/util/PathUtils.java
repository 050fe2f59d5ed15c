package app.util;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;

/**
 * Small static helpers shared by many classes: string joining, the text forms of the ComicInfo
 * enumerations (AgeRating, Manga, BlackAndWhite), SQL where-clause pieces, linear interpolation
 * and a few checks.
 *
 * The enumerations are stored as ints in the app's small-enum form (value = index + 1). Value 1
 * means "not set" (ComicInfo then leaves the tag out), so the texts of the schema start at 2
 * ("Unknown" is 2) and a missing or unrecognised text parses to 1.
 */
public final class PathUtils {

    /** AgeRating texts of the ComicInfo schema, in value order (value 1 is "not set"). */
    private static final String[] AGE_RATINGS = {"", "Unknown", "Adults Only 18+", "Early Childhood", "Everyone",
            "Everyone 10+", "G", "Kids to Adults", "M", "MA15+", "Mature 17+", "PG", "R18+", "Rating Pending",
            "Teen", "X18+"};

    /** Manga texts of the ComicInfo schema, in value order. */
    private static final String[] MANGA = {"", "Unknown", "No", "Yes", "YesAndRightToLeft"};

    /** BlackAndWhite (YesNo) texts of the ComicInfo schema, in value order. */
    private static final String[] YES_NO = {"", "Unknown", "No", "Yes"};

    private PathUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** sb + value + suffix, e.g. ("page_number= '10' AND comic_id= '", 3, "'"). */
    public static String finishFilter(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** prefix1 + first + prefix2 + second, e.g. (2, 5, "collection_id=", " AND comic_id="). */
    public static String buildPairWhere(int first, int second, String prefix1, String prefix2) {
        return prefix1 + first + prefix2 + second;
    }

    public static String buildIdWhere(String prefix, String id) {
        return prefix + id;
    }

    private static int parse(String[] texts, String text) {
        if (text != null) {
            String trimmed = text.trim();
            for (int i = 1; i < texts.length; i++) {
                if (texts[i].equalsIgnoreCase(trimmed)) {
                    return i + 1;
                }
            }
        }
        return 1;
    }

    private static String format(String[] texts, int value) {
        return value >= 1 && value <= texts.length ? texts[value - 1] : texts[0];
    }

    public static int parseAgeRating(String text) {
        return parse(AGE_RATINGS, text);
    }

    public static String ageRatingToString(int value) {
        return format(AGE_RATINGS, value);
    }

    public static int parseManga(String text) {
        return parse(MANGA, text);
    }

    public static String mangaToString(int value) {
        return format(MANGA, value);
    }

    public static int parseBlackAndWhite(String text) {
        return parse(YES_NO, text);
    }

    public static String blackAndWhiteToString(int value) {
        return format(YES_NO, value);
    }

    /**
     * rest + (target - from) * fraction: with (end, start, t, start) this runs from start (t = 0) to
     * end (t = 1).
     */
    public static float lerp(float target, float from, float fraction, float rest) {
        return rest + (target - from) * fraction;
    }

    public static boolean isActivity(Context context) {
        return context instanceof Activity;
    }

    /**
     * The exception for an element found in a collection that must be empty here: its element type
     * is never instantiated, so reaching this is a programming error.
     */
    public static RuntimeException unexpectedElement(Iterator<?> iterator) {
        return new IllegalStateException("Unexpected element: " + iterator.next());
    }
}
