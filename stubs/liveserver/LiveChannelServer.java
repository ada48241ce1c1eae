// Stands in for the live channels' services: the publication discovery service, the analytics endpoint and the channels' stream servers, as a local HTTP server on 127.0.0.1 that holds the publications it is given, answers for the streams it is told are live and keeps the requests it sees.
package liveserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LiveChannelServer {
    /** A request the server saw: method, path and headers (names in lower case). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new ConcurrentHashMap<>();

        Request(HttpExchange exchange) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), String.join(",", values)));
        }
    }

    private final HttpServer server;
    private final Map<String, String> publications = new ConcurrentHashMap<>();
    private final Set<String> liveStreams = ConcurrentHashMap.newKeySet();
    private final List<String> analytics = new CopyOnWriteArrayList<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    public LiveChannelServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Discovery: GET /v2/publications/<id> answers the publication held under that id.
        server.createContext("/v2/publications/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/v2/publications/".length());
            String publication = publications.get(id);
            answer(exchange, publication == null ? 404 : 200, publication == null ? "Not found" : publication);
        });
        server.createContext("/analytics", exchange -> {
            analytics.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, 200, "ok");
        });
        // Streams: a path under a live stream's path is served; a channel's "bye" is always taken.
        server.createContext("/", exchange -> {
            Request request = new Request(exchange);
            requests.add(request);
            boolean live = request.path.endsWith("/bye")
                    || liveStreams.stream().anyMatch(stream -> request.path.startsWith(stream));
            answer(exchange, live ? 200 : 404, live ? "{}" : "Offline");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Holds the publication (discovery JSON) under the id, replacing any earlier one. */
    public void publish(String id, String json) {
        publications.put(id, json);
    }

    /** Serves, or stops serving, the stream under the path. */
    public void setLive(String streamPath, boolean live) {
        if (live) liveStreams.add(streamPath); else liveStreams.remove(streamPath);
    }

    /** The analytics bodies posted, oldest first. */
    public List<String> analytics() {
        return analytics;
    }

    /** The stream and bye requests seen, oldest first. */
    public List<Request> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
