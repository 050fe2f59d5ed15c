package app.metadata;

import java.util.regex.Pattern;

public final class PageSource {
    public String url;
    public String html;

    public static String stripTags(String str) {
        return Pattern.compile("<([\\s\\S]*?>)").matcher(str).replaceAll("").trim();
    }

    public static String reverseName(String str) {
        if (str == null) {
            return "";
        }
        // Turns "Last, First" into "First Last". A name without ", " is only trimmed, and null
        // gives "".
        int indexOf = str.indexOf(", ");
        return indexOf != -1 ? str.substring(indexOf + 2) + " " + str.substring(0, indexOf).trim() : str.trim();
    }
}
