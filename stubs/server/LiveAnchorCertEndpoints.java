// Part of the stand-in for the app's backend server, which cannot be had here: a host's anchor
// certification (the page LiveCertificationAnchorActivity). Both paths need a signed-in
// user (401 without).
// GET /live/auth_anchor/status: the user's certification. A certified host of seed.json's
// "anchor_certifications" (user_id, authStatus, task) gets that entry; a user whose application
// waits gets 2; any other user -1 (not applied yet, the commit screen). Each answer carries the
// seed's "introduce_url" (the page explaining the certification).
// POST /live/auth_anchor/apply {intro, liveStyle, hardwarePhotoPath, backgroundPhotoPath,
// cardPhotoPath, storge}: kept on the user ("anchor_cert", each new one replacing the last) when
// the two texts and the three uploaded photos are all there, else refused (400) and not kept; a
// certified host is refused (403).
// GET /live/card/setting (the dress-up page, LiveUserDressUpActivity): seed.json's "live_cards" (id,
// name, text, thumb, card, head, head_wear, lock: 1 not unlocked) and the user's card_id (the one
// saved, else the first card). POST /live/card/setting {card_id}: saves the user's card; an unknown
// card is refused (404), a locked one too (403).
// GET /v2/user/wealth_setting (the wealth list hiding settings, WealthListHiddenSettingActivity):
// seed.json's "wealth_hiding" items (key, title) with the user's switch each (push "1" on, "0" by
// default). POST /v2/user/push_wealth_setting {message: [{key, push}]}: keeps the switches sent;
// turning one on needs the wealth level of "min_level" (the user's, kept as "wealth_level" on the user:
// 0 for every user until the diamonds it spends raise it, which only a test's own call (wealthLevel)
// stands for here): below it nothing is kept and the answer is 471 with the level asked for.
// GET /v1/user/rich_level_info: the user's wealth level (level), with no level news (title, content), as
// none is kept.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class LiveAnchorCertEndpoints {
    private static final String[] APPLY_FIELDS = {"intro", "liveStyle", "hardwarePhotoPath", "backgroundPhotoPath", "cardPhotoPath"};
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final JsonArray certified;
    private final String introduceUrl;
    private final JsonArray cards;
    private final JsonObject hiding;

    public LiveAnchorCertEndpoints(Object lock, Map<Integer, JsonObject> users, JsonObject seed) {
        this.lock = lock;
        this.users = users;
        JsonObject cert = seed.has("anchor_certifications") ? seed.getAsJsonObject("anchor_certifications") : new JsonObject();
        this.certified = cert.has("hosts") ? cert.getAsJsonArray("hosts") : new JsonArray();
        this.introduceUrl = cert.has("introduce_url") ? cert.get("introduce_url").getAsString() : "";
        this.cards = seed.has("live_cards") ? seed.getAsJsonArray("live_cards") : new JsonArray();
        this.hiding = seed.has("wealth_hiding") ? seed.getAsJsonObject("wealth_hiding") : new JsonObject();
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        if (path.equals("/live/card/setting")) return cards(p, me);
        if (path.equals("/v2/user/wealth_setting") || path.equals("/v2/user/push_wealth_setting")) return hiding(path, p, me);
        if (path.equals("/v1/user/rich_level_info")) {  // the user's wealth level; no level news is kept
            if (me == null) return error(401, "please log in");
            JsonObject data = new JsonObject();
            synchronized (lock) {
                JsonObject user = users.get(me);
                data.addProperty("level", user != null && user.has("wealth_level") ? user.get("wealth_level").getAsInt() : 0);
            }
            return answer(data);
        }
        if (!path.equals("/live/auth_anchor/status") && !path.equals("/live/auth_anchor/apply")) return null;
        if (me == null) return error(401, "please log in");
        synchronized (lock) {
            JsonObject user = users.get(me);
            if (user == null) return error(401, "please log in");
            JsonObject host = certifiedHost(me);
            if (path.equals("/live/auth_anchor/apply")) {
                if (host != null) return error(403, "你已是认证主播");
                JsonObject apply = new JsonObject();
                for (String f : APPLY_FIELDS) {
                    String v = p.get(f);
                    if (v == null || v.isEmpty()) return error(400, "请完整填写认证资料");
                    apply.addProperty(f, v);
                }
                apply.addProperty("storge", p.get("storge"));
                user.add("anchor_cert", apply);
                return answer(new com.google.gson.JsonPrimitive("ok"));
            }
            JsonObject status = new JsonObject();
            if (host != null) {
                status.add("authStatus", host.get("authStatus"));
                if (host.has("task")) status.add("task", host.get("task"));
            } else {
                status.addProperty("authStatus", user.has("anchor_cert") ? 2 : -1);
            }
            status.addProperty("introduce_url", introduceUrl);
            return answer(status);
        }
    }

    private String cards(Map<String, String> p, Integer me) {
        if (me == null) return error(401, "please log in");
        synchronized (lock) {
            JsonObject user = users.get(me);
            if (user == null) return error(401, "please log in");
            String wanted = p.get("card_id");
            if (wanted != null) {
                JsonObject card = null;
                for (JsonElement e : cards) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(wanted)) card = e.getAsJsonObject();
                }
                if (card == null) return error(404, "没有这张资料卡");
                if (card.has("lock") && card.get("lock").getAsInt() != 0) return error(403, "这张资料卡还未解锁");
                user.addProperty("live_card_id", card.get("id").getAsInt());
                return answer(new com.google.gson.JsonPrimitive("ok"));
            }
            JsonObject data = new JsonObject();
            data.add("card_list", cards.deepCopy());
            int current = user.has("live_card_id") ? user.get("live_card_id").getAsInt()
                    : cards.size() > 0 ? cards.get(0).getAsJsonObject().get("id").getAsInt() : 0;
            data.addProperty("card_id", current);
            return answer(data);
        }
    }

    private String hiding(String path, Map<String, String> p, Integer me) {
        if (me == null) return error(401, "please log in");
        JsonArray items = hiding.has("items") ? hiding.getAsJsonArray("items") : new JsonArray();
        synchronized (lock) {
            JsonObject user = users.get(me);
            if (user == null) return error(401, "please log in");
            JsonObject kept = user.has("wealth_hiding") ? user.getAsJsonObject("wealth_hiding") : new JsonObject();
            if (path.equals("/v2/user/push_wealth_setting")) {
                JsonObject sent = new JsonObject();
                boolean anyOn = false;
                for (JsonElement e : com.google.gson.JsonParser.parseString(p.getOrDefault("message", "[]")).getAsJsonArray()) {
                    JsonObject m = e.getAsJsonObject();
                    sent.addProperty(m.get("key").getAsString(), m.get("push").getAsInt() == 1 ? "1" : "0");
                    anyOn |= m.get("push").getAsInt() == 1;
                }
                int min = hiding.has("min_level") ? hiding.get("min_level").getAsInt() : 0;
                int level = user.has("wealth_level") ? user.get("wealth_level").getAsInt() : 0;
                if (anyOn && level < min) return error(471, "财富等级达到富" + min + "可以开启隐身功能");
                user.add("wealth_hiding", sent);
                return answer(new JsonObject());
            }
            JsonArray message = new JsonArray();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                String key = item.get("key").getAsString();
                item.addProperty("push", kept.has(key) ? kept.get(key).getAsString() : "0");
                message.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("message", message);
            return answer(data);
        }
    }

    /** A test's own call: the wealth level the user's spent diamonds reached. */
    public void wealthLevel(int userId, int level) {
        synchronized (lock) {
            users.get(userId).addProperty("wealth_level", level);
        }
    }

    /** The user's kept hiding switches (key to "1" or "0"), or null. */
    public JsonObject hiding(int userId) {
        synchronized (lock) {
            JsonObject user = users.get(userId);
            return user == null || !user.has("wealth_hiding") ? null : user.getAsJsonObject("wealth_hiding").deepCopy();
        }
    }

    /** The card the user saved last, or null. */
    public Integer savedCard(int userId) {
        synchronized (lock) {
            JsonObject user = users.get(userId);
            return user == null || !user.has("live_card_id") ? null : user.get("live_card_id").getAsInt();
        }
    }

    /** The anchor certification the user sent last, or null. */
    public JsonObject application(int userId) {
        synchronized (lock) {
            JsonObject user = users.get(userId);
            return user == null || !user.has("anchor_cert") ? null : user.getAsJsonObject("anchor_cert").deepCopy();
        }
    }

    /** The certified host's seed entry, or null. */
    private JsonObject certifiedHost(int userId) {
        for (JsonElement e : certified) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("user_id").getAsInt() == userId) return h;
        }
        return null;
    }

    private static String answer(JsonElement data) {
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
