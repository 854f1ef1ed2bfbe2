// Part of the stand-in for the app's backend server, which cannot be had here, and the server side of
// the Tencent IM replacement (stubs/com/tencent/imsdk/v2): it keeps the one-to-one conversations
// between the stand-in's users and answers from what it keeps.
// - POST /im/user_sig (the app's login token): issues the signed-in user's IM signature
//   {user_id, user_sig}; 401 without a login.
// - The IM calls carry {sig} (the signature the user signed in with); an unknown one answers 70001.
//   /im/login {user_id, user_sig}: the user's profile {user_id, nick, face_url}, or 70001 when the
//   signature is not the one issued to that user; what came for the user before is left to the
//   history and the unread counts (the poll answers what comes after).
//   /im/send {sig, receiver, elems}: keeps the message (msg_id, seq, sender, receiver, timestamp,
//   elems), counts it unread for the receiver and queues it for the receiver's poll; refused with
//   20007 when the receiver has blocked the sender, 6014 without a receiver, 20003 when the receiver
//   is no user (a group: only one-to-one chats are kept), 6017 without content.
//   /im/history {sig, peer, count, last_seq}: the count messages before last_seq (newest when 0),
//   newest first; with newer: true the count messages after last_seq, oldest first.
//   /im/find {sig, msg_ids}: those of the messages that the user sent or received.
//   /im/conversations {sig, next_seq, count}: the user's conversations, the latest
//   message first, with unread counts and last messages; next_seq is an offset.
//   /im/read {sig, peer}: the conversation's unread count falls to 0 and the peer is told (receipt).
//   /im/poll {sig}: drains what came for the user since the last poll {messages, receipts}.
//   /im/delete {sig, msg_ids}: those messages leave the user's history.
//   /im/group/members {sig, group_id, user_ids}: those members' names, faces and roles.
//   /im/clear {sig, peer}, /im/conversation/delete {sig, peer}: hide the history / conversation for
//   the user. /im/blacklist/add|delete {sig, user_ids}, /im/blacklist/get {sig}; the app's server reads and
//   edits the same list (GET /user/relationship_blacklist, POST /user/relationship_blacklist/edit).
//   /im/friend/check {sig, user_ids, check_type}, /im/friend/info {sig, user_ids}: the IM friends are the
//   follows the app's server keeps (a user followed is in the follower's friend list): each user's
//   relation (0 none, 1 in my list, 2 I am in theirs, 3 both; check_type 1 asks only my list) and,
//   for info, the profile and, when in my list, the remark name the user gave (kept on the user).
//   /im/file/upload {sig, data (base64), name}: {uuid, url}; /im/file/get {uuid}: {data}.
//   /im/group/set_info {sig, group_id, all_muted}: keeps the group's all-members mute and answers the
//   group's info {group_id, all_muted}; 10015 without a group id, 10010 for no such group, 10007 from a
//   user who is neither its owner nor an admin. While all are muted, a
//   group message from a member who is neither its owner nor an admin is refused with 10017.
// Group chats: the groups are those the find endpoints keep (seed.json's "groups", each
//   with its im_group_id and member_ids). /im/send {sig, group_id, elems} keeps a message to the group
//   for every member but the sender (10010 for no such group, 10007 when the sender is no member);
//   /im/history and /im/read take {group_id} in place of {peer}; /im/conversations lists the groups
//   the user chatted in beside the one-to-one ones; /im/group/info {sig, group_ids}: each group's
//   {group_id, result_code (0, or 10010 for no such group), name, face_url, member_count, all_muted,
//   recv_opt: the asker's receive option}; /im/group/recv_opt {sig, group_id, opt}: keeps the asker's
//   receive option for the group (0 all messages, 2 none).
// Other paths answer null so the router goes on.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public class ImEndpoints {
    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Map<String, Integer> sigs = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();                   // all, oldest first
    private final Map<String, Integer> unread = new HashMap<>();                   // "owner:peer" -> count
    private final Map<String, Long> hiddenBefore = new HashMap<>();                // "owner:peer" -> seq cleared up to
    private final Set<String> deletedMsgs = new LinkedHashSet<>();                 // "owner:msg id" messages deleted from owner's history
    private final Set<String> deleted = new LinkedHashSet<>();                     // "owner:peer" conversations removed
    private final Map<Integer, List<JsonObject>> inbox = new HashMap<>();          // user -> messages not polled yet
    private final Map<Integer, List<JsonObject>> receipts = new HashMap<>();       // user -> read receipts not polled yet
    private final Map<Integer, Set<Integer>> blacklist = new HashMap<>();
    private final Map<String, String> files = new HashMap<>();                     // uuid -> base64
    private final Map<String, Boolean> groupMuted = new HashMap<>();               // IM group id -> all members muted
    private final Map<String, Integer> recvOpt = new HashMap<>();                  // user:IM group id -> receive option (0 all, 2 none)
    private long nextSeq = 1;
    private Function<String, JsonObject> groups = id -> null;                      // IM group id -> the group
    Set<String> follows = new LinkedHashSet<>();                                   // the router's follows ("user:target"), read under lock: the IM friends

    /** lock guards the router's users, which the router changes under it. */
    public ImEndpoints(Object lock, Map<Integer, JsonObject> users) {
        this.lock = lock;
        this.users = users;
    }

    /** Where the groups are kept: the group with this IM group id (im_group_id, member_ids, name, icon_url), or null. */
    public void groups(Function<String, JsonObject> groups) {
        this.groups = groups;
    }

    /** The user signed in to IM with this signature, or null (the live rooms' chat rooms ask it). */
    public synchronized Integer userOfSig(String sig) {
        return sig == null ? null : sigs.get(sig);
    }

    /** me: the user of the request's login token, null when there is none. */
    public synchronized String handle(String path, String body, Integer me) {
        if (path.equals("/user/relationship_blacklist") || path.equals("/user/relationship_blacklist/edit")) return blacklist(path, body, me);
        if (!path.startsWith("/im/")) return null;
        JsonObject p = body != null && body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        if (path.equals("/im/user_sig")) {
            if (me == null) return error(401, "please log in");
            String sig = UUID.randomUUID().toString().replace("-", "");
            sigs.put(sig, me);
            JsonObject data = new JsonObject();
            data.addProperty("user_id", String.valueOf(me));
            data.addProperty("user_sig", sig);
            return ok(data);
        }
        if (path.equals("/im/file/get")) {
            String data = files.get(str(p, "uuid"));
            if (data == null) return error(404, "file not found");
            JsonObject o = new JsonObject();
            o.addProperty("data", data);
            return ok(o);
        }
        if (path.equals("/im/login")) {
            Integer owner = sigs.get(str(p, "user_sig"));
            if (owner == null || !String.valueOf(owner).equals(str(p, "user_id"))) return error(70001, "UserSig is invalid");
            inbox.remove(owner);  // what came before is in the history and the unread counts
            receipts.remove(owner);
            return ok(profile(owner));
        }
        Integer user = sigs.get(str(p, "sig"));
        if (user == null) return error(70001, "UserSig is invalid");
        switch (path) {
            case "/im/send":
                return send(user, p);
            case "/im/history":
                return ok(history(user, p.has("group_id") ? str(p, "group_id") : str(p, "peer"), p.has("count") ? p.get("count").getAsInt() : 20,
                        p.has("last_seq") ? p.get("last_seq").getAsLong() : 0, p.has("newer") && p.get("newer").getAsBoolean()));
            case "/im/find": {  // the messages of these ids that the user sent or received (as member of the group)
                Set<String> ids = new LinkedHashSet<>();
                if (p.has("msg_ids")) for (JsonElement id : p.getAsJsonArray("msg_ids")) ids.add(id.getAsString());
                JsonArray found = new JsonArray();
                for (JsonObject m : messages) {
                    if (!ids.contains(m.get("msg_id").getAsString())) continue;
                    JsonObject g = m.has("group_id") ? group(m.get("group_id").getAsString()) : null;
                    boolean seen = g != null ? members(g).contains(user)
                            : String.valueOf(user).equals(m.get("sender").getAsString()) || String.valueOf(user).equals(m.get("receiver").getAsString());
                    if (seen) found.add(withNames(m));
                }
                return ok(found);
            }
            case "/im/conversations":
                return conversations(user, p.has("next_seq") ? p.get("next_seq").getAsInt() : 0,
                        p.has("count") ? p.get("count").getAsInt() : 100);
            case "/im/read": {
                if (p.has("group_id")) {
                    unread.remove(user + ":g:" + str(p, "group_id"));
                    return ok(new JsonObject());
                }
                int peer = parse(str(p, "peer"));
                unread.remove(user + ":" + peer);
                JsonObject receipt = new JsonObject();
                receipt.addProperty("user_id", String.valueOf(user));
                receipt.addProperty("timestamp", System.currentTimeMillis() / 1000);
                receipts.computeIfAbsent(peer, k -> new ArrayList<>()).add(receipt);
                return ok(new JsonObject());
            }
            case "/im/poll": {
                JsonObject data = new JsonObject();
                JsonArray got = new JsonArray();
                for (JsonObject m : inbox.getOrDefault(user, new ArrayList<>())) got.add(withNames(m));
                inbox.remove(user);
                JsonArray read = new JsonArray();
                for (JsonObject r : receipts.getOrDefault(user, new ArrayList<>())) read.add(r);
                receipts.remove(user);
                data.add("messages", got);
                data.add("receipts", read);
                return ok(data);
            }
            case "/im/profiles": {
                JsonArray got = new JsonArray();
                if (p.has("user_ids")) {
                    for (com.google.gson.JsonElement id : p.getAsJsonArray("user_ids")) got.add(profile(parse(id.getAsString())));
                }
                JsonObject data = new JsonObject();
                data.add("profiles", got);
                return ok(data);
            }
            case "/im/clear":
                hiddenBefore.put(user + ":" + parse(str(p, "peer")), nextSeq);
                unread.remove(user + ":" + parse(str(p, "peer")));
                return ok(new JsonObject());
            case "/im/delete":  // these messages leave the user's history
                if (p.has("msg_ids")) for (JsonElement id : p.getAsJsonArray("msg_ids")) deletedMsgs.add(user + ":" + id.getAsString());
                return ok(new JsonObject());
            case "/im/conversation/delete":
                deleted.add(user + ":" + parse(str(p, "peer")));
                unread.remove(user + ":" + parse(str(p, "peer")));
                return ok(new JsonObject());
            case "/im/blacklist/add":
            case "/im/blacklist/delete": {
                Set<Integer> blocked = blacklist.computeIfAbsent(user, k -> new LinkedHashSet<>());
                JsonArray results = new JsonArray();
                for (JsonElement id : p.has("user_ids") ? p.getAsJsonArray("user_ids") : new JsonArray()) {
                    int target = parse(id.getAsString());
                    if (path.endsWith("add")) blocked.add(target); else blocked.remove(target);
                    JsonObject r = new JsonObject();
                    r.addProperty("user_id", id.getAsString());
                    r.addProperty("result_code", 0);
                    results.add(r);
                }
                return ok(results);
            }
            case "/im/friend/check":
            case "/im/friend/info": {
                JsonArray results = new JsonArray();
                for (JsonElement id : p.has("user_ids") ? p.getAsJsonArray("user_ids") : new JsonArray()) {
                    int other = parse(id.getAsString());
                    JsonObject r = path.endsWith("info") ? profile(other) : new JsonObject();
                    r.addProperty("user_id", id.getAsString());
                    synchronized (lock) {
                        boolean mine = follows.contains(user + ":" + other), theirs = follows.contains(other + ":" + user);
                        boolean oneWay = p.has("check_type") && p.get("check_type").getAsInt() == 1;
                        r.addProperty("relation", (mine ? 1 : 0) + (theirs && !oneWay ? 2 : 0));
                        JsonObject remarks = users.containsKey(user) && users.get(user).has("remarks") ? users.get(user).getAsJsonObject("remarks") : new JsonObject();
                        if (mine) r.addProperty("remark", remarks.has(String.valueOf(other)) ? remarks.get(String.valueOf(other)).getAsString() : "");
                    }
                    results.add(r);
                }
                return ok(results);
            }
            case "/im/blacklist/get": {
                JsonArray ids = new JsonArray();
                for (Integer id : blacklist.getOrDefault(user, new LinkedHashSet<>())) ids.add(String.valueOf(id));
                return ok(ids);
            }
            case "/im/file/upload": {
                String uuid = UUID.randomUUID().toString();
                files.put(uuid, str(p, "data"));
                JsonObject o = new JsonObject();
                o.addProperty("uuid", uuid);
                o.addProperty("url", "/im/file/get?uuid=" + uuid);
                return ok(o);
            }
            case "/im/group/info": {
                JsonArray results = new JsonArray();
                for (JsonElement id : p.has("group_ids") ? p.getAsJsonArray("group_ids") : new JsonArray()) {
                    JsonObject g = group(id.getAsString());
                    JsonObject r = new JsonObject();
                    r.addProperty("group_id", id.getAsString());
                    r.addProperty("result_code", g == null ? 10010 : 0);
                    if (g != null) {
                        r.addProperty("name", g.has("name") ? g.get("name").getAsString() : "");
                        r.addProperty("face_url", g.has("icon_url") ? g.get("icon_url").getAsString() : "");
                        r.addProperty("member_count", members(g).size());
                        r.addProperty("all_muted", groupMuted.getOrDefault(id.getAsString(), false));
                        r.addProperty("recv_opt", recvOpt.getOrDefault(user + ":" + id.getAsString(), 0));
                    }
                    results.add(r);
                }
                return ok(results);
            }
            case "/im/group/members": {  // the members asked for, with their role (400 owner, 300 admin, 200 member)
                JsonObject g = group(str(p, "group_id"));
                if (g == null) return error(10010, "no such group");
                Set<Integer> managers = managers(g);
                JsonArray got = new JsonArray();
                for (JsonElement id : p.has("user_ids") ? p.getAsJsonArray("user_ids") : new JsonArray()) {
                    int member = parse(id.getAsString());
                    if (!members(g).contains(member)) continue;
                    JsonObject r = profile(member);
                    boolean owner = g.has("owner_id") && g.get("owner_id").getAsInt() == member;
                    r.addProperty("role", owner ? 400 : managers.contains(member) ? 300 : 200);
                    got.add(r);
                }
                return ok(got);
            }
            case "/im/group/recv_opt": {
                String groupId = str(p, "group_id");
                if (groupId == null || group(groupId) == null) return error(10010, "no such group");
                recvOpt.put(user + ":" + groupId, p.has("opt") ? p.get("opt").getAsInt() : 0);
                return ok(new JsonObject());
            }
            case "/im/group/set_info": {
                String groupId = str(p, "group_id");
                if (groupId == null || groupId.isEmpty()) return error(10015, "group id required");
                JsonObject g = group(groupId);
                if (g == null) return error(10010, "no such group");
                if (!managers(g).contains(user)) return error(10007, "only the group's owner or an admin may change it");
                if (p.has("all_muted")) groupMuted.put(groupId, p.get("all_muted").getAsBoolean());
                JsonObject o = new JsonObject();
                o.addProperty("group_id", groupId);
                o.addProperty("all_muted", groupMuted.getOrDefault(groupId, false));
                return ok(o);
            }
            default:
                return error(404, "not found");
        }
    }

    /**
     * The app's server's side of the same blacklist: GET /user/relationship_blacklist, the users the signed-in
     * user blocked [{user_id}]; POST /user/relationship_blacklist/edit {user_ids, kind: add, else taken off}.
     * 401 signed out; 404 for no such user.
     */
    private String blacklist(String path, String body, Integer me) {
        if (me == null) return error(401, "please log in");
        Set<Integer> blocked = blacklist.computeIfAbsent(me, k -> new LinkedHashSet<>());
        if (path.endsWith("/edit")) {
            JsonObject p = body != null && body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            for (JsonElement id : p.has("user_ids") ? p.getAsJsonArray("user_ids") : new JsonArray()) {
                int target = parse(id.getAsString());
                synchronized (lock) {
                    if (!users.containsKey(target)) return error(404, "user not found");
                }
                if ("add".equals(str(p, "kind"))) blocked.add(target); else blocked.remove(target);
            }
            return ok(new JsonObject());
        }
        JsonArray list = new JsonArray();
        for (int id : blocked) {
            JsonObject o = new JsonObject();
            o.addProperty("user_id", id);
            list.add(o);
        }
        return ok(list);
    }

    /** The group's owner and admins (seed owner_id, admin_ids). */
    private static Set<Integer> managers(JsonObject g) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (g.has("owner_id")) ids.add(g.get("owner_id").getAsInt());
        if (g.has("admin_ids")) for (com.google.gson.JsonElement id : g.getAsJsonArray("admin_ids")) ids.add(id.getAsInt());
        return ids;
    }

    private String send(int sender, JsonObject p) {
        if (p.has("group_id")) {
            JsonObject g = group(str(p, "group_id"));
            if (g == null) return error(10010, "the group does not exist");
            if (!members(g).contains(sender)) return error(10007, "the sender is not a member of the group");
            if (groupMuted.getOrDefault(str(p, "group_id"), false) && !managers(g).contains(sender)) {
                return error(10017, "all members are muted; only the owner and admins may send");
            }
            if (!p.has("elems") || p.getAsJsonArray("elems").size() == 0) return error(6017, "message has no content");
            return ok(withNames(postToGroup(sender, str(p, "group_id"), p.getAsJsonArray("elems"))));
        }
        String to = str(p, "receiver");
        if (to == null || to.isEmpty()) return error(6014, "receiver required");
        int receiver = parse(to);
        synchronized (lock) {
            if (!users.containsKey(receiver)) return error(20003, "the receiver is not a user");
        }
        if (!p.has("elems") || p.getAsJsonArray("elems").size() == 0) return error(6017, "message has no content");
        if (blacklist.getOrDefault(receiver, new LinkedHashSet<>()).contains(sender)) {
            return error(20007, "the receiver has blocked the sender");
        }
        JsonObject m = new JsonObject();
        long seq = nextSeq++;
        m.addProperty("msg_id", "m" + seq);
        m.addProperty("seq", seq);
        m.addProperty("sender", String.valueOf(sender));
        m.addProperty("receiver", String.valueOf(receiver));
        m.addProperty("timestamp", System.currentTimeMillis() / 1000);
        m.add("elems", p.getAsJsonArray("elems"));
        messages.add(m);
        deleted.remove(sender + ":" + receiver);
        deleted.remove(receiver + ":" + sender);
        unread.merge(receiver + ":" + sender, 1, Integer::sum);
        inbox.computeIfAbsent(receiver, k -> new ArrayList<>()).add(m);
        return ok(withNames(m));
    }

    /**
     * Keeps a message from sender to the group groupId (an IM group id) and queues it for every other
     * member, unread; also how the server itself posts to a group (a red packet sent).
     */
    synchronized JsonObject postToGroup(int sender, String groupId, JsonArray elems) {
        JsonObject m = new JsonObject();
        long seq = nextSeq++;
        m.addProperty("msg_id", "m" + seq);
        m.addProperty("seq", seq);
        m.addProperty("sender", String.valueOf(sender));
        m.addProperty("group_id", groupId);
        m.addProperty("timestamp", System.currentTimeMillis() / 1000);
        m.add("elems", elems);
        messages.add(m);
        JsonObject g = group(groupId);
        for (int member : g == null ? new LinkedHashSet<Integer>() : members(g)) {
            deleted.remove(member + ":g:" + groupId);
            if (member == sender) continue;
            unread.merge(member + ":g:" + groupId, 1, Integer::sum);
            inbox.computeIfAbsent(member, k -> new ArrayList<>()).add(m);
        }
        return m;
    }

    // What the server posts to a live room's chat room (chat, likes, gifts, enter and leave notices)
    // reaches every member, the sender too (the sender's app shows its own line from it)
    synchronized JsonObject postToRoom(int sender, String groupId, JsonArray elems) {
        JsonObject m = postToGroup(sender, groupId, elems);
        JsonObject g = group(groupId);
        if (g != null && members(g).contains(sender)) inbox.computeIfAbsent(sender, k -> new ArrayList<>()).add(m);
        return m;
    }

    // What a live room's chat room kept, oldest first (the playback's barrage file)
    synchronized List<JsonObject> roomMessages(String groupId) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject m : messages) if (m.has("group_id") && groupId.equals(m.get("group_id").getAsString())) kept.add(m.deepCopy());
        return kept;
    }

    /** Whether the IM group has all members muted (the chat room's detail). */
    synchronized boolean muted(String imGroupId) {
        return groupMuted.getOrDefault(imGroupId, false);
    }

    private JsonObject group(String imGroupId) {
        synchronized (lock) {
            return imGroupId == null ? null : groups.apply(imGroupId);
        }
    }

    private static Set<Integer> members(JsonObject g) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement e : g.has("member_ids") ? g.getAsJsonArray("member_ids") : new JsonArray()) ids.add(e.getAsInt());
        return ids;
    }

    /** peer: the other user's id, or a group's id for a group's messages. */
    private JsonArray history(int user, String peer, int count, long lastSeq, boolean newer) {
        long hidden = hiddenBefore.getOrDefault(user + ":" + peer, 0L);
        JsonArray page = new JsonArray();
        if (newer) {  // the count messages after last_seq, oldest first
            for (JsonObject m : messages) {
                long seq = m.get("seq").getAsLong();
                if (page.size() >= count) break;
                if (seq < hidden || seq <= lastSeq || !between(m, user, peer)) continue;
                page.add(withNames(m));
            }
            return page;
        }
        for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
            JsonObject m = messages.get(i);
            long seq = m.get("seq").getAsLong();
            if (seq < hidden || (lastSeq > 0 && seq >= lastSeq) || !between(m, user, peer)) continue;
            if (deletedMsgs.contains(user + ":" + m.get("msg_id").getAsString())) continue;
            page.add(withNames(m));
        }
        return page;
    }

    private String conversations(int user, int offset, int count) {
        Map<String, JsonObject> last = new LinkedHashMap<>();  // peer (a user id, or "g:" and a group id) -> latest message
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            String peer;
            if (m.has("group_id")) {
                JsonObject g = group(m.get("group_id").getAsString());
                if (g == null || !members(g).contains(user)) continue;
                peer = "g:" + m.get("group_id").getAsString();
            } else {
                int sender = parse(m.get("sender").getAsString());
                int receiver = parse(m.get("receiver").getAsString());
                if (sender != user && receiver != user) continue;
                peer = String.valueOf(sender == user ? receiver : sender);
            }
            if (deleted.contains(user + ":" + peer) || last.containsKey(peer)) continue;
            last.put(peer, m);
        }
        List<String> peers = new ArrayList<>(last.keySet());
        JsonArray list = new JsonArray();
        for (int i = offset; i < peers.size() && i < offset + count; i++) {
            String peer = peers.get(i);
            JsonObject c = new JsonObject();
            if (peer.startsWith("g:")) {
                String groupId = peer.substring(2);
                JsonObject g = group(groupId);
                c.addProperty("conversation_id", "group_" + groupId);
                c.addProperty("type", 2);
                c.addProperty("group_id", groupId);
                c.addProperty("show_name", g.has("name") ? g.get("name").getAsString() : groupId);
                c.addProperty("face_url", g.has("icon_url") ? g.get("icon_url").getAsString() : "");
            } else {
                c.addProperty("conversation_id", "c2c_" + peer);
                c.addProperty("type", 1);
                c.addProperty("user_id", peer);
                synchronized (lock) {
                    JsonObject u = users.get(parse(peer));
                    c.addProperty("show_name", u != null && u.has("name") ? u.get("name").getAsString() : peer);
                    c.addProperty("face_url", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
                }
            }
            c.addProperty("unread_count", unread.getOrDefault(user + ":" + peer, 0));
            long hidden = hiddenBefore.getOrDefault(user + ":" + peer.replaceFirst("^g:", ""), 0L);
            JsonObject m = last.get(peer);
            if (m.get("seq").getAsLong() >= hidden) c.add("last_message", withNames(m));
            c.addProperty("order_key", m.get("seq").getAsLong());
            list.add(c);
        }
        JsonObject data = new JsonObject();
        data.add("conversations", list);
        data.addProperty("next_seq", Math.min(offset + count, peers.size()));
        data.addProperty("is_finished", offset + count >= peers.size());
        return ok(data);
    }

    private static boolean between(JsonObject m, int a, String peer) {
        if (m.has("group_id")) return m.get("group_id").getAsString().equals(peer);
        int b = parse(peer);
        int sender = parse(m.get("sender").getAsString());
        int receiver = parse(m.get("receiver").getAsString());
        return (sender == a && receiver == b) || (sender == b && receiver == a);
    }

    /** The message with its sender's nick and face, as the SDK hands a message over. */
    private JsonObject withNames(JsonObject m) {
        JsonObject d = m.deepCopy();
        JsonObject profile = profile(parse(m.get("sender").getAsString()));
        d.addProperty("nick_name", profile.get("nick").getAsString());
        d.addProperty("face_url", profile.get("face_url").getAsString());
        return d;
    }

    private JsonObject profile(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", String.valueOf(id));
        synchronized (lock) {
            JsonObject u = users.get(id);
            o.addProperty("nick", u != null && u.has("name") ? u.get("name").getAsString() : "");
            o.addProperty("face_url", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
        }
        return o;
    }

    private static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : null;
    }

    private static int parse(String id) {
        try {
            return Integer.parseInt(id);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String ok(JsonElement data) {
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
