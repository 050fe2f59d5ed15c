// Stand-in for the update-check server that app/reader/UpdateChecker downloads and UpdateInfo parses.
// From the data file stubs/http/updates.json it answers:
//   GET /update/reader_pro.xml      the update document: <package>, the latest <build> with its <apk>,
//                                   and a <changelog> of every build up to the latest
//   GET /update/apk/NAME.apk        the APK that document links (a small archive whose size and md5
//                                   are the ones the document states)
// The latest build is the newest of the file unless a test picks another with setLatest.
package stubs.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateServer extends StandInServer {
    /** The document's path under the base URL. */
    public static final String DOCUMENT_PATH = "/update/reader_pro.xml";

    private static final class Build {
        final int number;
        final String name;
        final long release;
        final String changes;

        Build(int number, String name, long release, String changes) {
            this.number = number;
            this.name = name;
            this.release = release;
            this.changes = changes;
        }
    }

    private final String packageName;
    private final String apkTarget;
    private final List<Build> builds = new ArrayList<>();
    private volatile Build latest;

    /** Serves stubs/http/updates.json, its newest build as the latest. */
    public UpdateServer() throws IOException {
        JsonObject data = resourceJson("updates.json").getAsJsonObject();
        packageName = data.get("package").getAsString();
        apkTarget = data.get("apkTarget").getAsString();
        for (JsonElement e : data.getAsJsonArray("builds")) {
            JsonObject b = e.getAsJsonObject();
            Build build = new Build(b.get("number").getAsInt(), b.get("name").getAsString(),
                    b.get("release").getAsLong(), b.get("changes").getAsString());
            builds.add(build);
            if (latest == null || build.number > latest.number) {
                latest = build;
            }
        }
    }

    /** Serves the data file's build with this version code as the latest. */
    public void setLatest(int number) {
        for (Build b : builds) {
            if (b.number == number) {
                latest = b;
                return;
            }
        }
        throw new IllegalArgumentException("no build " + number + " in updates.json");
    }

    /** Serves a build that is not in the data file as the latest (released now, no changelog text). */
    public void setLatest(int number, String name) {
        latest = new Build(number, name, System.currentTimeMillis(), null);
    }

    /** The full URL of the update document. */
    public String documentUrl() {
        return baseUrl() + DOCUMENT_PATH;
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/update/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Build build = latest;
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            send(exchange, 405, "text/plain", "Only GET is served.");
        } else if (DOCUMENT_PATH.equals(path)) {
            send(exchange, 200, "application/xml; charset=utf-8", document(build));
        } else if (path.equals(apkPath(build))) {
            send(exchange, 200, "application/vnd.android.package-archive", apk(build));
        } else {
            send(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    private static String apkPath(Build build) {
        return "/update/apk/reader_pro-" + build.name.replaceAll("[^A-Za-z0-9.]+", "_") + ".apk";
    }

    private String document(Build build) throws IOException {
        byte[] apk = apk(build);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
        xml.append("  <package>").append(html(packageName)).append("</package>\n");
        xml.append("  <versions>\n");
        xml.append("    <build number=\"").append(build.number).append("\" name=\"").append(html(build.name))
                .append("\" release=\"").append(build.release).append("\"/>\n");
        xml.append("    <apk target=\"").append(html(apkTarget)).append("\" size=\"").append(apk.length)
                .append("\" md5=\"").append(md5(apk)).append("\">").append(html(baseUrl() + apkPath(build)))
                .append("</apk>\n");
        xml.append("  </versions>\n  <changelog>\n");
        List<Build> log = new ArrayList<>();
        if (build.changes != null) {
            log.add(build);
        }
        for (Build b : builds) {
            if (b.number < build.number) {
                log.add(b);
            }
        }
        log.sort((a, b) -> Integer.compare(b.number, a.number));
        for (Build b : log) {
            xml.append("    <build number=\"").append(b.number).append("\">").append(html(b.changes))
                    .append("</build>\n");
        }
        xml.append("  </changelog>\n</update>\n");
        return xml.toString();
    }

    /** A small archive standing for the build's APK; the same build always gives the same bytes. */
    private byte[] apk(Build build) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(build.release);
            zip.putNextEntry(entry);
            zip.write((packageName + " " + build.name + " (" + build.number + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
