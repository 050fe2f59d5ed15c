// Stand-in for the manga metadata web site that app/metadata/MalMetadataScraper reads and the
// ScrapingEditorFragment screens (app/ui, app/dialogs) send the user to. It answers, from the data
// file stubs/http/manga-site.json:
//   GET /manga.php?q=QUERY&cat=manga   search page: a case-insensitive match of every word of the
//                                      query in a title or alternative title; links to title pages
//   GET /manga/ID[/Any_Slug]           title page, in the shape the scraper's patterns read
package stubs.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MangaSiteServer extends StandInServer {
    private static final Pattern TITLE_PATH = Pattern.compile("/manga/([0-9]+)(/[^/]*)?/?");
    private static final String HTML = "text/html; charset=utf-8";

    private final List<JsonObject> titles = new ArrayList<>();

    /** Serves the titles of stubs/http/manga-site.json. */
    public MangaSiteServer() throws IOException {
        for (JsonElement e : resourceJson("manga-site.json").getAsJsonObject().getAsJsonArray("titles")) {
            titles.add(e.getAsJsonObject());
        }
    }

    /** The address of a title's page, as the search page links it. */
    public String titleUrl(int id) {
        for (JsonObject t : titles) {
            if (t.get("id").getAsInt() == id) {
                return baseUrl() + "/manga/" + id + "/" + slug(t.get("title").getAsString());
            }
        }
        return null;
    }

    /** The address of the search page for a query, as the app builds it. */
    public String searchUrl(String query) {
        return baseUrl() + "/manga.php?q=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&cat=manga";
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            send(exchange, 405, HTML, page("Method not allowed", "<p>Only GET is served.</p>"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if ("/manga.php".equals(path)) {
            Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
            String query = first(params, "q");
            String category = first(params, "cat");
            boolean manga = category == null || "manga".equals(category);
            send(exchange, 200, HTML, searchPage(query == null ? "" : query, manga));
            return;
        }
        Matcher m = TITLE_PATH.matcher(path);
        if (m.matches()) {
            JsonObject title = find(m.group(1));
            if (title != null) {
                send(exchange, 200, HTML, titlePage(title));
                return;
            }
        }
        send(exchange, 404, HTML, page("404 Not Found", "<p>This page doesn't exist.</p>"));
    }

    private JsonObject find(String id) {
        for (JsonObject t : titles) {
            if (t.get("id").getAsString().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** True when every word of the query occurs, ignoring case, in one of the title's names. */
    private static boolean matches(JsonObject title, String[] words) {
        List<String> names = new ArrayList<>();
        names.add(title.get("title").getAsString());
        if (title.has("alternativeTitles")) {
            for (JsonElement e : title.getAsJsonArray("alternativeTitles")) {
                names.add(e.getAsString());
            }
        }
        for (String name : names) {
            String lower = name.toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                if (!lower.contains(w)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private String searchPage(String query, boolean mangaCategory) {
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        StringBuilder rows = new StringBuilder();
        if (mangaCategory && !query.trim().isEmpty()) {
            for (JsonObject t : titles) {
                if (matches(t, words)) {
                    int id = t.get("id").getAsInt();
                    rows.append("<tr class=\"result\">\n<td><a class=\"result-title\" href=\"")
                            .append(html(titleUrl(id))).append("\">")
                            .append(html(t.get("title").getAsString())).append("</a></td>\n<td>")
                            .append(html(t.get("type").getAsString())).append("</td>\n<td>")
                            .append(t.get("volumes").getAsInt()).append("</td>\n<td>")
                            .append(t.get("published").getAsInt()).append("</td>\n</tr>\n");
                }
            }
        }
        String heading = "<h1>Manga search: " + html(query) + "</h1>\n";
        if (rows.length() == 0) {
            return page("Manga search", heading + "<p class=\"no-results\">No titles matched your query.</p>");
        }
        return page("Manga search", heading
                + "<table class=\"results\">\n<tr><th>Title</th><th>Type</th><th>Volumes</th><th>Published</th></tr>\n"
                + rows + "</table>");
    }

    /**
     * The page the scraper reads: og:title and og:description meta tags (escaped, so no raw '"'
     * ends their content early; line breaks as "&#10;", which survive the app joining lines), an
     * "Authors:" row on one line with "Family, Given (Role)" pieces joined by ", ", and one
     * "/manga/genre/ID/Name" link with a title attribute per genre.
     */
    private String titlePage(JsonObject t) {
        String name = t.get("title").getAsString();
        int id = t.get("id").getAsInt();
        StringBuilder authors = new StringBuilder();
        for (JsonElement e : t.getAsJsonArray("authors")) {
            JsonObject a = e.getAsJsonObject();
            String person = a.get("name").getAsString();
            if (authors.length() > 0) {
                authors.append(", ");
            }
            authors.append("<a href=\"/people/").append(a.get("id").getAsInt()).append('/').append(slug(person))
                    .append("\">").append(html(person)).append("</a> (")
                    .append(html(a.get("role").getAsString())).append(')');
        }
        StringBuilder genres = new StringBuilder();
        for (JsonElement e : t.getAsJsonArray("genres")) {
            JsonObject g = e.getAsJsonObject();
            String genre = g.get("name").getAsString();
            if (genres.length() > 0) {
                genres.append(", ");
            }
            genres.append("<a href=\"/manga/genre/").append(g.get("id").getAsInt()).append('/').append(slug(genre))
                    .append("\" title=\"").append(html(genre)).append("\">").append(html(genre)).append("</a>");
        }
        StringBuilder alternatives = new StringBuilder();
        for (JsonElement e : t.getAsJsonArray("alternativeTitles")) {
            alternatives.append(row("Also known as", html(e.getAsString())));
        }
        String synopsis = t.get("synopsis").getAsString();
        String head = "<meta property=\"og:title\" content=\"" + html(name) + "\">\n"
                + "<meta property=\"og:type\" content=\"article\">\n"
                + "<meta property=\"og:url\" content=\"" + html(titleUrl(id)) + "\">\n"
                + "<meta property=\"og:description\" content=\"" + html(synopsis).replace("\n", "&#10;") + "\">\n";
        String body = "<h1 class=\"title-name\">" + html(name) + "</h1>\n"
                + "<div class=\"information\">\n<h2>Information</h2>\n"
                + alternatives
                + row("Type", html(t.get("type").getAsString()))
                + row("Volumes", String.valueOf(t.get("volumes").getAsInt()))
                + row("Status", html(t.get("status").getAsString()))
                + row("Published", String.valueOf(t.get("published").getAsInt()))
                + row("Genres", genres.toString())
                + row("Authors", authors.toString())
                + "</div>\n"
                + "<h2>Synopsis</h2>\n<p class=\"synopsis\">" + html(synopsis).replace("\n", "<br>\n") + "</p>";
        return page(name + " - Manga", head, body);
    }

    /** One information line; the scraper finds the "Authors:" one by its label and the closing div. */
    private static String row(String label, String valueHtml) {
        return "<div class=\"info-row\"><span class=\"dark_text\">" + label + ":</span> " + valueHtml + "</div>\n";
    }

    private static String page(String title, String body) {
        return page(title, "", body);
    }

    private static String page(String title, String head, String body) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>" + html(title) + "</title>\n"
                + head + "</head>\n<body>\n" + body + "\n</body>\n</html>\n";
    }

    /** "Mori, Haruto" gives "Mori_Haruto", "Lantern Road" gives "Lantern_Road". */
    private static String slug(String s) {
        return s.replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_|_$", "");
    }
}
