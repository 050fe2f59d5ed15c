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

    public static String stripTags(String htmlText) {
        return Pattern.compile("<([\\s\\S]*?>)").matcher(htmlText).replaceAll("").trim();
    }

    public static String reverseName(String name) {
        if (name == null) {
            return "";
        }
        // Turns "Last, First" into "First Last". A name without ", " is only trimmed, and null
        // gives "".
        int indexOf = name.indexOf(", ");
        return indexOf != -1 ? name.substring(indexOf + 2) + " " + name.substring(0, indexOf).trim() : name.trim();
    }
}
