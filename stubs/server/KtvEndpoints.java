// Part of the stand-in for the app's backend server, which cannot be had here: the KTV song rooms.
// It keeps the rooms (creator, name, notice, cover, mode, minutes, kind, password,
// living), who is in each, its singer and its mic queue (who waits, in order, with the song each
// ordered), and answers the paths ApiUrls and ApiService name under /ktv/. The songs are seed.json's
// "ktv_songs" {song_id, name, artist, duration, hot, lyric: LRC lines}; each song's lyric (an .lrc),
// accompaniment and original (a few bytes each; the engine stand-in plays them on its clock) are
// small files it serves under /files/ktv/, with their MD5s in the song's answer. The seed's "ktv_rooms"
// {room_id, creator_id, room_name, room_announcement, room_kind, living} are rooms it keeps from the start,
// as it keeps a created one.
// - GET /ktv/create_room: the signed-in user's room to create (KtvCreateRoomBean, passport_status 2;
//   a living room of theirs comes back with its settings). POST /ktv/{id}/update {room_name, ...}:
//   the creator keeps the settings (the name and notice of a living room too); the first update
//   opens the room (living). 401 signed out, 403 for another user's room, 404 for no such room.
// - GET /ktv/{id}/check_permission, POST /ktv/{id}/verify_password, GET /ktv/{id}/join (the room as
//   KtvJoinRoomBean; the user joins), /viewers, /quit (the user leaves, and their queue place),
//   /end (the creator closes the room; another user leaves it as by /quit), /end_comment (a closed
//   room's summary: who came, how many sang, and the rooms still open, each with its ktv route).
// - GET /ktv/song/tabs, /ktv/song/order_list {key, start, length} (hot: the songs marked hot; new:
//   all, newest first), /ktv/song/search {keyword}, /ktv/song/order{ID} (a song with its files),
//   POST /ktv/song/choose {room_id, song_id}: the song the user will sing ("点歌成功").
// - The queue: GET /ktv/{id}/mic/connect puts the user at its end (their wait_index; 已在麦序中 when
//   there); GET /ktv/{id}/mic_order/list: the waiting users with their songs, the asker's wait_index;
//   GET /ktv/{id}/mic_order/{uid}/settop (creator only) moves a user to its front; GET
//   /ktv/{id}/mic/{uid}/disconnect (the user or the creator) takes a user out of it (or off the
//   stage); GET /ktv/{id}/stop_local {kind=upper}: the singer's song ended, the singer leaves the
//   stage. Whenever the stage is free and someone waits, the first in the queue goes on it: the room's
//   IM group gets 13003 (userAction, receiveId: that user, actionParam: {song, expire}), and 13005 on
//   every change of the queue. GET /ktv/{id}/mic_select and POST /ktv/song/sync_progress (the singer's
//   camera choice and progress reports) answer ok; GET /ktv/connect_bg/info no stage backgrounds.
// - GET /ktv/speech/token: the asker's token for the speech recognizer (voice messages in live and song
//   rooms) {token, expire (epoch seconds), limit (seconds of speech)}, kept until it expires.
// Other paths under /ktv/ answer 404.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KtvEndpoints {
    private static final Pattern ROOM = Pattern.compile("/ktv/(\\d+)/(\\w+)");
    private static final Pattern MIC = Pattern.compile("/ktv/(\\d+)/(mic/connect|mic_order/list)");
    private static final Pattern SETTOP = Pattern.compile("/ktv/(\\d+)/mic_order/(\\d+)/settop");
    private static final Pattern DISCONNECT = Pattern.compile("/ktv/(\\d+)/mic/(\\d+)/disconnect(_logged)?");
    private static final Pattern ORDER = Pattern.compile("/ktv/song/order/?(\\d+)");
    private static final Pattern FILE = Pattern.compile("/files/ktv/(\\d+)_(lyric|accompany|origin)\\.(lrc|mp3)");

    private final Map<Integer, JsonObject> users;
    private final Map<String, Integer> tokens;
    private final ImEndpoints im;
    private final Object lock;
    private final Supplier<String> baseUrl;
    private final Map<Integer, JsonObject> songs = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextRoomId = 9300;
    private final Map<Integer, JsonObject> speechTokens = new LinkedHashMap<>();  // user (0 signed out) -> their token

    /** A room and what it keeps. */
    static final class Room {
        final int id;
        final int creator;
        String name = "";
        String notice = "";
        String logoPath;
        String logoEtag;
        int mode;
        int minutes;
        String kind = "public";
        String password;
        boolean living;
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> visitors = new LinkedHashSet<>();  // everyone who came in
        int stageCount;  // how many went on the stage
        /** The waiting users, first first: {user, song} (song 0 when none is ordered yet). */
        final List<int[]> queue = new ArrayList<>();
        int singer;      // the user on the stage, 0 for none
        int singerSong;
        final Map<Integer, Integer> chosen = new LinkedHashMap<>();  // user -> the song they ordered

        Room(int id, int creator) {
            this.id = id;
            this.creator = creator;
        }
    }

    /** Plugs the KTV paths (/ktv/, /files/ktv/) into the stand-in's server. */
    public static KtvEndpoints install(HttpServer http, JsonObject seed, Map<Integer, JsonObject> users, Map<String, Integer> tokens,
                               ImEndpoints im, BackendStandIn server) {
        KtvEndpoints e = new KtvEndpoints(seed, users, tokens, im, server, server::baseUrl);
        http.createContext("/ktv/", e::serve);
        http.createContext("/files/ktv/", e::file);
        return e;
    }

    /** Whether a song room with this id was made (its chat room is the IM group of that id). */
    boolean has(int roomId) {
        synchronized (lock) {
            return rooms.containsKey(roomId);
        }
    }

    KtvEndpoints(JsonObject seed, Map<Integer, JsonObject> users, Map<String, Integer> tokens, ImEndpoints im,
                      Object lock, Supplier<String> baseUrl) {
        this.users = users;
        this.tokens = tokens;
        this.im = im;
        this.lock = lock;
        this.baseUrl = baseUrl;
        if (seed.has("ktv_songs")) {
            for (JsonElement s : seed.getAsJsonArray("ktv_songs")) {
                songs.put(s.getAsJsonObject().get("song_id").getAsInt(), s.getAsJsonObject());
            }
        }
        if (seed.has("ktv_rooms")) {
            for (JsonElement e : seed.getAsJsonArray("ktv_rooms")) {
                JsonObject r = e.getAsJsonObject();
                Room room = new Room(r.get("room_id").getAsInt(), r.get("creator_id").getAsInt());
                room.name = r.get("room_name").getAsString();
                if (r.has("room_announcement")) room.notice = r.get("room_announcement").getAsString();
                if (r.has("room_kind")) room.kind = r.get("room_kind").getAsString();
                room.living = r.get("living").getAsBoolean();
                rooms.put(room.id, room);
                nextRoomId = Math.max(nextRoomId, room.id);
            }
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null
                        : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(body, params);
        }
        Integer me;
        synchronized (lock) {
            String t = token(ex);
            me = t == null ? null : tokens.get(t);
            if (me == null && params.get("atk") != null) me = tokens.get(params.get("atk"));
        }
        String text;
        synchronized (this) {
            text = handle(path, params, me);
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " (ktv) -> " + text.substring(0, Math.min(80, text.length())));
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void file(HttpExchange ex) throws IOException {
        Matcher m = FILE.matcher(ex.getRequestURI().getPath());
        byte[] out = m.matches() && songs.containsKey(Integer.parseInt(m.group(1)))
                ? fileBytes(Integer.parseInt(m.group(1)), m.group(2)) : null;
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "lyric".equals(m.group(2)) ? "text/plain; charset=utf-8" : "audio/mpeg");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The song's file: its LRC lines, or a few bytes standing for its audio. */
    private byte[] fileBytes(int songId, String kind) {
        JsonObject song = songs.get(songId);
        if ("lyric".equals(kind)) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement line : song.getAsJsonArray("lyric")) sb.append(line.getAsString()).append('\n');
            return sb.toString().getBytes(StandardCharsets.UTF_8);
        }
        return ("ktv " + kind + " " + songId + " " + song.get("name").getAsString()).getBytes(StandardCharsets.UTF_8);
    }

    // ---- paths ----

    String handle(String path, Map<String, String> p, Integer me) {
        Matcher m;
        if (path.equals("/ktv/create_room")) return createRoom(me);
        if (path.equals("/ktv/song/tabs")) {
            JsonArray tabs = new JsonArray();
            tabs.add(tab("hot", "热门"));
            tabs.add(tab("new", "最新"));
            JsonObject d = new JsonObject();
            d.add("tabs", tabs);
            return answer(200, "ok", d);
        }
        if (path.equals("/ktv/connect_bg/info")) {
            JsonObject d = new JsonObject();
            d.add("photos", new JsonArray());  // no stage backgrounds are kept
            return answer(200, "ok", d);
        }
        if (path.equals("/ktv/speech/token")) return speechToken(me == null ? 0 : me);
        if (path.equals("/ktv/song/sync_progress")) return answer(200, "ok", null);  // the singer's progress report
        if (path.equals("/ktv/song/order_list")) return songList(p.get("key"), null, num(p.get("start")), num(p.get("length")));
        if (path.equals("/ktv/song/search")) return songList(null, p.get("keyword"), num(p.get("start")), num(p.get("length")));
        if ((m = ORDER.matcher(path)).matches()) {
            JsonObject song = songItem(Integer.parseInt(m.group(1)));
            return song == null ? answer(404, "歌曲不存在", null) : answer(200, "ok", song);
        }
        if (path.equals("/ktv/song/choose")) {
            if (me == null) return answer(401, "请先登录", null);
            Room room = rooms.get(num(p.get("room_id")));
            int songId = num(p.get("song_id"));
            if (room == null || !room.living) return answer(404, "歌房不存在", null);
            if (!songs.containsKey(songId)) return answer(404, "歌曲不存在", null);
            room.chosen.put(me, songId);
            for (int[] e : room.queue) if (e[0] == me) e[1] = songId;
            queueChanged(room);
            return answer(200, "点歌成功", null);
        }
        if ((m = SETTOP.matcher(path)).matches()) {
            Room room = rooms.get(Integer.parseInt(m.group(1)));
            if (room == null) return answer(404, "歌房不存在", null);
            if (me == null || me != room.creator) return answer(403, "只有房主可以置顶", null);
            int user = Integer.parseInt(m.group(2));
            int[] entry = entryOf(room, user);
            if (entry == null) return answer(404, "该用户不在麦序中", null);
            room.queue.remove(entry);
            room.queue.add(0, entry);
            queueChanged(room);
            return answer(200, "置顶成功", new JsonObject());
        }
        if ((m = DISCONNECT.matcher(path)).matches()) {
            Room room = rooms.get(Integer.parseInt(m.group(1)));
            if (room == null) return answer(404, "歌房不存在", null);
            int user = Integer.parseInt(m.group(2));
            if (me == null || (me != user && me != room.creator)) return answer(403, "无权操作", null);
            if (room.singer == user) {
                leaveStage(room);
            } else {
                int[] entry = entryOf(room, user);
                if (entry == null) return answer(404, "该用户不在麦序中", null);
                room.queue.remove(entry);
                if (me != user) cmd(room, 13004, new JsonObject(), String.valueOf(user));
                queueChanged(room);
            }
            return answer(200, "下麦成功", null);
        }
        if ((m = MIC.matcher(path)).matches()) return roomMic(Integer.parseInt(m.group(1)), m.group(2), me);
        if ((m = ROOM.matcher(path)).matches()) return room(Integer.parseInt(m.group(1)), m.group(2), p, me);
        return answer(404, "not found", null);
    }

    /** The user's speech recognizer token, a new one when none is kept or it has expired (a day long). */
    private String speechToken(int user) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject t = speechTokens.get(user);
        if (t == null || t.get("expire").getAsLong() < now) {
            t = new JsonObject();
            t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            t.addProperty("expire", now + 24 * 3600);
            t.addProperty("limit", 60);  // the recognizer's longest sentence
            speechTokens.put(user, t);
        }
        return answer(200, "ok", t);
    }

    private String createRoom(Integer me) {
        if (me == null) return answer(401, "请先登录", null);
        Room room = null;
        for (Room r : rooms.values()) if (r.creator == me && r.living) room = r;
        if (room == null) {
            room = new Room(++nextRoomId, me);
            rooms.put(room.id, room);
        }
        JsonObject d = new JsonObject();
        d.addProperty("need_bind_phone", 0);
        d.addProperty("passport_status", 2);
        d.addProperty("passport_text", "可以创建歌房");
        d.addProperty("room_id", room.id);
        d.addProperty("authority", 0);
        if (room.living) {
            d.addProperty("room_name", room.name);
            d.addProperty("room_announcement", room.notice);
            d.addProperty("room_mode", room.mode);
            d.addProperty("room_minutes", room.minutes);
            d.addProperty("room_kind", room.kind);
            if (room.password != null) d.addProperty("room_password", room.password);
        }
        return answer(200, "", d);
    }

    private String room(int id, String action, Map<String, String> p, Integer me) {
        Room room = rooms.get(id);
        if (room == null) return answer(404, "歌房不存在", null);
        switch (action) {
            case "update": {
                if (me == null) return answer(401, "请先登录", null);
                if (me != room.creator) return answer(403, "只有房主可以修改歌房", null);
                if (p.get("room_name") != null) room.name = p.get("room_name");
                if (p.get("room_announcement") != null) room.notice = p.get("room_announcement");
                if (p.get("logo_path") != null) room.logoPath = p.get("logo_path");
                if (p.get("logo_etag") != null) room.logoEtag = p.get("logo_etag");
                if (p.get("room_mode") != null) room.mode = num(p.get("room_mode"));
                if (p.get("room_minutes") != null) room.minutes = num(p.get("room_minutes"));
                if (p.get("room_kind") != null) room.kind = p.get("room_kind");
                if (p.get("room_password") != null) room.password = p.get("room_password");
                room.living = true;
                return answer(200, "ok", null);
            }
            case "check_permission": {
                JsonObject d = new JsonObject();
                d.addProperty("room_kind", room.living ? room.kind : "end");
                return answer(200, "ok", d);
            }
            case "verify_password": {
                if (room.password == null || !room.password.equals(p.get("room_password"))) return answer(400, "密码错误", null);
                JsonObject d = new JsonObject();
                d.addProperty("token", "ktv-" + room.id + "-" + room.password.hashCode());
                return answer(200, "ok", d);
            }
            case "join":
                return join(room, me);
            case "viewers": {
                JsonObject d = new JsonObject();
                JsonArray list = new JsonArray();
                for (int u : room.members) list.add(user(u));
                d.add("users", list);
                d.addProperty("member_count", room.members.size());
                d.addProperty("creator_online", room.members.contains(room.creator) ? 1 : 0);
                d.addProperty("wait_index", me == null ? 0 : waitIndex(room, me));
                d.addProperty("living", room.living ? 1 : 0);
                d.add("uppers", uppers(room));
                return answer(200, "ok", d);
            }
            case "quit":
                if (me == null) return answer(401, "请先登录", null);
                leave(room, me);
                return answer(200, "ok", null);
            case "end":
                if (me == null) return answer(401, "请先登录", null);
                if (me != room.creator) {  // another user's leaving the room (the room's 退出)
                    leave(room, me);
                    return answer(200, "ok", null);
                }
                room.living = false;
                room.queue.clear();
                room.singer = 0;
                return answer(200, "ok", null);
            case "end_comment": {  // the closed room's summary, and the rooms still open
                JsonObject d = new JsonObject();
                d.add("user", user(room.creator));
                if (room.logoPath != null) d.addProperty("logo_path", room.logoPath);
                d.addProperty("gifts_count", "0");  // no gifts are kept
                d.addProperty("watch_count", String.valueOf(room.visitors.size()));
                d.addProperty("mic_count", String.valueOf(room.stageCount));
                JsonArray open = new JsonArray();
                for (Room r : rooms.values()) {
                    if (r == room || !r.living) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("title", r.name);
                    o.add("user", user(r.creator));
                    JsonObject route = new JsonObject();
                    route.addProperty("page", "ktv");
                    JsonObject data = new JsonObject();
                    data.addProperty("id", r.id);
                    data.addProperty("kind", r.kind);
                    route.add("data", data);
                    o.add("route", route);
                    open.add(o);
                }
                d.add("list", open);
                return answer(200, "ok", d);
            }
            case "mic_select":  // the singer's camera or audio-only choice
                return answer(200, "ok", null);
            case "stop_local":
                if (me != null && me == room.singer && "upper".equals(p.get("kind"))) leaveStage(room);
                return answer(200, "ok", new JsonObject());
            default:
                return answer(404, "not found", null);
        }
    }

    /** The user leaves the room, the stage and their queue place. */
    private void leave(Room room, int me) {
        room.members.remove(me);
        if (room.singer == me) leaveStage(room);
        int[] entry = entryOf(room, me);
        if (entry != null) {
            room.queue.remove(entry);
            queueChanged(room);
        }
    }

    private String join(Room room, Integer me) {
        if (!room.living) {
            JsonObject d = new JsonObject();
            d.addProperty("room_id", room.id);
            d.addProperty("living", 0);
            return answer(200, "", d);
        }
        if (me != null) {
            room.members.add(me);
            room.visitors.add(me);
        }
        JsonObject d = new JsonObject();
        JsonObject param = new JsonObject();
        param.addProperty("userSig", me == null ? "" : "ktv-sig-" + me);
        param.addProperty("isTrtc", true);
        param.addProperty("videoWidth", 720);
        param.addProperty("videoHeight", 1280);
        param.addProperty("fps", 15);
        d.add("live_param", param);
        JsonObject creator = user(room.creator);
        creator.addProperty("follow_state", 0);
        d.add("creator", creator);
        d.addProperty("room_kind", room.kind);
        d.addProperty("room_id", room.id);
        d.addProperty("authority", 0);
        d.addProperty("room_minutes", room.minutes);
        d.addProperty("room_name", room.name);
        d.addProperty("room_announcement", room.notice);
        d.addProperty("room_mode", room.mode);
        d.addProperty("member_count", room.members.size());
        d.addProperty("living", 1);
        d.addProperty("expire", 0);
        d.addProperty("server_time", System.currentTimeMillis() / 1000);
        d.addProperty("is_mute", 0);
        d.addProperty("is_playing", room.singer != 0 ? 1 : 0);
        if (room.logoPath != null) d.addProperty("logo_path", room.logoPath);
        if (room.logoEtag != null) d.addProperty("logo_etag", room.logoEtag);
        d.addProperty("is_hide", 0);
        d.addProperty("course_style", 0);
        d.addProperty("role", me != null && me == room.creator ? 1 : 0);
        d.add("uppers", uppers(room));
        d.add("barrage_list", new JsonArray());
        d.add("user_tags", new JsonArray());
        d.add("boxes", new JsonArray());
        d.add("live_animal_list", new JsonArray());
        return answer(200, "", d);
    }

    /** The queue's own paths: joining it (mic/connect) and its list (mic_order/list). */
    private String roomMic(int id, String rest, Integer me) {
        Room room = rooms.get(id);
        if (room == null) return answer(404, "歌房不存在", null);
        if (rest.equals("mic/connect")) {
            if (me == null) return answer(401, "请先登录", null);
            if (!room.living) return answer(404, "歌房已解散", null);
            if (room.singer == me) return answer(200, "你正在麦上", waitData(0));
            if (entryOf(room, me) != null) return answer(200, "已在麦序中", waitData(waitIndex(room, me)));
            room.queue.add(new int[]{me, room.chosen.getOrDefault(me, 0)});
            int index = waitIndex(room, me);
            queueChanged(room);
            return answer(200, "排麦成功", waitData(index));
        }
        if (rest.equals("mic_order/list")) {
            JsonObject d = new JsonObject();
            JsonArray list = new JsonArray();
            for (int[] e : room.queue) {
                JsonObject player = new JsonObject();
                player.add("user", user(e[0]));
                if (e[1] != 0) {
                    JsonObject s = songs.get(e[1]);
                    JsonObject song = new JsonObject();
                    song.addProperty("song_id", String.valueOf(e[1]));
                    song.addProperty("name", s.get("name").getAsString());
                    song.addProperty("artist", s.get("artist").getAsString());
                    song.addProperty("duration", s.get("duration").getAsInt());
                    player.add("song", song);
                }
                list.add(player);
            }
            d.add("play_list", list);
            d.addProperty("wait_index", me == null ? 0 : waitIndex(room, me));
            d.addProperty("disable_mic_join", 0);
            d.add("rank_list", new JsonArray());
            return answer(200, "ok", d);
        }
        return answer(404, "not found", null);
    }

    // ---- the queue ----

    private static int[] entryOf(Room room, int user) {
        for (int[] e : room.queue) if (e[0] == user) return e;
        return null;
    }

    /** 1 for the first waiting user, 0 for one who does not wait. */
    private static int waitIndex(Room room, int user) {
        for (int i = 0; i < room.queue.size(); i++) if (room.queue.get(i)[0] == user) return i + 1;
        return 0;
    }

    private void leaveStage(Room room) {
        room.singer = 0;
        room.singerSong = 0;
        queueChanged(room);
    }

    /** Puts the first waiting user on a free stage and tells the room. */
    private void queueChanged(Room room) {
        if (room.singer == 0 && !room.queue.isEmpty()) {
            int[] next = room.queue.remove(0);
            room.singer = next[0];
            room.stageCount++;
            room.singerSong = next[1] != 0 ? next[1] : room.chosen.getOrDefault(next[0], 0);
            JsonObject param = new JsonObject();
            JsonObject song = room.singerSong != 0 ? songItem(room.singerSong) : null;
            if (song != null) param.add("song", song);
            param.addProperty("expire", "0");
            cmd(room, 13003, param, String.valueOf(next[0]));
        }
        JsonObject list = new JsonObject();
        list.add("uppers", uppers(room));
        JsonArray waiting = new JsonArray();
        for (int[] e : room.queue) waiting.add(user(e[0]));
        list.add("wait_list", waiting);
        cmd(room, 13005, list, String.valueOf(room.id));
    }

    private JsonArray uppers(Room room) {
        JsonArray a = new JsonArray();
        if (room.singer != 0) a.add(user(room.singer));
        return a;
    }

    /** A custom message from the server to the room's IM group (its id is the room id). */
    private void cmd(Room room, int action, JsonObject param, String receiveId) {
        JsonObject custom = new JsonObject();
        custom.addProperty("userAction", action);
        custom.addProperty("actionParam", param.toString());
        custom.addProperty("receiveId", receiveId);
        JsonObject elem = new JsonObject();
        elem.addProperty("type", 2);
        elem.addProperty("data", Base64.getEncoder().encodeToString(custom.toString().getBytes(StandardCharsets.UTF_8)));
        elem.addProperty("desc", "");
        JsonArray elems = new JsonArray();
        elems.add(elem);
        im.postToGroup(0, String.valueOf(room.id), elems);
    }

    // ---- songs ----

    private String songList(String key, String keyword, int start, int length) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : songs.values()) {
            if ("hot".equals(key) && !(s.has("hot") && s.get("hot").getAsInt() == 1)) continue;
            if (keyword != null && !(s.get("name").getAsString().contains(keyword) || s.get("artist").getAsString().contains(keyword))) continue;
            if ("new".equals(key)) found.add(0, s);
            else found.add(s);
        }
        JsonArray list = new JsonArray();
        int end = length <= 0 ? found.size() : Math.min(found.size(), start + length);
        for (int i = Math.max(0, start); i < end; i++) list.add(songItem(found.get(i).get("song_id").getAsInt()));
        JsonObject d = new JsonObject();
        d.add("songs", list);
        return answer(200, "ok", d);
    }

    /** KtvSongItemInfo: the song with its three files (url, md5, size). */
    private JsonObject songItem(int songId) {
        JsonObject s = songs.get(songId);
        if (s == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("song_id", songId);
        o.addProperty("name", s.get("name").getAsString());
        o.addProperty("artist", s.get("artist").getAsString());
        o.addProperty("duration", s.get("duration").getAsInt());
        o.add("origin", download(songId, "origin", "mp3"));
        o.add("accompany", download(songId, "accompany", "mp3"));
        o.add("lyric", download(songId, "lyric", "lrc"));
        int size = 0;
        for (String k : new String[]{"origin", "accompany", "lyric"}) size += o.getAsJsonObject(k).get("size").getAsInt();
        o.addProperty("size", size);
        return o;
    }

    private JsonObject download(int songId, String kind, String ext) {
        byte[] bytes = fileBytes(songId, kind);
        JsonObject d = new JsonObject();
        d.addProperty("url", baseUrl.get() + "/files/ktv/" + songId + "_" + kind + "." + ext);
        d.addProperty("md5", md5(bytes));
        d.addProperty("size", bytes.length);
        d.addProperty("offset", 0);
        return d;
    }

    // ---- helpers ----

    private JsonObject user(int id) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        JsonObject kept;
        synchronized (lock) {
            kept = users.get(id);
        }
        u.addProperty("name", kept != null && kept.has("name") ? kept.get("name").getAsString() : "");
        String icon = kept != null && kept.has("icon") ? kept.get("icon").getAsString() : "";
        u.addProperty("icon", icon);
        u.addProperty("icon_url", icon);
        return u;
    }

    private static JsonObject tab(String key, String desc) {
        JsonObject t = new JsonObject();
        t.addProperty("key", key);
        t.addProperty("desc", desc);
        return t;
    }

    private static JsonObject waitData(int index) {
        JsonObject d = new JsonObject();
        d.addProperty("wait_index", index);
        return d;
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String answer(int state, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o.toString();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("token");
        if (t == null) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) t = auth.replaceFirst("(?i)^bearer\\s+", "");
        }
        String utk = ex.getRequestHeaders().getFirst("utk");
        if (t == null && utk != null && utk.startsWith("{")) {
            JsonElement atk = JsonParser.parseString(utk).getAsJsonObject().get("atk");
            t = atk == null ? null : atk.getAsString();
        }
        return t;
    }

    private static void form(String raw, Map<String, String> out) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
