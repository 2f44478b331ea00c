// Stand-in server (not the real services): the web APIs that the app names by fixed host name,
// Google Places (nearby and text search) and Static Maps, Foursquare venues, the YouTube Data API
// (most popular, search, video details), the YouKu open API and the iTunes top-songs feed and
// search, answered from the data file web.json beside this class. A device's network reaches them
// through this server's proxy port: CONNECT to one of these hosts is tunnelled to the HTTPS
// server, whose certificate names them. Thumbnails, artwork and previews are served on plain HTTP
// under /web/.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers the map, venue, video and song APIs named in HOSTS from the bundled web.json, with
 * generated pictures and sound in place of real media. serve picks one handler per service by the
 * Host header. Four of the five handlers check a key or client id only for being non-blank, then
 * filter, sort and page the loaded entries. startProxy runs a CONNECT proxy that tunnels only
 * those hosts to the HTTPS port. Answer URLs point back at this server's /web/ path, which media
 * fills.
 */
final class WebApis {

    /** The host names answered here; the HTTPS certificate lists them too. */
    static final List<String> HOSTS = List.of("maps.googleapis.com", "www.googleapis.com", "api.foursquare.com",
            "openapi.youku.com", "itunes.apple.com");

    private final StandInServer.Config config;
    private final Map<String, Object> data;
    private ServerSocket proxy;

