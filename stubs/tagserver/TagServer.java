// Stands in for the collector's tag server: a small local HTTP/1.1 server on 127.0.0.1 (a plain socket, so that it can send the Set-Cookie header name as written) that keeps sessions, events, identities, push tokens, ad spots and geofences.
package tagserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves the collector's HTTP calls from one instance that start creates once, binding the port
 * named in SASCollector.properties or, if that stays busy, a free port that it writes back to that
 * file. Each accepted connection gets its own daemon thread, and serve parses one request from it
 * and closes it. handle routes by method and path segments, and it holds the same lock as the
 * setup methods (addSpot, addGeofence, addImage, answerAll) and the readers, so tests and requests
 * never touch the maps at the same time. Events are tied to a session id that goes back in the
 * _SI_M_SID cookie and lapses after SESSION_TIMEOUT_MIN idle or SESSION_MAX_MIN total minutes. A
 * non-zero status from answerAll overrides every route.
 */
public final class TagServer {

    /** Session timeout and longest session, in minutes, as sent in the session cookie. */
    public static final int SESSION_TIMEOUT_MIN = 30, SESSION_MAX_MIN = 240;

    private static TagServer instance;

    private final Gson gson = new Gson();
    private final String baseUrl;
    private final Map<String, long[]> sessions = new HashMap<>(); // id -> {start, last}
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, JsonObject> identities = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> spots = new HashMap<>();
    private final List<double[]> geofences = new ArrayList<>(); // lat, lon, radius
    private final List<String> geofenceIds = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int forcedStatus;

    private TagServer(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Starts the server once, on the port of tag.server in the classpath's SASCollector.properties.
     * When another run on this machine holds that port, it takes a free port and writes it into the
     * build's copy of SASCollector.properties, which the collector reads when it initializes.
     */
    public static synchronized TagServer start() throws IOException {
        if (instance != null) {
            return instance;
        }
        URL resource = TagServer.class.getClassLoader().getResource("SASCollector.properties");
        Properties properties = new Properties();
        try (InputStream in = resource.openStream()) {
            properties.load(in);
        }
        ServerSocket socket = bind(URI.create(properties.getProperty("tag.server")).getPort());
        TagServer tagServer = new TagServer("http://127.0.0.1:" + socket.getLocalPort() + "/");
        if (!tagServer.baseUrl.equals(properties.getProperty("tag.server"))) {
            properties.setProperty("tag.server", tagServer.baseUrl);
            try (OutputStream out = new FileOutputStream(new File(URI.create(resource.toString())))) {
                properties.store(out, "tag.server moved to a free port by the tag server stand-in");
            }
        }
        daemon(() -> {
            while (true) {
                try {
                    Socket connection = socket.accept();
                    daemon(() -> tagServer.serve(connection));
                } catch (IOException e) {
                    return;
                }
            }
        });
        instance = tagServer;
        return instance;
    }

    /** Waits up to 3 s for the port, then takes a free one. */
    private static ServerSocket bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return new ServerSocket(attempt == 6 ? 0 : port, 50, InetAddress.getByName("127.0.0.1"));
            } catch (BindException e) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "tag-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads one HTTP/1.1 request, answers it and closes the connection. */
    private void serve(Socket connection) {
        try (Socket c = connection) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            Exchange exchange = new Exchange();
            String[] requestLine = readLine(in).split(" ");
            exchange.method = requestLine[0];
            exchange.uri = URI.create(requestLine[1]);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                exchange.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            exchange.body = in.readNBytes(Integer.parseInt(exchange.headers.getOrDefault("content-length", "0")));
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + exchange.status + " " + (exchange.status < 300 ? "OK" : "Error") + "\r\n");
            for (Map.Entry<String, String> header : exchange.responseHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            byte[] body = exchange.responseBody == null ? new byte[0] : exchange.responseBody;
            head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = c.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away; nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static final class Exchange {
        String method;
        URI uri;
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
        int status;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        byte[] responseBody;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public synchronized void addSpot(String spotId, String html) {
        spots.put(spotId, html);
    }

    public synchronized void addGeofence(String id, double latitude, double longitude, double radius) {
        geofenceIds.add(id);
        geofences.add(new double[] {latitude, longitude, radius});
    }

    /** Serves a PNG of one colour at /img/{name}.png and returns its URL. */
    public synchronized String addImage(String name, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        images.put(name, out.toByteArray());
        return baseUrl + "img/" + name + ".png";
    }

    /**
     * While not 0, every request is answered with this status: 503 for a server that is down, 422
     * for the signal that tells the collector to shut down.
     */
    public synchronized void answerAll(int status) {
        forcedStatus = status;
    }

    public synchronized List<JsonObject> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized JsonObject getIdentity(String deviceId) {
        return identities.get(deviceId);
    }

    public synchronized String getToken(String deviceId) {
        return tokens.get(deviceId);
    }

    private synchronized void handle(Exchange exchange) {
        String method = exchange.method;
        String[] path = exchange.uri.getPath().substring(1).split("/");
        Map<String, String> query = query(exchange.uri.getRawQuery());
        if (forcedStatus != 0) {
            send(exchange, forcedStatus, null, null, null);
        } else if (method.equals("POST") && path[0].equals("e") && path.length == 2) {
            postEvents(exchange);
        } else if (method.equals("PUT") && path[0].equals("tokens") && path.length == 3) {
            JsonObject body = body(exchange).getAsJsonObject();
            tokens.put(path[2], body.get("token").getAsString());
            send(exchange, 204, null, null, null);
        } else if (method.equals("POST") && path[0].equals("device") && path.length == 3) {
            JsonObject body = body(exchange).getAsJsonObject();
            boolean valid = body.has("type") && body.has("value") && !body.get("value").getAsString().trim().isEmpty();
            if (valid) identities.put(path[2], body);
            send(exchange, valid ? 204 : 400, null, null, null);
        } else if (method.equals("DELETE") && path[0].equals("device") && path.length == 3) {
            send(exchange, identities.remove(path[2]) != null ? 204 : 404, null, null, null);
        } else if (method.equals("GET") && path[0].equals("spots") && path.length == 5) {
            boolean known = spots.containsKey(path[4]) && sessionOf(exchange) != null;
            String url = baseUrl + "ad/" + path[4] + ".html";
            send(exchange, known ? 200 : 404, "application/json", known ? json("url", url) : null, null);
        } else if (method.equals("GET") && path[0].equals("ad") && path.length >= 2 && spots.containsKey(path[1].replace(".html", ""))) {
            send(exchange, 200, "text/html", spots.get(path[1].replace(".html", "")).getBytes(StandardCharsets.UTF_8), null);
        } else if (method.equals("GET") && path[0].equals("img") && path.length == 2 && images.containsKey(path[1].replace(".png", ""))) {
            send(exchange, 200, "image/png", images.get(path[1].replace(".png", "")), null);
        } else if (method.equals("GET") && path[0].equals("geofences") && path.length == 3) {
            geofences(exchange, Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")));
        } else {
            send(exchange, 404, null, null, null);
        }
    }

    /**
     * Records the events under the request's session. A missing or expired session, or an event
     * that forces one, opens a new session; events that may not open one are kept without a session.
     */
    private void postEvents(Exchange exchange) {
        JsonArray list = body(exchange).getAsJsonArray();
        String session = sessionOf(exchange);
        boolean mayOpen = false, force = false;
        for (JsonElement e : list) {
            String indicator = e.getAsJsonObject().has("sessionIndicator") ? e.getAsJsonObject().get("sessionIndicator").getAsString() : "NONE";
            force |= indicator.equals("FORCE_NEW_SESSION");
            mayOpen |= !indicator.equals("NO_NEW_SESSION");
        }
        long now = System.currentTimeMillis();
        if (force || (session == null && mayOpen)) {
            session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, new long[] {now, now});
        }
        for (JsonElement e : list) {
            JsonObject event = e.getAsJsonObject();
            event.addProperty("serverSession", session);
            events.add(event);
        }
        String cookie = null;
        if (session != null) {
            sessions.get(session)[1] = now;
            cookie = "_SI_M_SID=" + session + "." + SESSION_TIMEOUT_MIN + "." + SESSION_MAX_MIN + "; Path=/";
        }
        send(exchange, 204, null, null, cookie);
    }

    /** The live session named by the request's cookie, or null. */
    private String sessionOf(Exchange exchange) {
        String cookies = exchange.headers.get("cookie");
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("_SI_M_SID")) {
                long[] times = sessions.get(pair[1].replace("\"", "").split("\\.")[0]);
                long now = System.currentTimeMillis();
                if (times != null && now - times[1] < SESSION_TIMEOUT_MIN * 60000L && now - times[0] < SESSION_MAX_MIN * 60000L) {
                    return pair[1].replace("\"", "").split("\\.")[0];
                }
            }
        }
        return null;
    }

