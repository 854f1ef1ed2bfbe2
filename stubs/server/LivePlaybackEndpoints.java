// Part of the stand-in for the app's backend server, which cannot be had here: a finished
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
// - A host's fans group (the room's fans view, LiveModelViewFans650), signed in (401 without), anchor_id the host
//   (404 for no such user): GET /live/fans/audience/info: {joined, silent, anchor_info {id, name, icon, icon_url, desc,
//   count: the members}, privilege_list {cost: the diamonds joining takes, list: the privileges of seed.json's
//   "live_fans_group", each state 1 when joined}, audience_info (joined: the member's name, icon, desc, current and
//   total: the privileges held of all)}; GET /v1/live/join_live_fans: the cost is taken from the user's diamonds (the
//   wallet RedBagEndpoints keeps) and the user joins (203 "钻石不足" when they do not cover it; 400 for one's own
//   group; joining again takes nothing); GET /v1/live/quit_live_fans: the user leaves (400 when no member);
//   GET /live/fans/audience/list {start, length}: the members, who joined first first, {count, member_list}.
// - A live's rankings (handle(), in the router's chain), {start, length} a page: GET /live/{room}/end_income_rank (the
//   host's finish page's 本场贡献榜) and /live/{room}/income_rank (the host's income list in the room): who gave the
//   room's current or last live gifts, most diamonds first, from the gift notices (2116) its chat room heard and the
//   gifts' prices (seed.json's "live_gifts"): {user_list: [{id, name, icon, icon_url, rank, send_coins, gift_name,
//   gift_nums, gift_icon (the last gift)}]}; GET /live/{room}/new_fans_members (本场汇总): who joined the host's fans
//   group since that live started, {user_list}. 404 for no such room.
// - Mutes in a live room (handle()): GET /live/live_mute/edit {user_id, action (1 mute, 0 unmute), room_id}: the room's
//   host keeps or lifts the user's mute (401 signed out, 404 for no such room, 403 for anyone but the host); a muted
//   user's POST /live/{room}/send_text and /send_like are refused with 10017 "你已被禁言" (before LiveRoomEndpoints
//   takes them). GET /v3/user/{id}/info with kind "live" (the room's user card) and anchor_id: the user as the router
//   answers it (the seed's user with the follow counts) with its id, follow_state and live_mute, whether the user is muted in the
//   anchor's living room. Other paths answer null.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class LivePlaybackEndpoints {
    private static final Pattern PLAYBACK = Pattern.compile("/v1/live/playback/(\\d+)");
    private static final Pattern RANK = Pattern.compile("/live/(\\d+)/(end_income_rank|income_rank|new_fans_members)");
    private static final Pattern CARD = Pattern.compile("/v3/user/(\\d+)/info");
    private static final Pattern SEND = Pattern.compile("/live/(\\d+)/send_(text|like)");
    private static final Pattern BARRAGE = Pattern.compile("/files/live_barrage/(\\d+)\\.json\\.gz");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final LiveEndpoints rooms;
    private final ImEndpoints im;
    private final Supplier<String> baseUrl;
    private final Map<String, Integer> tokens;
    private final Set<String> follows;
    private final RedBagEndpoints wallet;
    private final JsonObject fansGroup;
    /** host id -> the members of the host's fans group, in the order they joined */
    private final Map<Integer, Set<Integer>> fans = new HashMap<>();
    /** "host:member" -> when the member joined the host's fans group (ms) */
    private final Map<String, Long> joinedAt = new HashMap<>();
    /** "room:user" -> the user is muted in the room */
    private final Set<String> muted = new HashSet<>();
    /** gift id -> {gift_id, name, price, icon} */
    private final Map<String, JsonObject> gifts = new HashMap<>();

    public static LivePlaybackEndpoints install(HttpServer http, JsonObject seed, Map<Integer, JsonObject> users, Map<String, Integer> tokens,
                               Set<String> follows, LiveEndpoints rooms, ImEndpoints im, RedBagEndpoints wallet, BackendStandIn server) {
        LivePlaybackEndpoints e = new LivePlaybackEndpoints(server, seed, users, tokens, follows, rooms, im, wallet, server::baseUrl);
        http.createContext("/v1/live/playback/", e::serve);
        http.createContext("/files/live_barrage/", e::file);
        http.createContext("/live/fans/audience/", e::serve);
        http.createContext("/v1/live/join_live_fans", e::serve);
        http.createContext("/v1/live/quit_live_fans", e::serve);
        return e;
    }

    LivePlaybackEndpoints(Object lock, JsonObject seed, Map<Integer, JsonObject> users, Map<String, Integer> tokens, Set<String> follows,
                       LiveEndpoints rooms, ImEndpoints im, RedBagEndpoints wallet, Supplier<String> baseUrl) {
        this.lock = lock;
        this.users = users;
        this.tokens = tokens;
        this.follows = follows;
        this.rooms = rooms;
        this.im = im;
        this.wallet = wallet;
        this.baseUrl = baseUrl;
        this.fansGroup = seed.has("live_fans_group") ? seed.getAsJsonObject("live_fans_group") : new JsonObject();
        if (seed.has("live_gifts")) {
            for (JsonElement e : seed.getAsJsonArray("live_gifts")) gifts.put(e.getAsJsonObject().get("gift_id").getAsString(), e.getAsJsonObject());
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = query(ex.getRequestURI().getRawQuery());
        Integer me;
        synchronized (lock) {
            String t = token(ex);
            me = t == null ? null : tokens.get(t);
        }
        Matcher m = PLAYBACK.matcher(path);
        String text;
        if (m.matches()) {
            text = playback(Integer.parseInt(m.group(1)));
        } else {
            synchronized (this) {
                text = fans(path, p, me);
            }
        }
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
        data.addProperty("user_icon", url(field(room.get("host_id").getAsInt(), "icon")));
        data.addProperty("member_count", entered.size());
        data.addProperty("start_at", startAt(room, kept));
        data.addProperty("json_barrage_url", baseUrl.get() + "/files/live_barrage/" + roomId + ".json.gz");
        data.addProperty("playback_url", baseUrl.get() + "/files/live_playback/" + roomId + ".mp4");
        return ok(data);
    }

    // ---- a live's rankings ----

    /** The answer for the router's paths here (p: the query and form values), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/live/live_mute/edit")) return mute(p, me);
        Matcher m = CARD.matcher(path);
        if (m.matches() && "live".equals(p.get("kind"))) return card(Integer.parseInt(m.group(1)), number(p.get("anchor_id")), me);
        m = SEND.matcher(path);
        if (m.matches()) {
            synchronized (this) {
                return me != null && muted.contains(m.group(1) + ":" + me) ? error(10017, "你已被禁言") : null;
            }
        }
        m = RANK.matcher(path);
        if (!m.matches()) return null;
        int roomId = Integer.parseInt(m.group(1));
        JsonObject room = rooms.room(roomId);
        if (room == null) return error(404, "no such live");
        long started = room.has("started") ? room.get("started").getAsLong() : 0;
        int start = number(p.get("start"));
        int length = p.containsKey("length") ? number(p.get("length")) : 20;
        JsonArray ranked = new JsonArray();
        if (m.group(2).equals("new_fans_members")) {
            int host = room.get("host_id").getAsInt();
            synchronized (this) {
                for (int member : fans.getOrDefault(host, new LinkedHashSet<>())) {
                    if (joinedAt.getOrDefault(host + ":" + member, 0L) < started) continue;
                    ranked.add(user(member, ranked.size() + 1));
                }
            }
        } else {
            // sender -> {diamonds, the last gift}
            Map<Integer, Integer> given = new LinkedHashMap<>();
            Map<Integer, JsonObject> lastGift = new HashMap<>();
            Map<Integer, Integer> giftCount = new HashMap<>();
            for (JsonObject msg : im.roomMessages(String.valueOf(roomId))) {
                if (msg.get("timestamp").getAsLong() * 1000 < started - 999) continue;  // an earlier live's
                JsonObject cmd = command(msg);
                if (cmd == null || !cmd.has("userAction") || cmd.get("userAction").getAsInt() != 2116) continue;
                JsonObject gift = JsonParser.parseString(cmd.get("actionParam").getAsString()).getAsJsonObject();
                JsonObject kept = gifts.get(gift.get("id").getAsString());
                int count = gift.has("c") ? gift.get("c").getAsInt() : 1;
                int sender = Integer.parseInt(msg.get("sender").getAsString());
                given.merge(sender, (kept == null ? 0 : kept.get("price").getAsInt()) * count, Integer::sum);
                giftCount.merge(sender, count, Integer::sum);
                lastGift.put(sender, gift);
            }
            List<Integer> senders = new java.util.ArrayList<>(given.keySet());
            senders.sort((a, b) -> given.get(b) - given.get(a));
            for (int sender : senders) {
                JsonObject row = user(sender, ranked.size() + 1);
                row.addProperty("send_coins", String.valueOf(given.get(sender)));
                row.addProperty("gift_name", lastGift.get(sender).get("name").getAsString());
                row.addProperty("gift_nums", giftCount.get(sender));
                row.addProperty("gift_icon", lastGift.get(sender).has("icon") ? url(lastGift.get(sender).get("icon").getAsString()) : "");
                ranked.add(row);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < ranked.size() && page.size() < length; i++) page.add(ranked.get(i));
        JsonObject data = new JsonObject();
        data.add("user_list", page);
        return ok(data);
    }

    private String card(int user, int anchor, Integer me) {
        JsonObject info;
        synchronized (lock) {
            JsonObject u = users.get(user);
            if (u == null) return error(404, "user not found");
            info = u.deepCopy();
            info.addProperty("followers_count", follows.stream().filter(f -> f.endsWith(":" + user)).count());
            info.addProperty("followings_count", follows.stream().filter(f -> f.startsWith(user + ":")).count());
            info.addProperty("follow_state", me == null ? 0 : MineEndpoints.followState(follows, me, user));  // the fans group's user card shows it
        }
        info.addProperty("id", String.valueOf(user));
        boolean mutedHere = false;
        synchronized (this) {
            for (String key : muted) {
                JsonObject room = rooms.room(number(key.substring(0, key.indexOf(':'))));
                if (key.endsWith(":" + user) && room != null && room.get("host_id").getAsInt() == anchor && room.get("living").getAsBoolean()) mutedHere = true;
            }
        }
        info.addProperty("live_mute", mutedHere);
        return ok(info);
    }

    private String mute(Map<String, String> p, Integer me) {
        if (me == null) return error(401, "please log in");
        int roomId = number(p.get("room_id"));
        JsonObject room = rooms.room(roomId);
        if (room == null) return error(404, "no such live");
        if (room.get("host_id").getAsInt() != me) return error(403, "只有主播可以禁言");
        String key = roomId + ":" + number(p.get("user_id"));
        synchronized (this) {
            if ("1".equals(p.get("action"))) muted.add(key);
            else muted.remove(key);
        }
        return ok(new JsonObject());
    }

    private JsonObject user(int id, int rank) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("name", field(id, "name"));
        row.addProperty("icon", url(field(id, "icon")));
        row.addProperty("icon_url", url(field(id, "icon")));
        row.addProperty("rank", rank);
        return row;
    }

    // ---- a host's fans group ----

    private String fans(String path, Map<String, String> p, Integer me) {
        if (me == null) return error(401, "please log in");
        int host = number(p.get("anchor_id"));
        if (!exists(host)) return error(404, "no such user");
        Set<Integer> members = fans.computeIfAbsent(host, h -> new LinkedHashSet<>());
        int cost = fansGroup.has("cost") ? fansGroup.get("cost").getAsInt() : 0;
        switch (path) {
            case "/live/fans/audience/info":
                return ok(fansInfo(host, me, members, cost));
            case "/v1/live/join_live_fans": {
                if (host == me) return error(400, "不能加入自己的粉丝团");
                if (members.contains(me)) return ok(new JsonObject());
                synchronized (wallet) {
                    int have = wallet.diamonds(me);
                    if (have < cost) return error(203, "钻石不足");
                    wallet.diamonds.put(me, have - cost);
                }
                members.add(me);
                joinedAt.put(host + ":" + me, System.currentTimeMillis());
                JsonObject answer = new JsonObject();
                answer.addProperty("state", 200);
                answer.addProperty("msg", "加入成功");
                answer.add("data", new JsonObject());
                return answer.toString();
            }
            case "/v1/live/quit_live_fans":
                if (!members.remove(me)) return error(400, "还不是粉丝团成员");
                joinedAt.remove(host + ":" + me);
                return ok(new JsonObject());
            case "/live/fans/audience/list": {
                int start = number(p.get("start"));
                int length = p.containsKey("length") ? number(p.get("length")) : 20;
                JsonArray list = new JsonArray();
                int i = 0;
                for (int member : members) {
                    if (i++ < start || list.size() >= length) continue;
                    JsonObject row = new JsonObject();
                    row.addProperty("item_id", i);
                    row.addProperty("user_id", member);
                    row.addProperty("name", field(member, "name"));
                    row.addProperty("icon", field(member, "icon"));
                    row.addProperty("icon_url", url(field(member, "icon")));
                    list.add(row);
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", members.size());
                data.add("member_list", list);
                return ok(data);
            }
            default:
                return error(404, "no such path");
        }
    }

    private JsonObject fansInfo(int host, int me, Set<Integer> members, int cost) {
        boolean joined = members.contains(me);
        String hostName = field(host, "name");
        JsonObject anchor = new JsonObject();
        anchor.addProperty("id", host);
        anchor.addProperty("name", hostName);
        anchor.addProperty("icon", field(host, "icon"));
        anchor.addProperty("icon_url", url(field(host, "icon")));
        anchor.addProperty("desc", hostName + "的粉丝团");
        anchor.addProperty("count", members.size());
        JsonArray privileges = new JsonArray();
        for (JsonElement e : fansGroup.has("privileges") ? fansGroup.getAsJsonArray("privileges") : new JsonArray()) {
            JsonObject privilege = e.getAsJsonObject().deepCopy();
            privilege.addProperty("state", joined ? 1 : 0);
            privileges.add(privilege);
        }
        JsonObject privilegeList = new JsonObject();
        privilegeList.addProperty("cost", cost);
        privilegeList.add("list", privileges);
        JsonObject data = new JsonObject();
        data.addProperty("joined", joined);
        data.addProperty("silent", false);
        data.add("anchor_info", anchor);
        data.add("privilege_list", privilegeList);
        if (joined) {
            JsonObject audience = new JsonObject();
            audience.addProperty("name", field(me, "name"));
            audience.addProperty("icon", url(field(me, "icon")));
            audience.addProperty("desc", "已加入" + hostName + "的粉丝团");
            audience.addProperty("current", privileges.size());
            audience.addProperty("total", privileges.size());
            audience.add("has_privilege", privileges);
            data.add("audience_info", audience);
        }
        return data;
    }

    private boolean exists(int user) {
        synchronized (lock) {
            return users.containsKey(user);
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The session token as the app sends it (as the router reads it). */
    private static String token(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("token");
        if (t == null) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) t = auth.replaceFirst("(?i)^bearer\\s+", "");
        }
        String utk = ex.getRequestHeaders().getFirst("utk");  // the app's {"udid":..., "atk":...}
        if (t == null && utk != null && utk.startsWith("{")) {
            JsonElement atk = JsonParser.parseString(utk).getAsJsonObject().get("atk");
            t = atk == null ? null : atk.getAsString();
        }
        return t;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> p = new LinkedHashMap<>();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            p.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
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
        return path.isEmpty() || path.startsWith("http") ? path : baseUrl.get() + path;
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
