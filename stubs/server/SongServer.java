/*
 * Stand-in for the app's server (AppConfig.baseUrl names a fixed address that is not reachable here).
 * It runs on this machine's loopback and serves data.json beside it: songs paged by "limit", searched,
 * sorted and filtered by category, singer or album; the grids' items; the open advert with its view and
 * click counts; stored suggestions; and the cover images of images/. Every answer carries status "1".
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * start() makes the one instance on its first call: it reads data.json once and binds a free
 * loopback port, served on daemon threads so they never keep the process alive. api parses the raw
 * query and answers by the path after "/api/"; any JSONException, such as a value that find cannot
 * match, becomes code 500 with status "0", and an unknown path gets 404. Views, clicks and
 * suggestions are kept only in memory. Song pages count from 1, so page 2 with limit 10 gives the
 * 11th to 20th match.
 */
public class SongServer {
    private static final File DIR = new File("stubs/server");
    private static SongServer running;

    public final Map<String, Integer> views = new ConcurrentHashMap<>();
    public final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    public final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<>();
    public final String baseUrl;
    private final String root;
    private final JSONObject data;

    private SongServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        baseUrl = root + "api";
        server.createContext("/api/", this::api);
        server.createContext("/images/", this::image);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "song-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts the server once; the app is pointed at its baseUrl. */
    public static synchronized SongServer start() {
        if (running == null) {
            try {
                running = new SongServer();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JSONObject answer = new JSONObject();
        int code = 200;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            answer.put("status", "1");
            switch (path) {
                case "songs":
                    answer.put("songs", songs(query));
                    break;
                case "categories":
                case "artists":
                case "albums":
                case "productions":
                    answer.put("items", items(path, null));
                    break;
                case "production_albums":
                    answer.put("items", items("albums", query.get("id")));
                    break;
                case "advert":
                    answer.put("advert", advert(query.get("placement")));
                    break;
                case "advert/view":
                    answer.put("count", views.merge(query.get("id"), 1, Integer::sum));
                    break;
                case "advert/click":
                    answer.put("count", clicks.merge(query.get("id"), 1, Integer::sum));
                    break;
                case "suggestion":
                    if (query.getOrDefault("title", "").isEmpty() || query.getOrDefault("description", "").isEmpty()) {
                        answer.put("status", "0");
                    } else {
                        suggestions.add(query);
                    }
                    break;
                default:
                    code = 404;
                    answer.put("status", "0");
            }
        } catch (JSONException e) {
            code = 500;
            answer = new JSONObject(Map.of("status", "0"));
        }
        send(exchange, code, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private JSONArray songs(Map<String, String> query) throws JSONException {
        String type = query.getOrDefault("type", "SORT");
        String id = query.getOrDefault("id", "");
        String keyword = query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.getJSONArray("songs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject song = all.getJSONObject(i);
            boolean match;
            switch (type) {
                case "SEARCH_MUSIC":
                    match = song.getString("title").toLowerCase(Locale.ROOT).contains(keyword)
                            || song.getString("artist").toLowerCase(Locale.ROOT).contains(keyword);
                    break;
                case "CATEGORY":
                    match = song.getString("category").equals(id);
                    break;
                case "SINGER":
                    match = song.getString("artist").equals(id);
                    break;
                case "ALBUM":
                    match = song.getString("album").equals(id);
                    break;
                default:
                    match = true;
            }
            if (match) {
                found.add(song);
            }
        }
        if (type.equals("SORT") && keyword.equals("new")) {
            found.sort(Comparator.comparing((JSONObject s) -> s.optString("date")).reversed());
        } else if (type.equals("SORT") && keyword.equals("downloads")) {
            found.sort(Comparator.comparingLong((JSONObject s) -> s.optLong("downloads")).reversed());
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * limit;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + limit, found.size()); i++) {
            page.put(withLinks(found.get(i)));
        }
        return page;
    }

    /** A song as the app reads it: its category, album and artist images joined in, links made absolute. */
    private JSONObject withLinks(JSONObject stored) throws JSONException {
        JSONObject song = new JSONObject(stored.toString());
        JSONObject album = find("albums", "id", stored.getString("album"));
        JSONObject artist = find("artists", "name", stored.getString("artist"));
        song.put("category", find("categories", "id", stored.getString("category")).getString("name"));
        song.put("album_id", album.getString("id"));
        song.put("album", album.getString("name"));
        song.put("album_image", root + album.getString("image"));
        song.put("artist_image", root + artist.getString("image"));
        song.put("url", root + stored.getString("url"));
        return song;
    }

    /** The items of a grid with their song counts; albums may be limited to one production. */
    private JSONArray items(String kind, String production) throws JSONException {
        String songKey = kind.equals("categories") ? "category" : kind.equals("artists") ? "artist" : "album";
        JSONArray list = data.getJSONArray(kind);
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (production != null && !production.equals(item.optString("production"))) {
                continue;
            }
            String id = item.has("id") ? item.getString("id") : item.getString("name");
            int count = 0;
            JSONArray songs = data.getJSONArray("songs");
            for (int s = 0; s < songs.length(); s++) {
                if (kind.equals("productions")
                        ? find("albums", "id", songs.getJSONObject(s).getString("album")).getString("production").equals(id)
                        : songs.getJSONObject(s).getString(songKey).equals(id)) {
                    count++;
                }
            }
            result.put(new JSONObject().put("id", id).put("name", item.getString("name"))
                    .put("image", root + item.getString("image")).put("songs", String.valueOf(count)));
        }
        return result;
    }

    private JSONObject advert(String placement) throws JSONException {
        JSONObject advert = new JSONObject(find("adverts", "placement", placement).toString());
        if (advert.has("video_url")) {
            advert.put("video_url", root + advert.getString("video_url"));
        }
        return advert;
    }

    private JSONObject find(String kind, String key, String value) throws JSONException {
        JSONArray list = data.getJSONArray(kind);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        throw new JSONException("no " + kind + " with " + key + " " + value);
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(DIR, exchange.getRequestURI().getPath().substring(1));
        if (file.isFile() && file.getParentFile().getName().equals("images")) {
            send(exchange, 200, Files.readAllBytes(file.toPath()), "image/png");
        } else {
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