    /** The geofences within 50 km of the point, and a bounding region around the point that holds them. */
    private void geofences(Exchange exchange, double latitude, double longitude) {
        JsonArray regions = new JsonArray();
        double bound = 0;
        for (int i = 0; i < geofences.size(); i++) {
            double[] g = geofences.get(i);
            double distance = distance(latitude, longitude, g[0], g[1]);
            if (distance <= 50000) {
                regions.add(region(geofenceIds.get(i), g[0], g[1], g[2]));
                bound = Math.max(bound, distance + g[2]);
            }
        }
        if (regions.size() == 0) {
            send(exchange, 404, null, null, null);
            return;
        }
        JsonObject container = new JsonObject();
        container.add("regions", regions);
        container.add("boundingRegion", region("bounds", latitude, longitude, bound));
        send(exchange, 200, "application/json", container.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static JsonObject region(String id, double latitude, double longitude, double radius) {
        JsonObject region = new JsonObject();
        region.addProperty("id", id);
        region.addProperty("latitude", latitude);
        region.addProperty("longitude", longitude);
        region.addProperty("radius", radius);
        return region;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonElement body(Exchange exchange) {
        return gson.fromJson(new String(exchange.body, StandardCharsets.UTF_8), JsonElement.class);
    }

    private static byte[] json(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private void send(Exchange exchange, int status, String type, byte[] body, String cookie) {
        exchange.status = status;
        if (type != null) exchange.responseHeaders.put("Content-Type", type);
        if (cookie != null) exchange.responseHeaders.put("Set-Cookie", cookie);
        exchange.responseBody = body;
    }
}
