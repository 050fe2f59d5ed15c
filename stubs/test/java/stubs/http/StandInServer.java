// Base of the local HTTP stand-ins in this folder (the web servers the app reads can't be reached
// from here): binds 127.0.0.1 on a free port, serves the handlers a subclass registers, and has the
// small helpers they share (query parsing, answering, reading the data files).
package stubs.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public abstract class StandInServer implements AutoCloseable {
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    /** Registers the handlers on a server that is bound but not started yet. */
    protected abstract void register(HttpServer server);

    /** The path the base URL ends with, e.g. "/api"; "" for the host root. */
    protected String basePath() {
        return "";
    }

    /** Starts serving on 127.0.0.1 on a free port and returns the base URL (no trailing slash). */
    public final synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + basePath();
        register(server);
        server.start();
        return baseUrl;
    }

    /** The base URL that start() returned; null before it. */
    public final synchronized String baseUrl() {
        return baseUrl;
    }

    @Override
    public final synchronized void close() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Decodes a query string ('+' is a space); empty pieces such as in "a=1&&b=2" are skipped. */
    static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String piece : rawQuery.split("&")) {
            if (piece.isEmpty()) {
                continue;
            }
            int eq = piece.indexOf('=');
            String key = decode(eq < 0 ? piece : piece.substring(0, eq));
            String value = eq < 0 ? "" : decode(piece.substring(eq + 1));
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The request body, unzipped when it is sent gzip-encoded (as the Google API client does). */
    static byte[] readBody(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.trim().equalsIgnoreCase("gzip")) {
            return readAll(new GZIPInputStream(exchange.getRequestBody()));
        }
        return readAll(exchange.getRequestBody());
    }

    /** Sends a whole answer; a null body sends none (HEAD, 204, 308). */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean noBody = body == null || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads a data file of this folder (stubs/http/NAME on the class path). */
    static String resourceText(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/stubs/http/" + name)) {
            if (in == null) {
                throw new IOException("data file not on the class path: stubs/http/" + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    static JsonElement resourceJson(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/stubs/http/" + name)) {
            if (in == null) {
                throw new IOException("data file not on the class path: stubs/http/" + name);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Escapes text for HTML element content and double-quoted attributes. */
    static String html(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
