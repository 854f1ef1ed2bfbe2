// Part of the stand-in for the app's backend server, which cannot be had here: the people a member may invite
// into a group (GroupClassInviteFriendsActivity's tabs, through GroupInviteFriendsPresenter), over the groups
// FindEndpoints keeps and the users and follows the server holds. Each person: {id, name, icon, gender, seq (the
// user id), summary, vip, invite_state: 3 already a member, else 1 (may be invited)}; a page is size people after
// the one whose seq is page (0: from the first), by user id.
// - GET /v1/group/{group_id}/invite_friends: the users the asker follows.
// - GET /v1/group/{group_id}/invite_recommend: the other users, those the asker does not follow.
// - GET /v1/group/{group_id}/invite_member_friends (user_id): the users the group's members follow.
// - GET /v1/group/{group_id}/invite_search (kw): the users the asker follows whose names hold kw.
// - GET /v1/group/{group_id}/invite_friend (friend_id): the friend joins the group (GroupEndpoints' invitation);
//   the answer lists the friend as the page shows them now.
// - GET /group/{group_id}/check_full: {full}, with a message when the group has no room left.
// Signed in only (401). handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupInviteEndpoints {
    private static final Pattern LIST = Pattern.compile("/v1/group/(\\w+)/(invite_friends|invite_recommend|invite_member_friends|invite_search|invite_friend)");
    private static final Pattern FULL = Pattern.compile("/group/(\\w+)/check_full");

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Set<String> follows;  // "userId:targetId"
    private final FindEndpoints find;

    public GroupInviteEndpoints(Object lock, Map<Integer, JsonObject> users, Set<String> follows, FindEndpoints find) {
        this.lock = lock;
        this.users = users;
        this.follows = follows;
        this.find = find;
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher list = LIST.matcher(path);
        Matcher full = FULL.matcher(path);
        if (!list.matches() && !full.matches()) return null;
        if (me == null) return error(401, "请先登录");
        synchronized (lock) {
            JsonObject g = find.group(list.matches() ? list.group(1) : full.group(1));
            if (g == null) return error(404, "群组不存在");
            Set<Integer> members = FindEndpoints.members(g);
            if (full.matches()) {
                boolean isFull = g.has("max_members") && members.size() >= g.get("max_members").getAsInt();
                JsonObject d = new JsonObject();
                d.addProperty("full", isFull);
                JsonObject o = ok(d);
                if (isFull) o.addProperty("msg", "群组已满员，暂时不可邀请");
                return o.toString();
            }
            List<Integer> people = new ArrayList<>();
            String kind = list.group(2);
            if (kind.equals("invite_friend")) {
                int friend = number(p.get("friend_id"));
                if (!users.containsKey(friend)) return error(404, "用户不存在");
                if (!members.contains(me)) return error(403, "只有群成员可以邀请");
                if (!members.contains(friend)) g.getAsJsonArray("member_ids").add(friend);
                members = FindEndpoints.members(g);
                people.add(friend);
            } else {
                for (int id : users.keySet()) {
                    if (id == me) continue;
                    boolean followed = follows.contains(me + ":" + id);
                    boolean take;
                    switch (kind) {
                        case "invite_friends": take = followed; break;
                        case "invite_recommend": take = !followed; break;
                        case "invite_search":
                            String kw = p.getOrDefault("kw", "");
                            take = followed && !kw.isEmpty() && name(id).contains(kw);
                            break;
                        default:
                            take = false;
                            for (int member : members) take |= member != id && follows.contains(member + ":" + id);
                    }
                    if (take) people.add(id);
                }
                people.sort(Integer::compare);
                int after = number(p.get("page"));
                people.removeIf(id -> id <= after);
                int size = p.containsKey("size") ? number(p.get("size")) : 20;
                if (people.size() > size) people = new ArrayList<>(people.subList(0, size));
            }
            JsonArray rows = new JsonArray();
            for (int id : people) rows.add(person(id, members.contains(id)));
            return ok(rows).toString();
        }
    }

    private JsonObject person(int id, boolean member) {
        JsonObject u = users.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name(id));
        o.addProperty("icon", u.has("icon") ? u.get("icon").getAsString() : "");
        o.addProperty("gender", u.has("gender") ? u.get("gender").getAsString() : "");
        o.addProperty("seq", id);
        o.addProperty("summary", "");
        o.addProperty("vip", u.has("vip") ? u.get("vip").getAsInt() : 0);
        o.addProperty("invite_state", member ? 3 : 1);
        return o;
    }

    private String name(int id) {
        JsonObject u = users.get(id);
        return u != null && u.has("name") ? u.get("name").getAsString() : "";
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject ok(com.google.gson.JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "");
        o.add("data", data);
        return o;
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
