// Stands in for the player maker's licence server and analytics endpoint: a local HTTP server on 127.0.0.1 that refuses every licence and keeps the analytics reports it is sent.
package licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LicenseServer {
    private final HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    /** Port 0 takes a free port. */
    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/license", exchange -> {
            String license = read(exchange);
            answer(exchange, 403, license.isEmpty() ? "No license given" : "License not issued by this server");
        });
        server.createContext("/analytics", exchange -> {
            reports.add(read(exchange));
            answer(exchange, 200, "ok");
        });
        server.start();
    }

    public String licenseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/license";
    }

    public String analyticsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/analytics";
    }

    /** The bodies of the analytics reports received, oldest first. */
    public List<String> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
