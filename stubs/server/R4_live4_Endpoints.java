// Part of the stand-in for the app's backend server, which cannot be had here (part r4 live4): a finished
// live's playback, over the rooms LiveEndpoints keeps and what their chat rooms kept (ImEndpoints).
// - GET /v1/live/playback/{room}: the ended live as its playback page reads it: room_id, name (title),
//   logo_path (cover), user_icon (the host's), member_count (how many entered: the enter notices, 10001, its chat
//   room heard), start_at (seconds: when the live started, the clock of the barrages), json_barrage_url (the
//   barrage file below) and playback_url (the recording: the engine stand-in records no video, so the file it
//   names is none the stand-in has). 404 for no such room, 10011 while the room is still live.
// - GET /files/live_barrage/{room}.json.gz: the room's chat as the IM service keeps it, gzipped: a JSON array,
//   oldest first, of {MsgTime (seconds), From_Account {id, name}, MsgBody [{MsgType, MsgContent}]}: a text body
//   as TIMTextElem {Text}, the server's custom message ({userAction, actionParam}: chat, gifts, enter notices) as
//   TIMCustomElem {Data}. 404 for no such room.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class R4_live4_Endpoints {
    private static final Pattern PLAYBACK = Pattern.compile("/v1/live/playback/(\\d+)");
    private static final Pattern BARRAGE = Pattern.compile("/files/live_barrage/(\\d+)\\.json\\.gz");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final LiveEndpoints rooms;
    private final ImEndpoints im;
    private final Supplier<String> baseUrl;

    public static void install(HttpServer http, Map<Integer, JsonObject> users, LiveEndpoints rooms, ImEndpoints im,
                               BackendStandIn server) {
        R4_live4_Endpoints e = new R4_live4_Endpoints(server, users, rooms, im, server::baseUrl);
        http.createContext("/v1/live/playback/", e::serve);
        http.createContext("/files/live_barrage/", e::file);
    }

    R4_live4_Endpoints(Object lock, Map<Integer, JsonObject> users, LiveEndpoints rooms, ImEndpoints im, Supplier<String> baseUrl) {
        this.lock = lock;
        this.users = users;
        this.rooms = rooms;
        this.im = im;
        this.baseUrl = baseUrl;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = PLAYBACK.matcher(path);
        String text = m.matches() ? playback(Integer.parseInt(m.group(1))) : error(404, "no such path");
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " -> state "
                + JsonParser.parseString(text).getAsJsonObject().get("state"));
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private String playback(int roomId) {
        JsonObject room = rooms.room(roomId);
        if (room == null) return error(404, "no such live");
        if (room.get("living").getAsBoolean()) return error(10011, "直播还没有结束");
        List<JsonObject> kept = im.roomMessages(String.valueOf(roomId));
        Set<String> entered = new HashSet<>();
        for (JsonObject msg : kept) {
            JsonObject cmd = command(msg);
            if (cmd != null && cmd.has("userAction") && cmd.get("userAction").getAsInt() == 10001) entered.add(msg.get("sender").getAsString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("room_id", roomId);
        data.addProperty("name", room.has("title") ? room.get("title").getAsString() : "");
        data.addProperty("logo_path", room.has("cover") ? url(room.get("cover").getAsString()) : "");
        data.addProperty("user_icon", field(room.get("host_id").getAsInt(), "icon"));
        data.addProperty("member_count", entered.size());
        data.addProperty("start_at", startAt(room, kept));
        data.addProperty("json_barrage_url", baseUrl.get() + "/files/live_barrage/" + roomId + ".json.gz");
        data.addProperty("playback_url", baseUrl.get() + "/files/live_playback/" + roomId + ".mp4");
        return ok(data);
    }

    /**
     * When the live started, in seconds: the room's start when a host started it here (a clock in milliseconds);
     * a seeded live that no host started here counts from the first thing its chat room kept.
     */
    private static long startAt(JsonObject room, List<JsonObject> kept) {
        long started = room.has("started") ? room.get("started").getAsLong() : 0;
        if (started > 1_000_000_000_000L) return started / 1000;
        return kept.isEmpty() ? 0 : kept.get(0).get("timestamp").getAsLong();
    }

    private void file(HttpExchange ex) throws IOException {
        Matcher m = BARRAGE.matcher(ex.getRequestURI().getPath());
        if (!m.matches() || rooms.room(Integer.parseInt(m.group(1))) == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray barrages = new JsonArray();
        for (JsonObject msg : im.roomMessages(m.group(1))) {
            JsonArray bodies = new JsonArray();
            for (JsonElement e : msg.getAsJsonArray("elems")) {
                JsonObject elem = e.getAsJsonObject();
                JsonObject body = new JsonObject();
                JsonObject content = new JsonObject();
                if (elem.get("type").getAsInt() == 1) {
                    body.addProperty("MsgType", "TIMTextElem");
                    content.addProperty("Text", elem.has("text") ? elem.get("text").getAsString() : "");
                } else if (elem.get("type").getAsInt() == 2) {
                    body.addProperty("MsgType", "TIMCustomElem");
                    content.addProperty("Data", new String(Base64.getDecoder().decode(elem.get("data").getAsString()), StandardCharsets.UTF_8));
                } else {
                    continue;
                }
                body.add("MsgContent", content);
                bodies.add(body);
            }
            int sender = Integer.parseInt(msg.get("sender").getAsString());
            JsonObject from = new JsonObject();
            from.addProperty("id", String.valueOf(sender));
            from.addProperty("name", field(sender, "name"));
            JsonObject barrage = new JsonObject();
            barrage.addProperty("MsgTime", msg.get("timestamp").getAsLong());
            barrage.add("From_Account", from);
            barrage.add("MsgBody", bodies);
            barrages.add(barrage);
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(z)) {
            gz.write(barrages.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[stand-in] GET " + ex.getRequestURI().getPath() + " -> " + barrages.size() + " barrages");
        send(ex, 200, "application/gzip", z.toByteArray());
    }

    /** A custom message's {userAction, actionParam}; null for any other message. */
    private static JsonObject command(JsonObject msg) {
        for (JsonElement e : msg.getAsJsonArray("elems")) {
            JsonObject elem = e.getAsJsonObject();
            if (elem.get("type").getAsInt() != 2 || !elem.has("data")) continue;
            try {
                return JsonParser.parseString(new String(Base64.getDecoder().decode(elem.get("data").getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException notJson) {
                return null;
            }
        }
        return null;
    }

    private String field(int user, String name) {
        synchronized (lock) {
            JsonObject u = users.get(user);
            return u != null && u.has(name) ? u.get(name).getAsString() : "";
        }
    }

    private String url(String path) {
        return path.startsWith("http") ? path : baseUrl.get() + path;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer.toString();
    }

    private static String error(int state, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
