package app.metadata;

import android.content.SharedPreferences;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.regex.Pattern;

public final class PageSource {
    public String url;
    public String html;

    /**
     * The manga site's address, with no trailing slash: the "mal_site_url" setting when one is
     * stored (a local stand-in, say), else the site itself.
     */
    public static String site() {
        return ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("mal_site_url", "https://myanimelist.net");
    }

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
