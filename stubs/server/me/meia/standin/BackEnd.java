package me.meia.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import me.meia.meiaedu.utils.SecurityUtil;

/**
 * Stand-in for the main app's back end (https://api.example/, https://u.api.example/ and the
 * hosts of its images and pages), which can't be had here. Each request's "data" query is decoded
 * with the app's own SecurityUtil.deMove (HttpBuilder's POSTs send form fields instead); the reply
 * is the {code, msg, data} JSON that the app's beans read (an image as PNG, a document as text).
 * State lives in memory, seeded from
 * backend.json beside this file; every area's endpoints are registered in {@link #BackEnd()}.
 */
public class BackEnd implements HttpHandler {

    public static final String[] HOSTS = {"api.example", "u.api.example", "u.app.example",
            "u.edu-app.example", "app.example", "www.app.example", "eduapp.example"};

    /**
     * One endpoint: the request's parameters in, the reply out: serialized with Gson, or a PNG
     * (byte[]), a page (String) or a redirect (URI).
     */
    public interface Endpoint {
        Object handle(Req req);
    }

    /** A request's decoded parameters. */
    public static class Req {
        public final String host;
        public final String path;
        public final Map<String, Object> params;

        Req(String host, String path, Map<String, Object> params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }

        /** The parameter as text ("" when absent; a whole number without ".0"). */
        public String str(String key) {
            Object v = params.get(key);
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
                return String.valueOf(((Double) v).longValue());
            }
            return v == null ? "" : String.valueOf(v);
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** How the back end writes times, as the app reads them. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static BackEnd sInstance;

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    /** The whole store, seeded from backend.json; guard with synchronized (db). */
    public final JsonObject db;
    private final Map<String, Endpoint> mRoutes = new ConcurrentHashMap<>();

    public BackEnd() {
        try (Reader in = new InputStreamReader(BackEnd.class.getResourceAsStream("backend.json"),
                StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        BackEndPush.register(this);
        BackEndPoints.register(this);
        BackEndAccounts.register(this);
        BackEndGoods.register(this);
        BackEndSecurity.register(this);
        BackEndHome.register(this);
        BackEndTeams.register(this);
        BackEndCourse.register(this);
        BackEndPay.register(this);
        BackEndMy.register(this);
        BackEndEvents.register(this);
    }

    /** Starts the stand-in server with the back end (once per JVM) and returns the back end. */
    public static synchronized BackEnd start() throws Exception {
        if (sInstance == null) {
            BackEnd backEnd = new BackEnd();
            Map<String, HttpHandler> sites = new HashMap<>();
            for (String host : HOSTS) {
                sites.put(host, backEnd);
            }
            StandInServer.start(sites);
            sInstance = backEnd;
        }
        return sInstance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in back end on 127.0.0.1:443 and :80 for " + String.join(", ", HOSTS));
    }

    public void route(String path, Endpoint endpoint) {
        mRoutes.put(path, endpoint);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        Endpoint endpoint = mRoutes.get(path);
        if (endpoint == null && path.startsWith("images/")) {
            StandInServer.send(ex, 200, "image/png", placeholderPng(path));
            return;
        }
        if (endpoint == null) {
            StandInServer.send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> raw = "POST".equals(ex.getRequestMethod()) ? StandInServer.form(ex) : StandInServer.query(ex);
        Map<String, Object> params = new LinkedHashMap<>(raw);
        if (raw.containsKey("data")) {
            try {
                params = gson.fromJson(SecurityUtil.deMove(raw.get("data")),
                        new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
            } catch (RuntimeException e) {
                params = null;
            }
            if (params == null) {
                sendJson(ex, fail(-1, "请求参数错误"));
                return;
            }
        }
        Object reply;
        synchronized (db) {
            reply = endpoint.handle(new Req(host, path, params));
        }
        if (reply instanceof byte[]) {
            StandInServer.send(ex, 200, "image/png", (byte[]) reply);
        } else if (reply instanceof String) {
            StandInServer.send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
        } else if (reply instanceof URI) {
            ex.getResponseHeaders().set("Location", reply.toString());
            StandInServer.send(ex, 302, "text/plain", new byte[0]);
        } else {
            sendJson(ex, reply);
        }
    }

    /**
     * The images that the data names (https://app.example/images/...): a plain 64x64 square, its
     * colour taken from the name so that different images look different.
     */
    static byte[] placeholderPng(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, Object reply) throws IOException {
        StandInServer.send(ex, 200, "application/json; charset=utf-8",
                gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", "成功");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    public static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    /** The array db[name], made empty when absent. */
    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The first row of db[name] whose key has the value, or null. */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement e : table(name)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows of the 1-based page of the given size (none past the end). */
    static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, Math.min(rows.size(), (page - 1) * size));
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** The time now as the app reads times: "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
