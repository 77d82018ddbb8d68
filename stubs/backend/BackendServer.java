package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's backend: a small HTTP server on this machine. Under /prod/ and /dev/ it
 * serves the station master data from stubs/backend/stationmaster.json and keeps the favourite
 * routes (GET, POST {"key": ...}, DELETE favourites/key) in memory.
 * Run: java backend.BackendServer [port], 8089 by default, as the app's settings expect.
 */
public class BackendServer {
    public static final Path DATA = Paths.get("stubs/backend/stationmaster.json");
    final HttpServer server;
    public final Set<String> favourites = Collections.synchronizedSet(new LinkedHashSet<>());
    /** Every request, as "METHOD /path". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        requests.add(ex.getRequestMethod() + " " + path);
        Matcher m = Pattern.compile("/(prod|dev)/([^/]+)(?:/(.+))?").matcher(path);
        if (!m.matches()) {
            reply(ex, 404, "{}");
        } else if (m.group(2).equals("stationmaster") && ex.getRequestMethod().equals("GET")) {
            reply(ex, 200, Files.readString(DATA));
        } else if (m.group(2).equals("favourites")) {
            favourites(ex, m.group(3));
        } else {
            reply(ex, 404, "{}");
        }
    }

    void favourites(HttpExchange ex, String key) throws IOException {
        switch (ex.getRequestMethod()) {
            case "GET":
                StringBuilder b = new StringBuilder("[");
                synchronized (favourites) {
                    for (String f : favourites) {
                        b.append(b.length() > 1 ? "," : "").append('"').append(f).append('"');
                    }
                }
                reply(ex, 200, b.append(']').toString());
                break;
            case "POST":
                Matcher m = Pattern.compile("\"key\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (m.find()) {
                    favourites.add(m.group(1));
                    reply(ex, 200, "{}");
                } else {
                    reply(ex, 400, "{}");
                }
                break;
            case "DELETE":
                boolean removed = key != null && favourites.remove(URLDecoder.decode(key, StandardCharsets.UTF_8));
                reply(ex, removed ? 200 : 404, "{}");
                break;
            default:
                reply(ex, 405, "{}");
        }
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
    }
}
