// Part of the stand-in for the app's backend server, which cannot be had here: each user's
// diamonds and 彩钻 (cai coins), the diamond goods bought with cai coins, and the groups' red packets.
// A user starts with none, as a new user: diamonds come from paid orders (VideoGiftEndpoints) and red
// packets; nothing here gives cai coins.
// - GET /v1/diamond/exchange_info: {cai_coin_count, desc, goods}; POST /v1/diamond/{goods_id}/exchange
//   {place}: the goods' price in cai coins is taken and its diamonds given, {desc, cai_coin_count};
//   400 when the cai coins do not cover the price, 404 for no such goods.
// - POST /v2/group/{group_id}/redpack/create {total, num, desc | keyword} (group_id: the group's id,
//   not its IM id): the sender must be a member; total diamonds are taken from the sender (401001 when
//   the diamonds do not cover it; 400 when num < 1 or total < num) and split at random into num
//   packets of at least 1; the server posts the red packet to the group's chat as a custom message
//   from the sender, which reaches the sender's chat too ({userAction: 105, or 109 with a keyword, content: {kind, data: {code, red_desc,
//   red_status, status_desc}}}).
// - POST /v1/group/{group_id}/redpack/touch {code}: the packet as the signed-in user sees it
//   (red_status 409005 can be opened, 409006 opened by this user with diamond_count, 409007 all handed
//   out, 409004 expired after 24 hours); /redpack/open {code}: opens it: one packet's diamonds go to
//   the user (409006 with diamond_count), or 409007 / 409004; opening again answers what the user got.
// - GET /all_groups_redpack_notice: the user's groups with a red packet the user can still open (not
//   opened by the user, not all handed out, not expired), each {id: the group id, code, prefix, suffix:
//   the packet's words, im_id}, for the message tab's group rows.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedBagEndpoints {
    /** The diamond goods: id, name, diamonds given, price in cai coins, tag. */
    private static final Object[][] GOODS = {
            {"1", "10钻石", 10, 100, ""},
            {"2", "60钻石", 60, 600, "热门"},
            {"3", "300钻石", 300, 3000, ""},
    };
    static final long EXPIRES_MS = 24L * 3600 * 1000;
    private static final Pattern RED_CREATE = Pattern.compile("/v2/group/(\\w+)/redpack/create");
    private static final Pattern RED_OPEN = Pattern.compile("/v1/group/(\\w+)/redpack/(open|touch)");
    private static final Pattern EXCHANGE = Pattern.compile("/v1/diamond/(\\w+)/exchange");

    private static class Bag {
        String code, groupId, desc, keyword;
        int sender;
        long created;
        final List<Integer> left = new ArrayList<>();                    // the packets not taken yet
        final Map<Integer, Integer> taken = new LinkedHashMap<>();       // user -> diamonds
    }

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Function<String, JsonObject> groups;                   // group id -> the group
    private final ImEndpoints im;
    final Map<Integer, Integer> diamonds = new LinkedHashMap<>();
    private final Map<Integer, Integer> caiCoins = new LinkedHashMap<>();
    private final Map<String, Bag> bags = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextCode = 1;

    public RedBagEndpoints(Object lock, Map<Integer, JsonObject> users, Function<String, JsonObject> groups, ImEndpoints im) {
        this.lock = lock;
        this.users = users;
        this.groups = groups;
        this.im = im;
    }

    /** The whole JSON answer for one of these paths (p: the query and body values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher create = RED_CREATE.matcher(path);
        Matcher open = RED_OPEN.matcher(path);
        Matcher exchange = EXCHANGE.matcher(path);
        boolean info = path.equals("/v1/diamond/exchange_info");
        boolean notice = path.equals("/all_groups_redpack_notice");
        if (!create.matches() && !open.matches() && !exchange.matches() && !info && !notice) return null;
        if (me == null) return error(401, "please log in");
        synchronized (this) {
            if (info) return exchangeInfo(me);
            if (notice) return notice(me);
            if (exchange.matches()) return exchange(me, exchange.group(1));
            if (create.matches()) return create(me, create.group(1), p);
            return open(me, p.get("code"), open.group(2).equals("open"));
        }
    }

    private String exchangeInfo(int me) {
        JsonObject d = new JsonObject();
        d.addProperty("cai_coin_count", String.valueOf(caiCoins(me)));
        d.addProperty("desc", "彩钻可兑换钻石，钻石可用于发群红包");
        JsonArray goods = new JsonArray();
        for (Object[] g : GOODS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", (String) g[0]);
            o.addProperty("name", (String) g[1]);
            o.addProperty("display_price", g[3] + "彩钻");
            o.addProperty("desc", (String) g[4]);
            o.addProperty("isDefault", g[0].equals("2") ? 1 : 0);
            goods.add(o);
        }
        d.add("goods", goods);
        return ok(d);
    }

    private String exchange(int me, String goodsId) {
        for (Object[] g : GOODS) {
            if (!g[0].equals(goodsId)) continue;
            int price = (Integer) g[3];
            if (caiCoins(me) < price) return error(400, "彩钻不足");
            caiCoins.put(me, caiCoins(me) - price);
            diamonds.put(me, diamonds(me) + (Integer) g[2]);
            JsonObject d = new JsonObject();
            d.addProperty("desc", "兑换成功，获得" + g[2] + "钻石");
            d.addProperty("cai_coin_count", String.valueOf(caiCoins(me)));
            return ok(d);
        }
        return error(404, "goods not found");
    }

    private String create(int me, String groupId, Map<String, String> p) {
        JsonObject g;
        synchronized (lock) {
            g = groups.apply(groupId);
        }
        if (g == null) return error(404, "群组不存在");
        if (!FindEndpoints.members(g).contains(me)) return error(400, "你不是群成员");
        int total = number(p.get("total"));
        int num = number(p.get("num"));
        if (num < 1 || total < num) return error(400, "钻石数需大于等于红包个数");
        if (diamonds(me) < total) return error(401001, "当前余额不足");
        diamonds.put(me, diamonds(me) - total);
        Bag bag = new Bag();
        bag.code = "rb" + nextCode++;
        bag.groupId = groupId;
        bag.sender = me;
        bag.created = System.currentTimeMillis();
        bag.keyword = p.get("keyword");
        bag.desc = bag.keyword != null ? bag.keyword : p.get("desc");
        int rest = total;
        for (int i = num; i > 1; i--) {
            int most = rest - (i - 1);                      // leave at least 1 for each packet after this one
            int share = 1 + random.nextInt(Math.max(1, Math.min(most, 2 * rest / i)));  // twice the mean at most
            bag.left.add(share);
            rest -= share;
        }
        bag.left.add(rest);
        bags.put(bag.code, bag);

        JsonObject data = new JsonObject();
        data.addProperty("code", bag.code);
        data.addProperty("red_desc", bag.desc);
        data.addProperty("red_status", "409005");
        data.addProperty("status_desc", "领取红包");
        data.addProperty("office_title", "群红包");
        JsonObject content = new JsonObject();
        content.addProperty("kind", "[群红包]");
        content.add("data", data);
        JsonObject custom = new JsonObject();
        custom.addProperty("userAction", bag.keyword != null ? 109 : 105);
        custom.add("content", content);
        JsonObject elem = new JsonObject();
        elem.addProperty("type", 2);
        elem.addProperty("data", Base64.getEncoder().encodeToString(custom.toString().getBytes(StandardCharsets.UTF_8)));
        elem.addProperty("desc", "[群红包]");
        JsonArray elems = new JsonArray();
        elems.add(elem);
        im.postToRoom(me, g.has("im_group_id") ? g.get("im_group_id").getAsString() : groupId, elems);
        return ok(new JsonObject());
    }

    /** The groups of the user's with a red packet the user can still open: the latest such packet each. */
    private String notice(int me) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (Bag bag : bags.values()) {
            if (bag.taken.containsKey(me) || bag.left.isEmpty() || System.currentTimeMillis() - bag.created > EXPIRES_MS
                    || !bag.groupId.matches("\\d{1,9}")) continue;
            JsonObject g;
            synchronized (lock) {
                g = groups.apply(bag.groupId);
            }
            if (g == null || !FindEndpoints.members(g).contains(me)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(bag.groupId));
            o.addProperty("code", bag.code);
            o.addProperty("prefix", "[红包]");
            o.addProperty("suffix", bag.desc == null ? "" : bag.desc);
            o.addProperty("im_id", g.has("im_group_id") ? g.get("im_group_id").getAsString() : bag.groupId);
            latest.put(bag.groupId, o);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : latest.values()) list.add(o);
        JsonObject d = new JsonObject();
        d.add("groups", list);
        return ok(d);
    }

    private String open(int me, String code, boolean take) {
        Bag bag = code == null ? null : bags.get(code);
        if (bag == null) return error(400, "红包不存在");
        int status;
        if (bag.taken.containsKey(me)) {
            status = 409006;
        } else if (System.currentTimeMillis() - bag.created > EXPIRES_MS) {
            status = 409004;
        } else if (bag.left.isEmpty()) {
            status = 409007;
        } else if (take) {
            int share = bag.left.remove(0);
            bag.taken.put(me, share);
            diamonds.put(me, diamonds(me) + share);
            status = 409006;
        } else {
            status = 409005;
        }
        JsonObject d = new JsonObject();
        d.addProperty("code", bag.code);
        d.addProperty("red_status", status);
        d.addProperty("desc", bag.desc);
        d.addProperty("red_desc", "发了一个红包，共" + (bag.left.size() + bag.taken.size()) + "个，已领" + bag.taken.size() + "个");
        if (bag.taken.containsKey(me)) d.addProperty("diamond_count", bag.taken.get(me));
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(bag.sender));
        synchronized (lock) {
            JsonObject u = users.get(bag.sender);
            user.addProperty("name", u != null && u.has("name") ? u.get("name").getAsString() : "");
            user.addProperty("icon_url", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
        }
        d.add("user", user);
        return ok(d);
    }

    int diamonds(int user) {
        return diamonds.getOrDefault(user, 0);
    }

    private int caiCoins(int user) {
        return caiCoins.getOrDefault(user, 0);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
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