    WebApis(StandInServer.Config config) throws IOException {
        this.config = config;
        try (InputStream in = WebApis.class.getResourceAsStream("web.json")) {
            data = Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // ---- the proxy a device's network gives ----

    int startProxy() throws IOException {
        proxy = new ServerSocket();
        proxy.bind(new InetSocketAddress(InetAddress.getByName(config.host), Math.max(config.proxyPort, 0)));
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return proxy.getLocalPort();
    }

    void stop() throws IOException {
        if (proxy != null) {
            proxy.close();
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-proxy");
        t.setDaemon(true);
        t.start();
    }

    /** CONNECT host:443 to a host named here is tunnelled to the HTTPS server; anything else is refused. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
                head.append((char) b);
            }
            String[] line = head.toString().split("\r\n", 2)[0].split(" ");
            String host = line.length > 1 ? line[1].replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT) : "";
            OutputStream out = c.getOutputStream();
            if (!"CONNECT".equals(line[0]) || !HOSTS.contains(host)) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket server = new Socket(InetAddress.getByName(config.host), config.httpsPort)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                daemon(() -> pump(server, c));
                pump(c, server);
            }
        } catch (IOException ignored) {
            // the client or the server went away
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // closed
        }
    }

    // ---- the APIs ----

    /** Answers a request to one of HOSTS (the Host header). */
    void serve(HttpExchange ex, String host) throws IOException {
        // Repeated slashes are merged, as web servers do.
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        Map<String, String> q = HttpApi.query(ex);
        switch (host) {
            case "maps.googleapis.com": places(ex, path, q); break;
            case "api.foursquare.com": venues(ex, path, q); break;
            case "www.googleapis.com": youtube(ex, path, q); break;
            case "openapi.youku.com": youku(ex, path, q); break;
            default: itunes(ex, path, q); break;
        }
    }

    private String base() {
        return "http://" + config.publicHost + ":" + config.httpPort + "/web/";
    }

    private static double[] latLng(String value) {
        try {
            String[] p = value.split(",");
            return new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double metres(double[] from, Map<String, Object> place) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(Json.num(place, "lat", 0));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Json.num(place, "lng", 0) - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6_371_000 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Whether every word of the query is in the entry's text fields (an empty query matches all). */
    private static boolean matches(Map<String, Object> entry, String query, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String f : fields) {
            text.append(' ').append(entry.get(f));
        }
        String words = text.toString().toLowerCase(Locale.ROOT);
        for (String word : String.valueOf(query == null ? "" : query).toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!words.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Places near `at` (within 50 km, nearest first) whose text matches the query. */
    private List<Map<String, Object>> placesNear(double[] at, String query) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : Json.maps(data, "places")) {
            // The radius parameter is ignored: every place within a fixed 50 km matches, and at
            // most 20 are returned with no next_page_token. The real nearby search honours radius
            // and pages further results.
            if ((at == null || metres(at, p) < 50_000) && matches(p, query, "name", "address", "types")) {
                found.add(p);
            }
        }
        if (at != null) {
            found.sort(Comparator.comparingDouble(p -> metres(at, p)));
        }
        return found.subList(0, Math.min(20, found.size()));
    }

    private void places(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        // Any non-blank key is accepted here, whereas the real Places API checks the key against
        // an account.
        if (isEmpty(q.get("key"))) {
            HttpApi.reply(ex, 200, "application/json", Json.write(Json.obj("error_message",
                    "The provided API key is invalid.", "results", List.of(), "status", "REQUEST_DENIED")));
            return;
        }
        if (path.endsWith("/staticmap")) {
            staticMap(ex, q);
            return;
        }
        boolean text = path.endsWith("/place/textsearch/json");
        double[] at = latLng(String.valueOf(q.get("location")));
        if (!text && !path.endsWith("/place/nearbysearch/json") || (text ? isEmpty(q.get("query")) : at == null)) {
            HttpApi.reply(ex, 200, "application/json", Json.write(Json.obj("results", List.of(), "status", "INVALID_REQUEST")));
            return;
        }
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> p : placesNear(at, text ? q.get("query") : null)) {
            results.add(Json.obj("place_id", p.get("id"), "name", p.get("name"),
                    text ? "formatted_address" : "vicinity", p.get("address"), "types", p.get("types"),
                    "icon", base() + "image/" + p.get("id") + "?size=71x71",
                    "geometry", Json.obj("location", Json.obj("lat", p.get("lat"), "lng", p.get("lng")))));
        }
        HttpApi.reply(ex, 200, "application/json", Json.write(Json.obj("html_attributions", List.of(),
                "results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK")));
    }

    /** A plain map picture of the asked size (at most 640 a side), coloured by map type, with the marker at the centre. */
    private void staticMap(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] size = String.valueOf(q.get("size")).split("x");
        int w;
        int h;
        try {
            w = Math.min(640, Integer.parseInt(size[0]));
            h = Math.min(640, Integer.parseInt(size[1]));
        } catch (RuntimeException e) {
            HttpApi.reply(ex, 400, "text/plain", "The size parameter must be WIDTHxHEIGHT.");
            return;
        }
        Color ground = "satellite".equals(q.get("maptype")) || "hybrid".equals(q.get("maptype"))
                ? new Color(0x3b5e2b) : "terrain".equals(q.get("maptype")) ? new Color(0xd8cfa8) : new Color(0xe8e4d8);
        BufferedImage map = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = map.createGraphics();
        g.setColor(ground);
        g.fillRect(0, 0, w, h);
        if (q.get("markers") != null) {
            g.setColor(new Color(0xd93025));
            g.fillOval(w / 2 - 8, h / 2 - 16, 16, 16);
        }
        g.dispose();
        HttpApi.reply(ex, 200, "image/png", png(map));
    }

    private void venues(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        double[] at = latLng(String.valueOf(q.get("ll")));
        String error = isEmpty(q.get("client_id")) || isEmpty(q.get("client_secret")) ? "invalid_auth"
                : !path.equals("/v2/venues/search") ? "endpoint_error" : at == null ? "param_error" : null;
        if (error != null) {
            HttpApi.reply(ex, 400, "application/json", Json.write(Json.obj("meta", Json.obj("code", 400L, "errorType", error),
                    "response", Json.obj())));
            return;
        }
        List<Object> venues = new ArrayList<>();
        for (Map<String, Object> p : placesNear(at, q.get("query"))) {
            venues.add(Json.obj("id", p.get("id"), "name", p.get("name"),
                    "location", Json.obj("address", p.get("address"), "lat", p.get("lat"), "lng", p.get("lng"),
                            "distance", Math.round(metres(at, p))),
                    "categories", List.of(Json.obj("name", Json.list(p, "types").get(0),
                            "icon", Json.obj("prefix", base() + "image/" + p.get("id") + "-", "suffix", ".png")))));
        }
        HttpApi.reply(ex, 200, "application/json", Json.write(Json.obj("meta", Json.obj("code", 200L),
                "response", Json.obj("venues", venues))));
    }

    /** A page of `all` from the page token (an offset), with the next token when more follow. */
    private static List<Object> page(List<?> all, int offset, int count, Map<String, Object> into, String tokenKey) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = Math.min(all.size(), from + Math.max(count, 0));
        if (to < all.size()) {
            into.put(tokenKey, String.valueOf(to));
        }
        return new ArrayList<>(all.subList(from, to));
    }

    private static int number(String value, int orElse) {
        try {
            return value == null ? orElse : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }

    private void youtube(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (isEmpty(q.get("key"))) {
            HttpApi.reply(ex, 400, "application/json", Json.write(Json.obj("error", Json.obj("code", 400L,
                    "message", "The request is missing a valid API key."))));
            return;
        }
        String part = String.valueOf(q.get("part"));
        List<Map<String, Object>> videos = new ArrayList<>(Json.maps(data, "youtube"));
        boolean search = path.equals("/youtube/v3/search");
        if (search) {
            videos.removeIf(v -> !matches(v, q.get("q"), "title", "description", "tags"));
        } else if (q.get("id") != null) {
            List<String> ids = List.of(q.get("id").split(","));
            videos.removeIf(v -> !ids.contains(Json.str(v, "id")));
        } else if ("mostPopular".equals(q.get("chart"))) {
            videos.sort(Comparator.comparingDouble(v -> -Json.num(v, "views", 0)));
        } else {
            HttpApi.reply(ex, 400, "application/json", Json.write(Json.obj("error", Json.obj("code", 400L,
                    "message", "No filter selected. Expected one of: chart, id"))));
            return;
        }
        Map<String, Object> answer = Json.obj("kind", search ? "youtube#searchListResponse" : "youtube#videoListResponse");
        List<Object> items = new ArrayList<>();
        // The page token here is a plain decimal offset: with maxResults 5, the first page gives
        // nextPageToken "5". Real YouTube tokens are opaque strings.
        for (Object o : page(videos, number(q.get("pageToken"), 0), number(q.get("maxResults"), 5), answer, "nextPageToken")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> v = (Map<String, Object>) o;
            String id = Json.str(v, "id");
            Map<String, Object> item = Json.obj("kind", search ? "youtube#searchResult" : "youtube#video",
                    "id", search ? Json.obj("kind", "youtube#video", "videoId", id) : id);
            if (part.contains("snippet")) {
                item.put("snippet", Json.obj("title", v.get("title"), "description", v.get("description"),
                        "thumbnails", Json.obj("default", thumbnail(id, 120, 90), "medium", thumbnail(id, 320, 180),
                                "high", thumbnail(id, 480, 360))));
            }
            if (!search && part.contains("contentDetails")) {
                item.put("contentDetails", Json.obj("duration", v.get("duration")));
            }
            if (!search && part.contains("statistics")) {
                item.put("statistics", Json.obj("viewCount", String.valueOf(Math.round(Json.num(v, "views", 0)))));
            }
            items.add(item);
        }
        answer.put("items", items);
        HttpApi.reply(ex, 200, "application/json", Json.write(answer));
    }

    private Map<String, Object> thumbnail(String id, int w, int h) {
        return Json.obj("url", base() + "image/" + id + "?size=" + w + "x" + h, "width", (long) w, "height", (long) h);
    }

    private void youku(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        List<Map<String, Object>> videos = new ArrayList<>(Json.maps(data, "youku"));
        String error = isEmpty(q.get("client_id")) ? "client_id is required" : null;
        if (error == null && path.equals("/v2/searches/video/by_keyword.json")) {
            error = isEmpty(q.get("keyword")) ? "keyword is required" : null;
            videos.removeIf(v -> !matches(v, q.get("keyword"), "title", "tags"));
        } else if (error == null && path.equals("/v2/videos/by_category.json")) {
            videos.sort(Comparator.comparingDouble(v -> -Json.num(v, "views", 0)));
        } else if (error == null) {
            error = "no such api";
        }
        if (error != null) {
            HttpApi.reply(ex, 400, "application/json", Json.write(Json.obj("error", Json.obj("code", 1002L,
                    "type", "SystemException", "description", error))));
            return;
        }
        int count = number(q.get("count"), 20);
        int page = Math.max(number(q.get("page"), 1), 1);
        List<Object> out = new ArrayList<>();
        // The next-page value goes into a throwaway object, so the YouKu answer carries only
        // total, page and count. Page 2 with count 20 starts at offset 20.
        for (Object o : page(videos, (page - 1) * count, count, Json.obj(), "next")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> v = (Map<String, Object>) o;
            out.add(Json.obj("id", v.get("id"), "title", v.get("title"), "duration", v.get("duration"),
                    "view_count", Math.round(Json.num(v, "views", 0)),
                    "thumbnail", base() + "image/" + v.get("id") + "?size=200x112"));
        }
        HttpApi.reply(ex, 200, "application/json", Json.write(Json.obj("total", (long) videos.size(),
                "page", (long) page, "count", (long) out.size(), "videos", out)));
    }

    private void itunes(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String[] parts = path.replaceAll("^/+", "").split("/");
        String country = parts[0].toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        if (parts.length == 5 && "rss".equals(parts[1]) && "topsongs".equals(parts[2]) && parts[3].startsWith("limit=")) {
            int limit = number(parts[3].substring(6), 10);
            for (Map<String, Object> s : Json.maps(data, "itunes")) {
                if (out.size() < limit && Json.list(s, "countries").contains(country)) {
                    out.add(Json.obj("im:name", Json.obj("label", s.get("trackName")),
                            "im:artist", Json.obj("label", s.get("artistName")),
                            "im:image", List.of(Json.obj("label", artwork(s, 55), "attributes", Json.obj("height", "55")),
                                    Json.obj("label", artwork(s, 170), "attributes", Json.obj("height", "170"))),
                            "link", List.of(Json.obj("attributes", Json.obj("rel", "alternate", "type", "text/html",
                                            "href", shop(country, s))),
                                    Json.obj("im:duration", Json.obj("label", "1000"), "attributes", Json.obj("title", "Preview",
                                            "rel", "enclosure", "type", "audio/x-wav", "href", preview(s))))));
                }
            }
            HttpApi.reply(ex, 200, "application/json", Json.write(Json.obj("feed", Json.obj("entry", out))));
        } else if (parts.length == 2 && "search".equals(parts[1])) {
            String term = q.get("term");
            List<Map<String, Object>> songs = new ArrayList<>(Json.maps(data, "itunes"));
            songs.removeIf(s -> isEmpty(term) || !matches(s, term, "trackName", "artistName"));
            for (Object o : page(songs, number(q.get("offset"), 0), number(q.get("limit"), 50), Json.obj(), "next")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> s = (Map<String, Object>) o;
                out.add(Json.obj("kind", "song", "trackId", Long.parseLong(Json.str(s, "id")), "trackName", s.get("trackName"),
                        "artistName", s.get("artistName"), "artworkUrl60", artwork(s, 60), "artworkUrl100", artwork(s, 100),
                        "previewUrl", preview(s), "trackViewUrl", shop(country, s)));
            }
            HttpApi.reply(ex, 200, "application/json", Json.write(Json.obj("resultCount", (long) out.size(), "results", out)));
        } else {
            HttpApi.reply(ex, 404, "application/json", Json.write(Json.obj("errorMessage", "Invalid request")));
        }
    }

    private String artwork(Map<String, Object> song, int size) {
        return base() + "image/track-" + song.get("id") + "?size=" + size + "x" + size;
    }

    private String preview(Map<String, Object> song) {
        return base() + "audio/track-" + song.get("id") + ".wav";
    }

    private static String shop(String country, Map<String, Object> song) {
        return "https://itunes.apple.com/" + country + "/album/" + song.get("id");
    }

    // ---- pictures and previews on plain HTTP (/web/image/NAME?size=WxH, /web/audio/NAME) ----

    void media(HttpExchange ex, String[] parts) throws IOException {
        if (parts.length == 3 && "image".equals(parts[1])) {
            String[] size = String.valueOf(HttpApi.query(ex).get("size")).split("x");
            int w = Math.min(640, Math.max(1, number(size[0], 64)));
            int h = Math.min(640, Math.max(1, size.length > 1 ? number(size[1], w) : w));
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((parts[2].hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
            g.fillRect(0, 0, w, h);
            g.dispose();
            HttpApi.reply(ex, 200, "image/png", png(image));
        } else if (parts.length == 3 && "audio".equals(parts[1])) {
            HttpApi.reply(ex, 200, "audio/x-wav", silence());
        } else {
            HttpApi.reply(ex, 404, "text/plain", "not found");
        }
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of silence as an 8 kHz 8-bit mono WAV file. */
    private static byte[] silence() {
        int samples = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
