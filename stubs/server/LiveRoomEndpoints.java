// Part of the stand-in for the app's backend server, which cannot be had here: what a live
// room does beyond entering it, over the rooms LiveEndpoints keeps, their chat rooms (Live_common_Endpoints)
// and the users' diamonds (RedBagEndpoints). What the room's users see of each other goes to the room's chat
// room (IM group "<room id>") as the server's custom messages {userAction, actionParam} (ImEndpoints.postToRoom,
// every member, the sender too), as the room screen reads them (LiveTrtcRootPresenter.handleImCmd).
// - The gifts (seed.json's "live_gifts": gift_id, name, price in diamonds, icon): GET /v2/live/gift/list/info/{room}
//   the gift wall's config (one tab, "recommended", and the signed-in user's diamonds); GET
//   /v1/live/gift/list/{room}/{tag} the tab's gifts; GET /v2/live/gift/files_list/{room} the gifts and diamonds
//   (answered as GiftInfos itself, no state); GET /v1/live/gift/list/{room} (a song room's gift panel) the same
//   as the answer's data. GET /v2/live/gift/send/{room}/{gift_id}: the gift's price is taken
//   from the sender's diamonds (401001 "当前余额不足" when they do not cover it; 401 signed out; 10010 when the
//   room is not live), the host's room keeps the diamonds it got, and the room hears it (2116: the gift, its
//   sender and the room); answers the diamonds left.
// - POST /live/{room}/send_text {content} (2077: the text), POST /live/{room}/send_like {content, image_name}
//   (2077 with the like's image name): signed in, in a live room; 400 for an empty text.
// - GET /v1/live/join_live_room/{room} (signed in): besides LiveWatch's answer, the user is counted in the
//   audience and, when new there, the room hears it (10001 "<name> 加入直播间"); this handler answers null there.
//   GET /live/audience/quit_room {anchor_id}: the user leaves the host's living room (10002 from the user).
//   GET /live/{room}/room_info: LiveWatch's answer with follow_state, whether the user follows the host (0 no, 1 yes,
//   2 both follow each other).
// - Hosting: POST /v1/live/create_live_room: the signed-in user's room (the living one, else the last one, else
//   a new one; a living one's chat room opened with the host in it) with auth_status 1 for a host (a user with a room, or who sent the real-name check,
//   /v1/live/authenticate_id_card), else 6 with passport_status and passport_text (the real-name page).
//   POST /v1/live/update_publish_image {room_id, name, logo_path, logo_server_path}: the host's room goes live
//   with that title and cover, and its chat room is opened with the host in it; 403 for another's room.
//   GET /live/{room}/new_followers {start, length}: the users who followed the host after the live began, a page.
//   GET /live/{room}/redpack/pre_create: a room red packet's options (seed.json's "live_red_packet": totals, numbers,
//   words). POST /qiniu/live/{room}/update_link_status {linkUser}: the host's mic users, kept (links).
//   GET /live/{room}/end_info: the host's finish page: the room's live ends (the stream-end notice the real
//   server gets from the video service has no stand-in here, so the host's finish page is when it ends), the
//   room hears 10002 from its host, and the answer holds the live's duration, how many entered, the
//   diamonds given and the new followers.
// Other paths answer null.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveRoomEndpoints {
    private static final Pattern GIFT_INFO = Pattern.compile("/v2/live/gift/list/info/(\\d+)");
    private static final Pattern GIFT_LIST = Pattern.compile("/v1/live/gift/list/(\\d+)/(\\w+)");
    private static final Pattern GIFT_FILES = Pattern.compile("/v2/live/gift/files_list/(\\d+)");
    private static final Pattern GIFT_ROOM = Pattern.compile("/v1/live/gift/list/(\\d+)");
    private static final Pattern GIFT_SEND = Pattern.compile("/v2/live/gift/send/(\\d+)/(\\w+)");
    private static final Pattern SEND = Pattern.compile("/live/(\\d+)/send_(text|like)");
    private static final Pattern JOIN = Pattern.compile("/v1/live/join_live_room/(\\d+)");
    private static final Pattern END_INFO = Pattern.compile("/live/(\\d+)/end_info");
    private static final Pattern ROOM_INFO = Pattern.compile("/live/(\\d+)/room_info");
    private static final Pattern NEW_FOLLOWERS = Pattern.compile("/live/(\\d+)/new_followers");
    private static final Pattern LINK_STATUS = Pattern.compile("/qiniu/live/(\\d+)/update_link_status");
    private static final Pattern RED_PACKET_OPTIONS = Pattern.compile("/live/(\\d+)/redpack/pre_create");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Set<String> follows;
    private final LiveEndpoints rooms;
    private final ImEndpoints im;
    private final Live_common_Endpoints chatRooms;
    private final RedBagEndpoints wallet;
    /** gift id -> {gift_id, name, price, icon} */
    private final Map<String, JsonObject> gifts = new LinkedHashMap<>();
    /** room id -> what its current live counts: {started, diamonds, entered: [user ids], followers_before: [ids]} */
    private final Map<Integer, JsonObject> lives = new HashMap<>();

    public LiveRoomEndpoints(Object lock, Map<Integer, JsonObject> users, Set<String> follows, LiveEndpoints rooms,
                              ImEndpoints im, Live_common_Endpoints chatRooms, RedBagEndpoints wallet, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        this.follows = follows;
        this.rooms = rooms;
        this.im = im;
        this.chatRooms = chatRooms;
        this.wallet = wallet;
        if (seed.has("live_gifts")) {
            for (JsonElement e : seed.getAsJsonArray("live_gifts")) {
                gifts.put(e.getAsJsonObject().get("gift_id").getAsString(), e.getAsJsonObject());
            }
        }
        redPacketOptions = seed.has("live_red_packet") ? seed.getAsJsonObject("live_red_packet") : new JsonObject();
    }

    private final JsonObject redPacketOptions;
    /** room id -> the users on the room's mic, as its host last sent them (userId, isVideo) */
    final Map<Integer, JsonElement> links = new java.util.HashMap<>();

    /** The whole JSON answer for one of these paths (p: the query and form values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher m;
        if ((m = GIFT_INFO.matcher(path)).matches()) return ok(wallConfig(me));
        if ((m = GIFT_LIST.matcher(path)).matches()) {
            JsonObject data = new JsonObject();
            data.addProperty("gift_tag", m.group(2));
            data.add("gift_list", "recommended".equals(m.group(2)) ? giftList() : new JsonArray());
            return ok(data);
        }
        if ((m = GIFT_FILES.matcher(path)).matches() || GIFT_ROOM.matcher(path).matches()) {
            JsonObject infos = new JsonObject();
            infos.addProperty("diamond_count", String.valueOf(me == null ? 0 : diamonds(me)));
            infos.addProperty("bean_count", "0");
            infos.add("gift_list", giftList());
            return GIFT_ROOM.matcher(path).matches() ? ok(infos) : infos.toString();
        }
        if ((m = GIFT_SEND.matcher(path)).matches()) return sendGift(Integer.parseInt(m.group(1)), m.group(2), me);
        if ((m = SEND.matcher(path)).matches()) return send(Integer.parseInt(m.group(1)), m.group(2), p, me);
        if ((m = ROOM_INFO.matcher(path)).matches()) return roomInfo(path, p, me, Integer.parseInt(m.group(1)));
        if ((m = JOIN.matcher(path)).matches()) {
            if (me != null) entered(Integer.parseInt(m.group(1)), me);
            return null;  // the room itself is LiveWatch's answer
        }
        if (path.equals("/live/audience/quit_room")) return quit(p.get("anchor_id"), me);
        if (path.equals("/v1/live/create_live_room")) return createRoom(me);
        if (path.equals("/v1/live/update_publish_image")) return publish(p, me);
        if ((m = END_INFO.matcher(path)).matches()) return endInfo(Integer.parseInt(m.group(1)), me);
        if ((m = NEW_FOLLOWERS.matcher(path)).matches()) return newFollowers(Integer.parseInt(m.group(1)), p, me);
        if ((m = RED_PACKET_OPTIONS.matcher(path)).matches()) {
            if (me == null) return error(401, "please log in");
            return rooms.room(Integer.parseInt(m.group(1))) == null ? error(404, "直播间不存在") : ok(redPacketOptions.deepCopy());
        }
        if ((m = LINK_STATUS.matcher(path)).matches()) {
            if (me == null) return error(401, "please log in");
            JsonObject room = rooms.room(Integer.parseInt(m.group(1)));
            if (room == null) return error(404, "直播间不存在");
            if (room.get("host_id").getAsInt() != me) return error(403, "不是你的直播间");
            synchronized (this) {
                links.put(Integer.parseInt(m.group(1)), com.google.gson.JsonParser.parseString(p.getOrDefault("linkUser", "[]")));
            }
            return ok(new JsonObject());
        }
        return null;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The users who followed the host after the room's live began, a page from start. */
    private String newFollowers(int roomId, Map<String, String> p, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject room = rooms.room(roomId);
        if (room == null) return error(404, "直播间不存在");
        int host = room.get("host_id").getAsInt();
        Set<String> before = new HashSet<>();
        synchronized (this) {
            for (JsonElement e : live(roomId).getAsJsonArray("followers_before")) before.add(e.getAsString());
        }
        int start = number(p.get("start"), 0), length = number(p.get("length"), 20);
        JsonArray list = new JsonArray();
        synchronized (lock) {
            int seen = 0;
            for (String f : follows) {
                if (!f.endsWith(":" + host) || before.contains(f) || seen++ < start || list.size() >= length) continue;
                int id = Integer.parseInt(f.substring(0, f.indexOf(':')));
                JsonObject u = users.get(id);
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("name", u != null && u.has("name") ? u.get("name").getAsString() : "");
                o.addProperty("icon", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
                o.addProperty("icon_url", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
                o.addProperty("rank", start + list.size() + 1);
                o.addProperty("follow_state", MineEndpoints.followState(follows, host, id));
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("user_list", list);
        return ok(data);
    }

    // ---- gifts ----

    private JsonObject wallConfig(Integer me) {
        JsonObject data = new JsonObject();
        data.addProperty("diamond_count", String.valueOf(me == null ? 0 : diamonds(me)));
        data.addProperty("bean_count", "0");
        data.addProperty("luck_count_str", "");
        JsonArray tags = new JsonArray();
        JsonObject tag = new JsonObject();
        tag.addProperty("id", 1);
        tag.addProperty("name", "礼物");
        tag.addProperty("gift_tag", "recommended");
        tags.add(tag);
        data.add("tag_config", tags);
        return data;
    }

    private JsonArray giftList() {
        JsonArray list = new JsonArray();
        for (JsonObject g : gifts.values()) {
            JsonObject item = new JsonObject();
            item.addProperty("gift_id", g.get("gift_id").getAsString());
            item.addProperty("name", g.get("name").getAsString());
            item.addProperty("price", g.get("price").getAsInt());
            item.addProperty("icon", g.has("icon") ? g.get("icon").getAsString() : "");
            item.addProperty("gift_tag", "recommended");
            item.addProperty("type", 0);
            list.add(item);
        }
        return list;
    }

    private int diamonds(int user) {
        synchronized (wallet) {
            return wallet.diamonds(user);
        }
    }

    private String sendGift(int roomId, String giftId, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject room = rooms.room(roomId);
        if (room == null || !room.get("living").getAsBoolean()) return error(10010, "直播已结束");
        JsonObject gift = gifts.get(giftId);
        if (gift == null) return error(404, "礼物不存在");
        int price = gift.get("price").getAsInt();
        int left;
        synchronized (wallet) {
            int have = wallet.diamonds(me);
            if (have < price) {
                JsonObject data = new JsonObject();
                data.addProperty("error_msg", "当前余额不足");
                data.addProperty("diamond_count", String.valueOf(have));
                JsonObject o = new JsonObject();
                o.addProperty("state", 401001);
                o.addProperty("msg", "当前余额不足");
                o.add("data", data);
                return o.toString();
            }
            left = have - price;
            wallet.diamonds.put(me, left);
        }
        synchronized (this) {
            JsonObject live = live(roomId);
            live.addProperty("diamonds", live.get("diamonds").getAsInt() + price);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("id", giftId);
        msg.addProperty("name", gift.get("name").getAsString());
        msg.addProperty("icon", gift.has("icon") ? gift.get("icon").getAsString() : "");
        msg.addProperty("c", 1);
        msg.addProperty("gift_count", 1);
        msg.addProperty("type", 0);
        msg.addProperty("ts", System.currentTimeMillis());
        msg.addProperty("room_id", String.valueOf(roomId));
        msg.add("u", liveUser(me));
        msg.add("tu", liveUser(room.get("host_id").getAsInt()));
        post(me, roomId, 2116, msg);
        JsonObject data = new JsonObject();
        data.addProperty("diamond_count", String.valueOf(left));
        data.addProperty("bean_count", "0");
        data.addProperty("gift_id", giftId);
        data.addProperty("ts", System.currentTimeMillis());
        return ok(data);
    }

    // ---- chat and likes ----

    private String send(int roomId, String kind, Map<String, String> p, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject room = rooms.room(roomId);
        if (room == null || !room.get("living").getAsBoolean()) return error(10010, "直播已结束");
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) return error(400, "内容不能为空");
        JsonObject msg = new JsonObject();
        msg.addProperty("text", content);
        msg.addProperty("user_name_color", "");
        if ("like".equals(kind)) msg.addProperty("image_name", p.getOrDefault("image_name", ""));
        post(me, roomId, 2077, msg);
        JsonObject data = new JsonObject();
        if ("text".equals(kind)) data.addProperty("cloud_game_joined", false);
        return ok(data);
    }

    /** LiveWatch's room info, with whether the user follows the host (follow_state 0, 1, or 2 for each other). */
    private String roomInfo(String path, Map<String, String> p, Integer me, int roomId) {
        String text = new Live_watch_Endpoints(users, rooms).handle(path, p, me);
        JsonObject room = rooms.room(roomId);
        if (text == null || room == null) return text;
        JsonObject answer = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
        if (answer.has("data") && me != null) {
            int state;
            synchronized (lock) {
                state = MineEndpoints.followState(follows, me, room.get("host_id").getAsInt());
            }
            answer.getAsJsonObject("data").addProperty("follow_state", state);
        }
        return answer.toString();
    }

    // ---- entering and leaving ----

    private void entered(int roomId, int me) {
        JsonObject room = rooms.room(roomId);
        if (room == null || !room.get("living").getAsBoolean() || room.get("host_id").getAsInt() == me) return;
        if (!rooms.enter(roomId, me)) return;
        synchronized (this) {
            JsonArray entered = live(roomId).getAsJsonArray("entered");
            boolean seen = false;
            for (JsonElement e : entered) seen |= e.getAsInt() == me;
            if (!seen) entered.add(me);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("text", name(me) + " 加入直播间");
        post(me, roomId, 10001, msg);
    }

    private String quit(String anchorId, Integer me) {
        if (me == null) return error(401, "please log in");
        int host;
        try {
            host = Integer.parseInt(anchorId);
        } catch (NumberFormatException | NullPointerException e) {
            return error(404, "no such host");
        }
        synchronized (lock) {
            if (!users.containsKey(host)) return error(404, "no such host");
        }
        int roomId = rooms.roomOfHost(host);
        if (rooms.leave(roomId, me)) post(me, roomId, 10002, new JsonObject());
        return ok(new JsonObject());
    }

    // ---- hosting ----

    private String createRoom(Integer me) {
        if (me == null) return error(401, "please log in");
        int roomId = rooms.roomOfHost(me);
        JsonObject room = rooms.room(roomId);
        boolean host = chatRooms.realNamed(me) || !room.get("title").getAsString().isEmpty();
        // A host back in its living room finds its chat room open, as publish() opened it
        if (room.get("living").getAsBoolean()) chatRooms.openChatRoom(String.valueOf(roomId), me);
        JsonObject data = new JsonObject();
        data.addProperty("room_id", roomId);
        data.addProperty("id", roomId);
        data.addProperty("stream_id", roomId);
        data.addProperty("live_type", 0);
        data.addProperty("living", room.get("living").getAsBoolean());
        data.addProperty("host_id", String.valueOf(me));
        data.addProperty("host_name", name(me));
        data.addProperty("title", room.get("title").getAsString());
        data.addProperty("logo_url", room.has("cover") ? room.get("cover").getAsString() : "");
        data.addProperty("localUserId", String.valueOf(me));
        data.addProperty("auth_status", host ? 1 : 6);
        if (!host) {
            data.addProperty("passport_status", 0);
            data.addProperty("passport_text", "开播前请先完成实名认证");
        }
        JsonObject sdk = new JsonObject();
        sdk.addProperty("isTrtc", true);
        sdk.addProperty("videoWidth", 720);
        sdk.addProperty("videoHeight", 1280);
        sdk.addProperty("fps", 15);
        data.add("live_param", sdk);
        return ok(data);
    }

    private String publish(Map<String, String> p, Integer me) {
        if (me == null) return error(401, "please log in");
        int roomId;
        try {
            roomId = Integer.parseInt(p.getOrDefault("room_id", ""));
        } catch (NumberFormatException e) {
            return error(404, "直播间不存在");
        }
        JsonObject room = rooms.room(roomId);
        if (room == null) return error(404, "直播间不存在");
        if (room.get("host_id").getAsInt() != me) return error(403, "不是你的直播间");
        String cover = p.get("logo_server_path");
        if (cover == null || cover.isEmpty() || "null".equals(cover)) cover = p.get("logo_path");
        rooms.startLive(roomId, p.get("name"), cover);
        chatRooms.openChatRoom(String.valueOf(roomId), me);
        synchronized (this) {
            JsonObject live = new JsonObject();
            live.addProperty("started", System.currentTimeMillis());
            live.addProperty("diamonds", 0);
            live.add("entered", new JsonArray());
            JsonArray fans = new JsonArray();
            synchronized (lock) {
                for (String f : follows) if (f.endsWith(":" + me)) fans.add(f);
            }
            live.add("followers_before", fans);
            lives.put(roomId, live);
        }
        JsonObject data = new JsonObject();
        data.addProperty("marked_count", 0);
        return ok(data);
    }

    private String endInfo(int roomId, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonObject room = rooms.room(roomId);
        if (room == null) return error(404, "直播间不存在");
        if (room.get("host_id").getAsInt() != me) return error(403, "不是你的直播间");
        boolean wasLiving = room.get("living").getAsBoolean();
        rooms.endLive(roomId);
        if (wasLiving) post(me, roomId, 10002, new JsonObject());
        JsonObject live;
        synchronized (this) {
            live = live(roomId).deepCopy();
        }
        Set<String> before = new HashSet<>();
        for (JsonElement e : live.getAsJsonArray("followers_before")) before.add(e.getAsString());
        int newFollowers = 0;
        synchronized (lock) {
            for (String f : follows) if (f.endsWith(":" + me) && !before.contains(f)) newFollowers++;
        }
        long seconds = Math.max(0, (System.currentTimeMillis() - live.get("started").getAsLong()) / 1000);
        JsonObject data = new JsonObject();
        data.addProperty("duration", String.valueOf(seconds));
        data.addProperty("duration_str", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        data.addProperty("member_count", live.getAsJsonArray("entered").size());
        data.addProperty("live_diamonds", String.valueOf(live.get("diamonds").getAsInt()));
        data.addProperty("gift", String.valueOf(live.get("diamonds").getAsInt()));
        data.addProperty("new_follower_count", newFollowers);
        data.addProperty("follower", String.valueOf(newFollowers));
        data.addProperty("live_coins", "0");
        data.addProperty("luck_diamonds", "0");
        data.addProperty("luck_coins", "0");
        data.addProperty("turntable_coins", "0");
        data.addProperty("total_coins", "0");
        data.addProperty("experience_text", "");
        return ok(data);
    }

    /** The room's current live counts (a seeded live that no host started here counts from now). */
    private JsonObject live(int roomId) {
        return lives.computeIfAbsent(roomId, id -> {
            JsonObject live = new JsonObject();
            live.addProperty("started", System.currentTimeMillis());
            live.addProperty("diamonds", 0);
            live.add("entered", new JsonArray());
            live.add("followers_before", new JsonArray());
            return live;
        });
    }

    // ---- the room's chat room ----

    /** Posts {userAction, actionParam} from sender to the room's chat room, as a custom IM message. */
    private void post(int sender, int roomId, int action, JsonObject param) {
        JsonObject cmd = new JsonObject();
        cmd.addProperty("userAction", action);
        cmd.addProperty("actionParam", param.toString());
        JsonObject elem = new JsonObject();
        elem.addProperty("type", 2);  // V2TIM_ELEM_TYPE_CUSTOM
        elem.addProperty("data", Base64.getEncoder().encodeToString(cmd.toString().getBytes(StandardCharsets.UTF_8)));
        JsonArray elems = new JsonArray();
        elems.add(elem);
        im.postToRoom(sender, String.valueOf(roomId), elems);
    }

    private JsonObject liveUser(int id) {
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(id));
        u.addProperty("name", name(id));
        JsonObject user;
        synchronized (lock) {
            user = users.get(id);
        }
        String icon = user != null && user.has("icon") ? user.get("icon").getAsString() : "";
        u.addProperty("icon", icon);
        u.addProperty("icon_url", icon);
        return u;
    }

    private String name(int id) {
        synchronized (lock) {
            JsonObject u = users.get(id);
            return u != null && u.has("name") ? u.get("name").getAsString() : String.valueOf(id);
        }
    }

    private static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "");
        o.add("data", data);
        return o.toString();
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
