// Stand-in for the comics database API that app/pridatro (SearchFragment, VineApiDialog and the
// scrape callbacks) queries with a user's API key; the app keeps its base URL in the "vine_api_url"
// preference and the key in "vine_api_key". From the data file stubs/http/comic-api.json it answers,
// under BASE = http://127.0.0.1:PORT/api:
//   GET BASE/volumes/?api_key&format=json&limit&offset&filter=name:TEXT&sort=FIELD:asc|desc
//   GET BASE/issues/?api_key&format=json&limit&offset&filter=volume:ID[|ID...]&sort=...
//   GET BASE/issue/4000-ID/?api_key&format=json    one issue with its credits ("results" is an object)
//   GET BASE/volume/4050-ID/?api_key&format=json   one volume
//   GET BASE/images/VARIANT/KIND-ID.png            the cover images the results link
// Every answer is {"error","limit","offset","number_of_page_results","number_of_total_results",
// "status_code","results"}; status_code 1 is success. A missing or wrong key gets HTTP 401 with
// status_code 100 ("Invalid API Key"); an unknown object 404 with 101; a bad filter 400 with 104.
package stubs.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ComicApiServer extends StandInServer {
    private static final Pattern LIST_PATH = Pattern.compile("/api/(volumes|issues)/?");
    private static final Pattern DETAIL_PATH = Pattern.compile("/api/(volume/4050|issue/4000)-([0-9]+)/?");
    private static final Pattern IMAGE_PATH = Pattern.compile("/api/images/([a-z_]+)/(volume|issue)-([0-9]+)\\.png");
    private static final List<String> IMAGE_VARIANTS = Arrays.asList(
            "icon", "medium", "screen", "screen_large", "small", "super", "thumb", "tiny", "original");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int MAX_LIMIT = 100;

    private final String apiKey;
    private final JsonObject data;
    private final Map<Integer, String> publishers = new HashMap<>();
    private final Map<String, Integer> creditIds = new HashMap<>();

    /** Serves stubs/http/comic-api.json; the key it accepts is the file's "apiKey". */
    public ComicApiServer() throws IOException {
        data = resourceJson("comic-api.json").getAsJsonObject();
        apiKey = data.get("apiKey").getAsString();
        for (JsonElement e : data.getAsJsonArray("publishers")) {
            JsonObject p = e.getAsJsonObject();
            publishers.put(p.get("id").getAsInt(), p.get("name").getAsString());
        }
    }

    /** The one API key this server accepts. */
    public String apiKey() {
        return apiKey;
    }

    @Override
    protected String basePath() {
        return "/api";
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/api/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "Only GET is served.");
            return;
        }
        Matcher image = IMAGE_PATH.matcher(path);
        if (image.matches() && IMAGE_VARIANTS.contains(image.group(1))) {
            send(exchange, 200, "image/png", cover(image.group(1), Integer.parseInt(image.group(3))));
            return;
        }
        if (!apiKey.equals(first(params, "api_key"))) {
            answer(exchange, 401, envelope("Invalid API Key", 100, 0, 0, 0, new JsonArray(), 0));
            return;
        }
        if (!"json".equals(first(params, "format"))) {
            send(exchange, 400, "text/plain", "This stand-in serves format=json only.");
            return;
        }
        Matcher list = LIST_PATH.matcher(path);
        Matcher detail = DETAIL_PATH.matcher(path);
        try {
            if (list.matches()) {
                answerList(exchange, list.group(1).equals("volumes") ? allVolumes() : allIssues(false), params);
            } else if (detail.matches()) {
                int id = Integer.parseInt(detail.group(2));
                JsonObject found = null;
                for (JsonObject o : detail.group(1).startsWith("volume") ? allVolumes() : allIssues(true)) {
                    if (o.get("id").getAsInt() == id) {
                        found = o;
                    }
                }
                if (found == null) {
                    answer(exchange, 404, envelope("Object Not Found", 101, 0, 0, 0, new JsonArray(), 0));
                } else {
                    answer(exchange, 200, envelope("OK", 1, 1, 0, 1, select(found, params), 1));
                }
            } else {
                answer(exchange, 404, envelope("Object Not Found", 101, 0, 0, 0, new JsonArray(), 0));
            }
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, envelope("Filter Error: " + e.getMessage(), 104, 0, 0, 0, new JsonArray(), 0));
        }
    }

    /** Applies filter, sort, offset and limit, then field_list, as a list request asks. */
    private void answerList(HttpExchange exchange, List<JsonObject> items, Map<String, List<String>> params)
            throws IOException {
        List<JsonObject> matched = new ArrayList<>();
        String filter = first(params, "filter");
        for (JsonObject item : items) {
            if (filter == null || passes(item, filter)) {
                matched.add(item);
            }
        }
        String sort = first(params, "sort");
        if (sort != null && !sort.isEmpty()) {
            String[] parts = sort.split(":", 2);
            Comparator<JsonObject> order = (a, b) -> compare(a.get(parts[0]), b.get(parts[0]));
            matched.sort(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        int limit = Math.min(MAX_LIMIT, Math.max(0, intParam(params, "limit", MAX_LIMIT)));
        int offset = Math.max(0, intParam(params, "offset", 0));
        JsonArray page = new JsonArray();
        for (int i = offset; i < matched.size() && page.size() < limit; i++) {
            page.add(select(matched.get(i), params));
        }
        answer(exchange, 200, envelope("OK", 1, limit, offset, page.size(), page, matched.size()));
    }

    /**
     * "field:value" pairs joined by ','. name matches as a case-insensitive part of the name (or of
     * an alias); other fields match exactly, "a|b" meaning either; volume is the issue's volume id.
     */
    private static boolean passes(JsonObject item, String filter) {
        for (String pair : filter.split(",")) {
            int colon = pair.indexOf(':');
            if (colon <= 0) {
                throw new IllegalArgumentException(pair);
            }
            String field = pair.substring(0, colon);
            String value = pair.substring(colon + 1);
            if (field.equals("name")) {
                String wanted = value.toLowerCase(Locale.ROOT);
                JsonElement aliases = item.get("aliases");
                String names = str(item.get("name")) + "\n" + (aliases == null ? "" : str(aliases));
                if (!names.toLowerCase(Locale.ROOT).contains(wanted)) {
                    return false;
                }
            } else {
                JsonElement actual = !field.equals("volume") ? item.get(field)
                        : item.has("volume") ? item.getAsJsonObject("volume").get("id") : null;
                if (actual == null) {
                    throw new IllegalArgumentException(field);
                }
                if (!Arrays.asList(value.split("\\|")).contains(str(actual))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int compare(JsonElement a, JsonElement b) {
        String x = str(a);
        String y = str(b);
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareToIgnoreCase(y);
        }
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intParam(Map<String, List<String>> params, String key, int fallback) {
        try {
            String v = first(params, key);
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Keeps only the fields of field_list, when one is given. */
    private static JsonObject select(JsonObject item, Map<String, List<String>> params) {
        String fields = first(params, "field_list");
        if (fields == null || fields.isEmpty()) {
            return item;
        }
        JsonObject kept = new JsonObject();
        for (String f : fields.split(",")) {
            if (item.has(f)) {
                kept.add(f, item.get(f));
            }
        }
        return kept;
    }

    private static JsonObject envelope(String error, int status, int limit, int offset, int pageResults,
                                       JsonElement results, int totalResults) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("limit", limit);
        o.addProperty("offset", offset);
        o.addProperty("number_of_page_results", pageResults);
        o.addProperty("number_of_total_results", totalResults);
        o.addProperty("status_code", status);
        o.add("results", results);
        o.addProperty("version", "1.0");
        return o;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private List<JsonObject> allVolumes() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("volumes")) {
            JsonObject v = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            int id = v.get("id").getAsInt();
            o.add("aliases", v.get("aliases"));
            o.addProperty("api_detail_url", baseUrl() + "/volume/4050-" + id + "/");
            o.addProperty("count_of_issues", v.getAsJsonArray("issues").size());
            o.add("deck", v.get("deck"));
            o.add("description", v.get("description"));
            o.addProperty("id", id);
            o.add("image", images("volume", id));
            o.addProperty("name", v.get("name").getAsString());
            JsonObject publisher = new JsonObject();
            int publisherId = v.get("publisher").getAsInt();
            publisher.addProperty("id", publisherId);
            publisher.addProperty("name", publishers.get(publisherId));
            o.add("publisher", publisher);
            o.addProperty("site_detail_url", siteUrl() + "/volume/4050-" + id + "/");
            o.add("start_year", v.get("startYear"));
            out.add(o);
        }
        return out;
    }

    /** Every issue; with credits, as the single-issue answer gives them. */
    private List<JsonObject> allIssues(boolean withCredits) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement ve : data.getAsJsonArray("volumes")) {
            JsonObject v = ve.getAsJsonObject();
            int volumeId = v.get("id").getAsInt();
            JsonObject volume = new JsonObject();
            volume.addProperty("api_detail_url", baseUrl() + "/volume/4050-" + volumeId + "/");
            volume.addProperty("id", volumeId);
            volume.addProperty("name", v.get("name").getAsString());
            volume.addProperty("site_detail_url", siteUrl() + "/volume/4050-" + volumeId + "/");
            for (JsonElement ie : v.getAsJsonArray("issues")) {
                JsonObject i = ie.getAsJsonObject();
                int id = i.get("id").getAsInt();
                JsonObject o = new JsonObject();
                o.add("aliases", JsonNull.INSTANCE);
                o.addProperty("api_detail_url", baseUrl() + "/issue/4000-" + id + "/");
                o.add("cover_date", i.get("coverDate"));
                o.add("deck", i.get("deck"));
                o.add("description", i.get("description"));
                o.addProperty("has_staff_review", false);
                o.addProperty("id", id);
                o.add("image", images("issue", id));
                o.add("issue_number", i.get("number"));
                o.add("name", i.get("name"));
                o.addProperty("site_detail_url", siteUrl() + "/issue/4000-" + id + "/");
                o.add("store_date", i.get("storeDate"));
                o.add("volume", volume);
                if (withCredits) {
                    JsonArray people = new JsonArray();
                    for (JsonElement ce : i.getAsJsonArray("credits")) {
                        JsonObject c = ce.getAsJsonObject();
                        JsonObject credit = credit("person", c.get("name").getAsString());
                        credit.add("role", c.get("role"));
                        people.add(credit);
                    }
                    o.add("person_credits", people);
                    o.add("character_credits", credits("character", i.getAsJsonArray("characters")));
                    o.add("team_credits", credits("team", i.getAsJsonArray("teams")));
                    o.add("location_credits", credits("location", i.getAsJsonArray("locations")));
                }
                out.add(o);
            }
        }
        return out;
    }

    private JsonArray credits(String kind, JsonArray names) {
        JsonArray out = new JsonArray();
        for (JsonElement n : names) {
            out.add(credit(kind, n.getAsString()));
        }
        return out;
    }

    /** A credit with an id that stays the same for the same name and kind. */
    private synchronized JsonObject credit(String kind, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", creditIds.computeIfAbsent(kind + ":" + name, k -> 1000 + creditIds.size()));
        o.addProperty("name", name);
        return o;
    }

    private JsonObject images(String kind, int id) {
        JsonObject o = new JsonObject();
        for (String variant : IMAGE_VARIANTS) {
            o.addProperty(variant + "_url", baseUrl() + "/images/" + variant + "/" + kind + "-" + id + ".png");
        }
        o.add("image_tags", new JsonPrimitive("All Images"));
        return o;
    }

    /** The web pages the results name (site_detail_url); the stand-in has no pages there. */
    private String siteUrl() {
        return baseUrl().substring(0, baseUrl().length() - basePath().length()) + "/site";
    }

    /** A plain cover of two-to-three proportions, its colour taken from the id. */
    private static byte[] cover(String variant, int id) throws IOException {
        int width = variant.equals("tiny") || variant.equals("icon") ? 40
                : variant.equals("small") || variant.equals("thumb") ? 80 : 160;
        BufferedImage image = new BufferedImage(width, width * 3 / 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id % 97) / 97f, 0.5f, 0.8f)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.WHITE);
        g.drawRect(2, 2, image.getWidth() - 5, image.getHeight() - 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
