/*
 * Stand-in for the outside services the app talks to, which can't be had here: its REST API
 * (restClient.ApiService), the smart-URL service (SmartUrlFetcher), the Twitter and Facebook feed
 * pages, and the host of its media and thumbnails. It is a small local HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) on 127.0.0.1:18089, the address of the app's api_base_url
 * setting. Every answer is computed from the data file stubs/server/data.json; files are served
 * from stubs/server/media. Both are found under the working directory (the project directory).
 *
 * GET endpoints (JSON answers are {"data": {...}}; pages hold "pageSize" (20) entries, page is 0-based):
 *   /menu                                      drawer entries: data.catalogListItems, one per catalog, each with a homeLink
 *   /home                                      home rows: data.catalogListItems, each row with layoutType and its cards in catalogListItems
 *   /catalogs/{catalogId}/items?page=N         a catalog's cards (the homeLink): data.catalogListItems
 *   /catalogs/{catalogId}/items/{contentId}    details of one item: data.{title, displayTitle, description, ...}
 *   /catalogs/{catalogId}/related?genre=G&page=N   the catalog's items of genre G: data.items
 *   /search?q=Q                                items of every catalog whose title contains Q, ignoring case: data.items
 *   /channels/{channelId or any}/programs      a live channel's programmes, times relative to now: data.items
 *   /smarturl/{contentId}?service_id=1&protocol=hls&play_url=yes&us=<md5 hex>
 *                                              {"adaptive_urls":[{"playback_url":"http://<host>/media/hls/master.m3u8"}]};
 *                                              a missing or ill-formed us gives 403
 *   /feeds/twitter, /feeds/facebook            small HTML pages
 *   /media/...                                 files, with byte ranges (Range: bytes=a-b)
 * Addresses inside answers are built from the request's Host header.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int PORT = 18089;

    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final File mediaDir;
    private final DataFile data;
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ExecutorService executor;

    /** Starts the server on port 18089. */
    public static StubServer start() {
        return start(PORT);
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stub server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    private StubServer(int port) throws IOException {
        File dir = new File(System.getProperty("user.dir"), "stubs/server");
        mediaDir = new File(dir, "media").getCanonicalFile();
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, DataFile.class);
        }
        expandSeries();
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- the data file ----

    static class DataFile {
        int pageSize;
        String shareUrlBase;
        Map<String, String> streams;
        String thumbnail;
        List<Catalog> catalogs;
        List<Row> home;
        Map<String, Feed> feeds;
    }

    static class Catalog {
        String id, displayTitle, theme, layoutScheme, planCategoryType;
        List<Entry> items;
        Series series;
    }

    static class Entry {
        String id, title, description, youtubeID;
        List<String> genres;
        boolean premium;
        Schedule schedule;
        transient Catalog catalog;
    }

    /** count generated entries; id, title and description are formats taking the number 1..count */
    static class Series {
        int count;
        String id, title, description;
        List<String> genres;
    }

    /** programmes of slotMinutes each; the first "elapsed" have ended, the next one started 30 s ago */
    static class Schedule {
        int slotMinutes, elapsed;
        List<String> titles;
    }

    static class Row {
        String layoutType, displayTitle, catalog;
        int take;
    }

    static class Feed {
        String title;
        List<String> posts;
    }

    private void expandSeries() {
        for (Catalog c : data.catalogs) {
            if (c.items == null) {
                c.items = new ArrayList<>();
            }
            if (c.series != null) {
                for (int n = 1; n <= c.series.count; n++) {
                    Entry e = new Entry();
                    e.id = String.format(c.series.id, n);
                    e.title = String.format(c.series.title, n);
                    e.description = String.format(c.series.description, n);
                    e.genres = c.series.genres;
                    c.items.add(e);
                }
            }
            for (Entry e : c.items) {
                e.catalog = c;
            }
        }
    }

    private Catalog catalog(String id) {
        for (Catalog c : data.catalogs) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new HttpError(404, "no catalog " + id);
    }

    private Entry entry(Catalog c, String id) {
        for (Entry e : c.items) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        throw new HttpError(404, "no item " + id + " in " + c.id);
    }

    // ---- requests ----

    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                throw new HttpError(405, "method not allowed");
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String[] p = ex.getRequestURI().getPath().substring(1).split("/", -1);

            if (p.length == 1 && p[0].equals("menu")) {
                json(ex, menu(base));
            } else if (p.length == 1 && p[0].equals("home")) {
                json(ex, home(base));
            } else if (p.length == 3 && p[0].equals("catalogs") && p[2].equals("items")) {
                json(ex, listing(base, catalog(p[1]), page(query)));
            } else if (p.length == 4 && p[0].equals("catalogs") && p[2].equals("items")) {
                Catalog c = catalog(p[1]);
                json(ex, details(base, entry(c, p[3])));
            } else if (p.length == 3 && p[0].equals("catalogs") && p[2].equals("related")) {
                json(ex, related(base, catalog(p[1]), query.get("genre"), page(query)));
            } else if (p.length == 1 && p[0].equals("search")) {
                json(ex, search(base, query.get("q")));
            } else if (p.length == 3 && p[0].equals("channels") && p[2].equals("programs")) {
                json(ex, programs(p[1]));
            } else if (p.length == 2 && p[0].equals("smarturl")) {
                send(ex, 200, "application/json; charset=utf-8", smartUrl(base, p[1], query));
            } else if (p.length == 2 && p[0].equals("feeds") && data.feeds.containsKey(p[1])) {
                send(ex, 200, "text/html; charset=utf-8", feed(data.feeds.get(p[1])).getBytes(StandardCharsets.UTF_8));
            } else if (p.length >= 2 && p[0].equals("media")) {
                media(ex, String.join("/", Arrays.copyOfRange(p, 1, p.length)));
            } else {
                throw new HttpError(404, "not found");
            }
        } catch (HttpError e) {
            send(ex, e.code, "text/plain; charset=utf-8", (e.code + " " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("500 " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    private static int page(Map<String, String> query) {
        String page = query.get("page");
        if (page == null) {
            return 0;
        }
        try {
            int index = Integer.parseInt(page);
            if (index >= 0) {
                return index;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new HttpError(400, "bad page " + page);
    }

    private <T> List<T> page(List<T> all, int index) {
        int from = Math.min(all.size(), index * data.pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + data.pageSize)));
    }

    // ---- answers ----

    private Object menu(String base) {
        List<Object> entries = new ArrayList<>();
        for (Catalog c : data.catalogs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("catalogID", c.id);
            m.put("title", c.displayTitle);
            m.put("displayTitle", c.displayTitle);
            m.put("theme", c.theme);
            m.put("layoutScheme", c.layoutScheme);
            m.put("homeLink", homeLink(base, c));
            entries.add(m);
        }
        return Collections.singletonMap("catalogListItems", entries);
    }

    private Object home(String base) {
        List<Object> rows = new ArrayList<>();
        for (Row r : data.home) {
            Catalog c = catalog(r.catalog);
            List<Object> cards = new ArrayList<>();
            for (Entry e : c.items.subList(0, Math.min(r.take, c.items.size()))) {
                cards.add(card(base, e));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("layoutType", r.layoutType);
            m.put("catalogID", c.id);
            m.put("title", r.displayTitle != null ? r.displayTitle : c.displayTitle);
            m.put("displayTitle", r.displayTitle != null ? r.displayTitle : c.displayTitle);
            m.put("theme", c.theme);
            m.put("layoutScheme", c.layoutScheme);
            m.put("homeLink", homeLink(base, c));
            m.put("catalogListItems", cards);
            rows.add(m);
        }
        return Collections.singletonMap("catalogListItems", rows);
    }

    private Object listing(String base, Catalog c, int index) {
        List<Object> cards = new ArrayList<>();
        for (Entry e : page(c.items, index)) {
            cards.add(card(base, e));
        }
        return Collections.singletonMap("catalogListItems", cards);
    }

    private Object details(String base, Entry e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("contentId", e.id);
        m.put("catalogId", e.catalog.id);
        common(m, base, e);
        m.put("description", e.description);
        int dot = e.description.indexOf(". ");
        m.put("shortDescription", dot < 0 ? e.description : e.description.substring(0, dot + 1));
        m.put("genres", e.genres);
        m.put("shareUrl", data.shareUrlBase + e.catalog.id + "/" + e.id);
        Map<String, Object> playUrl = new LinkedHashMap<>();
        if (isEmpty(e.youtubeID)) {
            String smartUrl = smartUrl(base, e);
            m.put("smartUrl", smartUrl);
            playUrl.put("url", smartUrl);
            playUrl.put("lansarex", Collections.singletonMap("url", smartUrl));
        }
        m.put("playUrl", playUrl);
        return m;
    }

    private Object related(String base, Catalog c, String genre, int index) {
        if (isEmpty(genre)) {
            throw new HttpError(400, "genre missing");
        }
        List<Entry> matches = new ArrayList<>();
        for (Entry e : c.items) {
            for (String g : e.genres) {
                if (g.equalsIgnoreCase(genre)) {
                    matches.add(e);
                    break;
                }
            }
        }
        return items(base, page(matches, index));
    }

    private Object search(String base, String q) {
        List<Entry> matches = new ArrayList<>();
        if (q != null && !q.trim().isEmpty()) {
            String needle = q.trim().toLowerCase(Locale.ROOT);
            for (Catalog c : data.catalogs) {
                for (Entry e : c.items) {
                    if (e.title.toLowerCase(Locale.ROOT).contains(needle)) {
                        matches.add(e);
                    }
                }
            }
        }
        return items(base, matches);
    }

    private Object items(String base, List<Entry> entries) {
        List<Object> items = new ArrayList<>();
        for (Entry e : entries) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("contentId", e.id);
            m.put("catalogId", e.catalog.id);
            common(m, base, e);
            items.add(m);
        }
        return Collections.singletonMap("items", items);
    }

    private Object programs(String channel) {
        for (Catalog c : data.catalogs) {
            for (Entry e : c.items) {
                if (e.schedule != null && (channel.equals("any") || channel.equals(e.id))) {
                    List<Object> items = new ArrayList<>();
                    for (Map<String, Object> programme : schedule(e)) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("contentId", programme.get("id"));
                        m.put("catalogId", c.id);
                        m.put("title", programme.get("title"));
                        m.put("displayTitle", programme.get("title"));
                        m.put("theme", c.theme);
                        m.put("startTime", programme.get("startTime"));
                        m.put("stopTime", programme.get("stopTime"));
                        items.add(m);
                    }
                    return Collections.singletonMap("items", items);
                }
            }
        }
        throw new HttpError(404, "no channel " + channel);
    }

    /** The entry's programmes: id, title, startTime, stopTime. */
    private List<Map<String, Object>> schedule(Entry e) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long slot = e.schedule.slotMinutes * 60_000L;
        long currentStart = System.currentTimeMillis() - 30_000L;
        List<Map<String, Object>> programmes = new ArrayList<>();
        for (int k = 0; k < e.schedule.titles.size(); k++) {
            long start = currentStart + (k - e.schedule.elapsed) * slot;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.id + "-" + (k + 1));
            m.put("title", e.schedule.titles.get(k));
            m.put("startTime", format.format(new Date(start)));
            m.put("stopTime", format.format(new Date(start + slot)));
            programmes.add(m);
        }
        return programmes;
    }

    private byte[] smartUrl(String base, String id, Map<String, String> query) {
        String us = query.get("us");
        if (us == null || !us.matches("[0-9a-fA-F]{32}")) {
            throw new HttpError(403, "bad signature");
        }
        Entry found = null;
        for (Catalog c : data.catalogs) {
            for (Entry e : c.items) {
                if (e.id.equals(id) && isEmpty(e.youtubeID)) {
                    found = e;
                }
            }
        }
        String stream = data.streams.get(query.get("protocol"));
        if (found == null || stream == null) {
            throw new HttpError(404, "no stream for " + id);
        }
        Map<String, Object> url = Collections.singletonMap("playback_url", base + "/" + stream);
        return gson.toJson(Collections.singletonMap("adaptive_urls", Collections.singletonList(url))).getBytes(StandardCharsets.UTF_8);
    }

    private static String feed(Feed feed) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(feed.title)).append("</title></head>\n<body><h1>").append(escape(feed.title)).append("</h1>\n<ul>\n");
        for (String post : feed.posts) {
            html.append("<li>").append(escape(post)).append("</li>\n");
        }
        return html.append("</ul></body></html>\n").toString();
    }

    /** A card of a row or listing (CatalogListItem). */
    private Map<String, Object> card(String base, Entry e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("contentID", e.id);
        m.put("catalogID", e.catalog.id);
        common(m, base, e);
        m.put("layoutScheme", e.catalog.layoutScheme);
        if (isEmpty(e.youtubeID)) {
            m.put("youtubeID", "");
            m.put("smartUrl", smartUrl(base, e));
        } else {
            m.put("youtubeID", e.youtubeID);
        }
        if (e.schedule != null) {
            List<Object> programs = new ArrayList<>();
            for (Map<String, Object> programme : schedule(e)) {
                programme.remove("id");
                programs.add(programme);
            }
            m.put("programs", programs);
        }
        return m;
    }

    private void common(Map<String, Object> m, String base, Entry e) {
        m.put("title", e.title);
        m.put("displayTitle", e.title);
        m.put("theme", e.catalog.theme);
        Map<String, Object> image = Collections.singletonMap("url", base + "/" + data.thumbnail);
        Map<String, Object> thumbnails = new LinkedHashMap<>();
        for (String kind : new String[]{"banner_image", "large169", "medium169", "pSmall", "lMedium", "lLarge"}) {
            thumbnails.put(kind, image);
        }
        m.put("thumbnails", thumbnails);
        Map<String, Object> access = new LinkedHashMap<>();
        access.put("isFree", !e.premium);
        access.put("premiumTag", e.premium);
        m.put("accessControl", access);
        Map<String, Object> catalogObject = new LinkedHashMap<>();
        catalogObject.put("planCategoryType", e.catalog.planCategoryType);
        catalogObject.put("layoutScheme", e.catalog.layoutScheme);
        m.put("catalogObject", catalogObject);
    }

    private static String homeLink(String base, Catalog c) {
        return base + "/catalogs/" + c.id + "/items";
    }

    private static String smartUrl(String base, Entry e) {
        return base + "/smarturl/" + e.id;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- media files, with byte ranges ----

    private void media(HttpExchange ex, String path) throws IOException {
        File file = new File(mediaDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(mediaDir.getPath() + File.separator) || !file.isFile()) {
            throw new HttpError(404, "no file " + path);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String name = file.getName();
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".ts") ? "video/mp2t"
                : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".png") ? "image/png"
                : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, type, bytes);
            return;
        }
        Matcher m = RANGE.matcher(range.trim());
        // A list of ranges such as bytes=0-1,5-6 does not match RANGE, so it gets 400 here,
        // whereas HTTP lets a server either ignore a Range header or answer several ranges.
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            throw new HttpError(400, "bad range " + range);
        }
        long length = bytes.length;
        long first, last;
        if (m.group(1).isEmpty()) {
            // suffix range: the last n bytes
            first = Math.max(0, length - Long.parseLong(m.group(2)));
            last = length - 1;
        } else {
            first = Long.parseLong(m.group(1));
            last = m.group(2).isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(m.group(2)));
        }
        if (first >= length || first > last) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(ex, 416, "text/plain; charset=utf-8", "416 range not satisfiable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
        send(ex, 206, type, Arrays.copyOfRange(bytes, (int) first, (int) last + 1));
    }

    // ---- sending ----

    private void json(HttpExchange ex, Object data) throws IOException {
        send(ex, 200, "application/json; charset=utf-8",
                gson.toJson(Collections.singletonMap("data", data)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
