// Stand-in for the Google Drive v3 server that the app's Drive sync (sync2/SyncFileManager through
// com.google.api.services.drive.Drive) and Drive downloads talk to. It keeps files in memory, one
// store per signed-in account (the account named by the stand-in Google sign-in's bearer token,
// "stand-in-token:ACCOUNT:SCOPE"), so every app pointed at one server with one account sees the same
// files. With root URL BASE + "/" it answers, as the Drive client sends them:
//   GET    drive/v3/files                 list: q (clauses joined by "and": name = / != / contains,
//                                        mimeType = / !=, 'ID' in parents, trashed =), spaces,
//                                        pageSize, pageToken, fields
//   POST   drive/v3/files                 create from metadata only
//   GET    drive/v3/files/ID              metadata, or the content with alt=media (Range allowed)
//   PATCH  drive/v3/files/ID              update metadata (name, mimeType, description, trashed)
//   DELETE drive/v3/files/ID              delete (a folder with what it holds)
//   POST   upload/drive/v3/files          create with content: uploadType=multipart, media or
//   PATCH  upload/drive/v3/files/ID      resumable (then PUT to the session URL, in one or more
//                                        Content-Range chunks); update with content likewise
// "appDataFolder" and "root" stand for the account's two top folders; a file is in the
// appDataFolder space when it lies under the first, else in the drive space (the default of spaces).
package stubs.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DriveServer extends StandInServer {
    private static final String TOKEN_PREFIX = "Bearer stand-in-token:";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final Pattern FILE_PATH = Pattern.compile("/(upload/)?drive/v3/files(?:/([^/]+))?/?");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");
    private static final Pattern CLAUSE = Pattern.compile(
            "(?:(name|mimeType)\\s*(=|!=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'"
                    + "|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents"
                    + "|trashed\\s*(=|!=)\\s*(true|false))");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final class DriveFile {
        final String id;
        String name;
        String mimeType;
        String description;
        boolean trashed;
        List<String> parents = new ArrayList<>();
        byte[] content = new byte[0];
        final Instant created = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        Instant modified = created;

        DriveFile(String id) {
            this.id = id;
        }
    }

    private static final class Store {
        final String rootId = newId();
        final String appDataId = newId();
        final Map<String, DriveFile> files = new LinkedHashMap<>();
    }

    private static final class Upload {
        final String account;
        final String fileId;
        final JsonObject metadata;
        final String contentType;
        final String fields;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Upload(String account, String fileId, JsonObject metadata, String contentType, String fields) {
            this.account = account;
            this.fileId = fileId;
            this.metadata = metadata;
            this.contentType = contentType;
            this.fields = fields;
        }
    }

    /** An answer other than success, sent as Google's JSON error body. */
    private static final class DriveError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final String reason;

        DriveError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Store> stores = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();

    /** The root URL to give Drive.Builder.setRootUrl: the base URL with its trailing slash. */
    public String rootUrl() {
        return baseUrl() + "/";
    }

    /** The names of an account's files in one space ("drive" or "appDataFolder"), oldest first. */
    public synchronized List<String> fileNames(String account, String space) {
        Store store = store(account);
        List<String> names = new ArrayList<>();
        for (DriveFile f : store.files.values()) {
            if (space.equals(spaceOf(store, f))) {
                names.add(f.name);
            }
        }
        return names;
    }

    /** The content of an account's first file of this name, or null. */
    public synchronized byte[] content(String account, String name) {
        for (DriveFile f : store(account).files.values()) {
            if (f.name.equals(name)) {
                return f.content.clone();
            }
        }
        return null;
    }

    /** Puts a file into an account's store, in parent ("root", "appDataFolder" or a folder id); returns its id. */
    public synchronized String addFile(String account, String parent, String name, String mimeType, byte[] content) {
        Store store = store(account);
        DriveFile f = new DriveFile(newId());
        f.name = name;
        f.mimeType = mimeType;
        f.parents.add(resolve(store, parent));
        f.content = content.clone();
        store.files.put(f.id, f);
        return f.id;
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) {
                method = override.toUpperCase(Locale.ROOT);
            }
            Matcher m = FILE_PATH.matcher(exchange.getRequestURI().getPath());
            if (!m.matches()) {
                throw new DriveError(404, "notFound", "Not Found");
            }
            String account = account(exchange);
            Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
            boolean upload = m.group(1) != null;
            String id = m.group(2);
            byte[] body = readBody(exchange);
            synchronized (this) {
                if (upload) {
                    handleUpload(exchange, method, account, id, params, body);
                } else if (id == null && "GET".equals(method)) {
                    sendJson(exchange, 200, list(account, params));
                } else if (id == null && "POST".equals(method)) {
                    DriveFile f = create(account, metadata(body), null, null);
                    sendJson(exchange, 200, fileJson(account, f, first(params, "fields")));
                } else if (id != null && "GET".equals(method)) {
                    get(exchange, account, id, params);
                } else if (id != null && "PATCH".equals(method)) {
                    DriveFile f = update(account, id, metadata(body), null, null);
                    sendJson(exchange, 200, fileJson(account, f, first(params, "fields")));
                } else if (id != null && "DELETE".equals(method)) {
                    delete(store(account), file(account, id));
                    send(exchange, 204, null, (byte[]) null);
                } else {
                    throw new DriveError(405, "methodNotAllowed", "Method not allowed: " + method);
                }
            }
        } catch (DriveError e) {
            JsonObject detail = new JsonObject();
            detail.addProperty("domain", "global");
            detail.addProperty("reason", e.reason);
            detail.addProperty("message", e.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(detail);
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            error.add("errors", errors);
            JsonObject root = new JsonObject();
            root.add("error", error);
            sendJson(exchange, e.code, root);
        }
    }

    /** The account of the stand-in sign-in's token; anything else is refused, as a bad token is. */
    private static String account(HttpExchange exchange) throws DriveError {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith(TOKEN_PREFIX) || auth.indexOf(':', TOKEN_PREFIX.length()) < 0) {
            throw new DriveError(401, "authError", "Invalid Credentials");
        }
        return auth.substring(TOKEN_PREFIX.length(), auth.indexOf(':', TOKEN_PREFIX.length()));
    }

    private Store store(String account) {
        return stores.computeIfAbsent(account, a -> new Store());
    }

    private DriveFile file(String account, String id) throws DriveError {
        DriveFile f = store(account).files.get(id);
        if (f == null) {
            throw new DriveError(404, "notFound", "File not found: " + id + ".");
        }
        return f;
    }

    private static String resolve(Store store, String parent) {
        return "appDataFolder".equals(parent) ? store.appDataId : "root".equals(parent) ? store.rootId : parent;
    }

    private static String spaceOf(Store store, DriveFile f) {
        for (int depth = 0; depth < 100 && !f.parents.isEmpty(); depth++) {
            String parent = f.parents.get(0);
            if (parent.equals(store.appDataId)) {
                return "appDataFolder";
            }
            f = store.files.get(parent);
            if (f == null) {
                break;
            }
        }
        return "drive";
    }

    private static JsonObject metadata(byte[] body) throws DriveError {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new DriveError(400, "parseError", "Parse Error");
        }
    }

    private DriveFile create(String account, JsonObject meta, String mediaType, byte[] content) throws DriveError {
        Store store = store(account);
        DriveFile f = new DriveFile(newId());
        f.name = meta.has("name") ? meta.get("name").getAsString() : "Untitled";
        f.mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString()
                : mediaType != null ? mediaType : "application/octet-stream";
        f.description = meta.has("description") ? meta.get("description").getAsString() : null;
        if (meta.has("parents")) {
            for (JsonElement p : meta.getAsJsonArray("parents")) {
                f.parents.add(existingParent(store, p.getAsString()));
            }
        }
        if (f.parents.isEmpty()) {
            f.parents.add(store.rootId);
        }
        if (content != null) {
            f.content = content;
        }
        store.files.put(f.id, f);
        return f;
    }

    private static String existingParent(Store store, String parent) throws DriveError {
        String id = resolve(store, parent);
        if (!id.equals(store.rootId) && !id.equals(store.appDataId)) {
            DriveFile folder = store.files.get(id);
            if (folder == null || !FOLDER.equals(folder.mimeType)) {
                throw new DriveError(404, "notFound", "File not found: " + parent + ".");
            }
        }
        return id;
    }

    private DriveFile update(String account, String id, JsonObject meta, String mediaType, byte[] content)
            throws DriveError {
        DriveFile f = file(account, id);
        if (meta.has("parents") || meta.has("id")) {
            throw new DriveError(403, "fieldNotWritable",
                    "The resource body includes fields which are not directly writable.");
        }
        if (meta.has("name")) {
            f.name = meta.get("name").getAsString();
        }
        if (meta.has("mimeType")) {
            f.mimeType = meta.get("mimeType").getAsString();
        } else if (mediaType != null && !FOLDER.equals(f.mimeType)) {
            f.mimeType = mediaType;
        }
        if (meta.has("description")) {
            f.description = meta.get("description").isJsonNull() ? null : meta.get("description").getAsString();
        }
        if (meta.has("trashed")) {
            f.trashed = meta.get("trashed").getAsBoolean();
        }
        if (content != null) {
            f.content = content;
        }
        f.modified = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        return f;
    }

    private static void delete(Store store, DriveFile f) {
        store.files.remove(f.id);
        for (DriveFile child : new ArrayList<>(store.files.values())) {
            if (child.parents.contains(f.id)) {
                delete(store, child);
            }
        }
    }

    private void get(HttpExchange exchange, String account, String id, Map<String, List<String>> params)
            throws IOException, DriveError {
        DriveFile f = file(account, id);
        if (!"media".equals(first(params, "alt"))) {
            sendJson(exchange, 200, fileJson(account, f, first(params, "fields")));
            return;
        }
        if (FOLDER.equals(f.mimeType)) {
            throw new DriveError(403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
        }
        byte[] data = f.content;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher r = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (r != null && r.matches() && data.length > 0) {
            long start = Long.parseLong(r.group(1));
            long end = r.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(r.group(2)), data.length - 1);
            if (start >= data.length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(exchange, 416, null, (byte[]) null);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(exchange, 206, f.mimeType, Arrays.copyOfRange(data, (int) start, (int) end + 1));
            return;
        }
        send(exchange, 200, f.mimeType, data);
    }

    private JsonObject list(String account, Map<String, List<String>> params) throws DriveError {
        if (first(params, "orderBy") != null) {
            throw new DriveError(400, "invalid", "This stand-in does not serve orderBy.");
        }
        Store store = store(account);
        String spaceList = first(params, "spaces");
        List<String> spaces = Arrays.asList((spaceList == null ? "drive" : spaceList).split(","));
        Predicate<DriveFile> query = query(store, first(params, "q"));
        List<DriveFile> matched = new ArrayList<>();
        for (DriveFile f : store.files.values()) {
            if (spaces.contains(spaceOf(store, f)) && query.test(f)) {
                matched.add(f);
            }
        }
        int pageSize = 100;
        int offset = 0;
        try {
            if (first(params, "pageSize") != null) {
                pageSize = Math.max(1, Math.min(1000, Integer.parseInt(first(params, "pageSize"))));
            }
            if (first(params, "pageToken") != null) {
                offset = Integer.parseInt(first(params, "pageToken"));
            }
        } catch (NumberFormatException e) {
            throw new DriveError(400, "invalid", "Invalid Value");
        }
        JsonArray files = new JsonArray();
        for (int i = offset; i < matched.size() && i < offset + pageSize; i++) {
            files.add(fileJson(account, matched.get(i), null));
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        if (offset + pageSize < matched.size()) {
            result.addProperty("nextPageToken", String.valueOf(offset + pageSize));
        }
        result.addProperty("incompleteSearch", false);
        result.add("files", files);
        String fields = first(params, "fields");
        return select(result, parseFields(fields != null ? fields
                : "kind,nextPageToken,incompleteSearch,files(kind,id,name,mimeType)"));
    }

    /** The q subset: clauses joined by "and", each one of the forms in CLAUSE. */
    private static Predicate<DriveFile> query(Store store, String q) throws DriveError {
        Predicate<DriveFile> all = f -> true;
        if (q == null || q.trim().isEmpty()) {
            return all;
        }
        for (String clause : splitAnd(q)) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (!m.matches()) {
                throw new DriveError(400, "invalid", "Invalid Value");
            }
            Predicate<DriveFile> p;
            if (m.group(1) != null) {
                String field = m.group(1);
                String op = m.group(2);
                String value = m.group(3).replaceAll("\\\\(.)", "$1");
                p = f -> {
                    String actual = field.equals("name") ? f.name : f.mimeType;
                    return op.equals("=") ? actual.equals(value) : op.equals("!=") ? !actual.equals(value)
                            : actual.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                };
                if (op.equals("contains") && field.equals("mimeType")) {
                    throw new DriveError(400, "invalid", "Invalid Value");
                }
            } else if (m.group(4) != null) {
                String parent = resolve(store, m.group(4).replaceAll("\\\\(.)", "$1"));
                p = f -> f.parents.contains(parent);
            } else {
                boolean wanted = Boolean.parseBoolean(m.group(6)) == m.group(5).equals("=");
                p = f -> f.trashed == wanted;
            }
            all = all.and(p);
        }
        return all;
    }

    private static List<String> splitAnd(String q) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                parts.add(q.substring(start, i));
                start = i + 5;
                i += 4;
            }
        }
        parts.add(q.substring(start));
        return parts;
    }

    private void handleUpload(HttpExchange exchange, String method, String account, String id,
                              Map<String, List<String>> params, byte[] body) throws IOException, DriveError {
        String type = first(params, "uploadType");
        String fields = first(params, "fields");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("resumable".equals(type) && first(params, "upload_id") != null && "PUT".equals(method)) {
            resumeUpload(exchange, account, first(params, "upload_id"), body);
            return;
        }
        if (!("POST".equals(method) && id == null) && !("PATCH".equals(method) && id != null)) {
            throw new DriveError(405, "methodNotAllowed", "Method not allowed: " + method);
        }
        DriveFile f;
        if ("resumable".equals(type)) {
            String uploadId = newId();
            uploads.put(uploadId, new Upload(account, id, metadata(body),
                    exchange.getRequestHeaders().getFirst("X-Upload-Content-Type"), fields));
            exchange.getResponseHeaders().set("Location", baseUrl() + "/upload/drive/v3/files"
                    + (id == null ? "" : "/" + id) + "?uploadType=resumable&upload_id=" + uploadId);
            send(exchange, 200, null, new byte[0]);
            return;
        } else if ("multipart".equals(type)) {
            List<byte[][]> parts = multipart(contentType, body);
            if (parts.size() != 2) {
                throw new DriveError(400, "badContent", "Multipart upload needs a metadata part and a media part.");
            }
            JsonObject meta = metadata(parts.get(0)[1]);
            String mediaType = header(new String(parts.get(1)[0], StandardCharsets.UTF_8), "Content-Type");
            f = id == null ? create(account, meta, mediaType, parts.get(1)[1])
                    : update(account, id, meta, mediaType, parts.get(1)[1]);
        } else if ("media".equals(type)) {
            f = id == null ? create(account, new JsonObject(), contentType, body)
                    : update(account, id, new JsonObject(), contentType, body);
        } else {
            throw new DriveError(400, "invalid", "Invalid Value: uploadType");
        }
        sendJson(exchange, 200, fileJson(account, f, fields));
    }

    private void resumeUpload(HttpExchange exchange, String account, String uploadId, byte[] body)
            throws IOException, DriveError {
        Upload upload = uploads.get(uploadId);
        if (upload == null || !upload.account.equals(account)) {
            throw new DriveError(404, "notFound", "Upload session not found.");
        }
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher m = range == null ? null : CONTENT_RANGE.matcher(range.trim());
        long total = -1;
        if (m != null && m.matches()) {
            if (m.group(1) != null) {
                long from = Long.parseLong(m.group(1));
                if (from != upload.received.size() || Long.parseLong(m.group(2)) - from + 1 != body.length) {
                    throw new DriveError(400, "badContent", "Content-Range does not follow what was received.");
                }
                upload.received.write(body);
            } else if (body.length != 0) {
                throw new DriveError(400, "badContent", "Content-Range names no bytes.");
            }
            if (!m.group(3).equals("*")) {
                total = Long.parseLong(m.group(3));
            }
        } else {
            upload.received.write(body);
            total = upload.received.size();
        }
        if (total != upload.received.size()) {
            if (upload.received.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
            }
            send(exchange, 308, null, (byte[]) null);
            return;
        }
        uploads.remove(uploadId);
        byte[] content = upload.received.toByteArray();
        DriveFile f = upload.fileId == null
                ? create(account, upload.metadata, upload.contentType, content)
                : update(account, upload.fileId, upload.metadata, upload.contentType, content);
        sendJson(exchange, 200, fileJson(account, f, upload.fields));
    }

    /** The parts of a multipart/related body, each as {header bytes, body bytes}. */
    private static List<byte[][]> multipart(String contentType, byte[] body) throws DriveError {
        Matcher b = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (b == null || !contentType.startsWith("multipart/") || !b.find()) {
            throw new DriveError(400, "badContent", "Multipart upload needs a multipart Content-Type.");
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[][]> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end > start && body[end - 1] == '\n') {
                end--;
            }
            if (end > start && body[end - 1] == '\r') {
                end--;
            }
            byte[] part = Arrays.copyOfRange(body, start, end);
            int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            int skip = 4;
            if (split < 0) {
                split = indexOf(part, "\n\n".getBytes(StandardCharsets.ISO_8859_1), 0);
                skip = 2;
            }
            if (split < 0) {
                throw new DriveError(400, "badContent", "Multipart part without headers.");
            }
            parts.add(new byte[][] {Arrays.copyOfRange(part, 0, split),
                    Arrays.copyOfRange(part, split + skip, part.length)});
            at = next;
        }
        return parts;
    }

    private static int skipLineEnd(byte[] data, int at) {
        if (at < data.length && data[at] == '\r') {
            at++;
        }
        if (at < data.length && data[at] == '\n') {
            at++;
        }
        return at;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String header(String headers, String name) {
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** A file's metadata, cut to fields (Drive's default set when null). */
    private JsonObject fileJson(String account, DriveFile f, String fields) {
        Store store = store(account);
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("mimeType", f.mimeType);
        if (f.description != null) {
            o.addProperty("description", f.description);
        }
        JsonArray parents = new JsonArray();
        f.parents.forEach(parents::add);
        o.add("parents", parents);
        JsonArray spaces = new JsonArray();
        spaces.add(spaceOf(store, f));
        o.add("spaces", spaces);
        o.addProperty("trashed", f.trashed);
        o.addProperty("createdTime", f.created.toString());
        o.addProperty("modifiedTime", f.modified.toString());
        if (!FOLDER.equals(f.mimeType)) {
            o.addProperty("size", String.valueOf(f.content.length));
            o.addProperty("md5Checksum", md5(f.content));
        }
        return select(o, parseFields(fields != null ? fields : "kind,id,name,mimeType"));
    }

    /**
     * Parses a fields selector such as "nextPageToken, files(id, name)" into a tree:
     * each name maps to its sub-selection, or to null for the whole value; "*" selects everything.
     */
    private static Map<String, Object> parseFields(String fields) {
        int[] at = {0};
        return parseFieldList(fields.replace(" ", ""), at);
    }

    private static Map<String, Object> parseFieldList(String s, int[] at) {
        Map<String, Object> tree = new LinkedHashMap<>();
        while (at[0] < s.length() && s.charAt(at[0]) != ')') {
            int start = at[0];
            while (at[0] < s.length() && ",()".indexOf(s.charAt(at[0])) < 0) {
                at[0]++;
            }
            String name = s.substring(start, at[0]);
            Map<String, Object> sub = null;
            if (at[0] < s.length() && s.charAt(at[0]) == '(') {
                at[0]++;
                sub = parseFieldList(s, at);
                at[0]++;
            }
            tree.put(name, sub);
            if (at[0] < s.length() && s.charAt(at[0]) == ',') {
                at[0]++;
            }
        }
        return tree;
    }

    @SuppressWarnings("unchecked")
    private static JsonObject select(JsonObject o, Map<String, Object> tree) {
        if (tree.containsKey("*")) {
            return o;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, Object> e : tree.entrySet()) {
            JsonElement value = o.get(e.getKey());
            if (value == null) {
                continue;
            }
            Map<String, Object> sub = (Map<String, Object>) e.getValue();
            if (sub != null && value.isJsonArray()) {
                JsonArray cut = new JsonArray();
                for (JsonElement item : value.getAsJsonArray()) {
                    cut.add(item.isJsonObject() ? select(item.getAsJsonObject(), sub) : item);
                }
                value = cut;
            } else if (sub != null && value.isJsonObject()) {
                value = select(value.getAsJsonObject(), sub);
            }
            out.add(e.getKey(), value);
        }
        return out;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, JSON, GSON.toJson(body));
    }

    private static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        StringBuilder id = new StringBuilder("1");
        for (int i = 0; i < 32; i++) {
            id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return id.toString();
    }
}
