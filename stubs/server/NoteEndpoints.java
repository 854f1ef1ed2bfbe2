// Part of the stand-in for the app's backend server, which cannot be had here: the class notes
// of a group, each made by a member from chosen group chat messages (NotaSaveActivity) and kept in memory.
// - POST /v1/group/class/{group_id}/save_classnote {title, complement, im_msg_list, declares}: the signed-in
//   member's note (400 for a non-member, 404 for no such group).
// - GET /v1/group/class/{group_id}/list_classnote?start&length: {declares, notes: [{id, title, icon,
//   created_at, user}], goods_id, goods_name}, newest first, a page at a time.
// - GET /v1/group/class/classnote_detail?id&start&length: the note with a page of its messages
//   (im_msg_list), more while messages are left, can_delete_note for its author (404 once deleted).
// - POST /v1/group/class/delete_classnote?id: its author deletes it (403 for others).
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteEndpoints {
    private static final Pattern SAVE = Pattern.compile("/v1/group/class/(\\w+)/save_classnote");
    private static final Pattern LIST = Pattern.compile("/v1/group/class/(\\w+)/list_classnote");

    private static class Note {
        int id, author;
        String groupId, title, complement, createdAt;
        JsonArray messages = new JsonArray();
        JsonArray declares = new JsonArray();
    }

    private final Object lock;
    private final Map<Integer, JsonObject> users;
    private final Function<String, JsonObject> groups;                   // group id -> the group
    private final List<Note> notes = new ArrayList<>();
    private int nextId = 1;

    public NoteEndpoints(Object lock, Map<Integer, JsonObject> users, Function<String, JsonObject> groups) {
        this.lock = lock;
        this.users = users;
        this.groups = groups;
    }

    /** The whole JSON answer for one of these paths (p: the query and body values, me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> p, Integer me) {
        Matcher save = SAVE.matcher(path);
        Matcher list = LIST.matcher(path);
        boolean detail = path.equals("/v1/group/class/classnote_detail");
        boolean delete = path.equals("/v1/group/class/delete_classnote");
        if (!save.matches() && !list.matches() && !detail && !delete) return null;
        if (me == null) return error(401, "please log in");
        synchronized (this) {
            if (save.matches()) return save(me, save.group(1), p);
            if (list.matches()) return list(list.group(1), number(p.get("start"), 0), number(p.get("length"), 20));
            Note note = find(number(p.get("id"), 0));
            if (note == null) return error(404, "笔记不存在");
            if (detail) return detail(me, note, number(p.get("start"), 0), number(p.get("length"), 20));
            if (note.author != me) return error(403, "只有作者可以删除笔记");
            notes.remove(note);
            return ok(new JsonObject());
        }
    }

    private String save(int me, String groupId, Map<String, String> p) {
        JsonObject g;
        synchronized (lock) {
            g = groups.apply(groupId);
        }
        if (g == null) return error(404, "群组不存在");
        if (!FindEndpoints.members(g).contains(me)) return error(400, "你不是群成员");
        Note note = new Note();
        note.id = nextId++;
        note.author = me;
        note.groupId = groupId;
        note.title = p.get("title");
        note.complement = p.get("complement");
        note.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        if (p.get("im_msg_list") != null) note.messages = JsonParser.parseString(p.get("im_msg_list")).getAsJsonArray();
        if (p.get("declares") != null && p.get("declares").startsWith("[")) note.declares = JsonParser.parseString(p.get("declares")).getAsJsonArray();
        notes.add(0, note);
        return ok(new JsonObject());
    }

    private String list(String groupId, int start, int length) {
        JsonArray page = new JsonArray();
        int index = 0;
        for (Note note : notes) {
            if (!note.groupId.equals(groupId)) continue;
            if (index++ < start || page.size() >= length) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", note.id);
            o.addProperty("title", note.title);
            o.addProperty("created_at", note.createdAt);
            o.addProperty("icon", "");
            o.add("user", user(note.author));
            page.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("declares", new JsonArray());
        d.add("notes", page);
        d.addProperty("goods_id", 0);
        d.addProperty("goods_name", "");
        return ok(d);
    }

    private String detail(int me, Note note, int start, int length) {
        JsonArray page = new JsonArray();
        for (int i = start; i < note.messages.size() && page.size() < length; i++) page.add(note.messages.get(i));
        JsonObject d = new JsonObject();
        d.add("im_msg_list", page);
        d.addProperty("title", note.title);
        d.addProperty("complement", note.complement);
        d.add("declares", note.declares);
        d.addProperty("can_delete_note", note.author == me);
        d.addProperty("goods_id", 0);
        d.addProperty("goods_name", "");
        d.addProperty("group_id", note.groupId);
        d.addProperty("more", start + page.size() < note.messages.size());
        return ok(d);
    }

    private Note find(int id) {
        for (Note note : notes) if (note.id == id) return note;
        return null;
    }

    private JsonObject user(int id) {
        JsonObject o = new JsonObject();
        JsonObject u;
        synchronized (lock) {
            u = users.get(id);
        }
        o.addProperty("id", id);
        o.addProperty("name", u != null && u.has("name") ? u.get("name").getAsString() : "");
        o.addProperty("icon", u != null && u.has("icon") ? u.get("icon").getAsString() : "");
        JsonObject route = new JsonObject();
        route.addProperty("page", "user");
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(id));
        route.add("data", data);
        o.add("route", route);
        o.addProperty("vip", u != null && u.has("vip") ? u.get("vip").getAsInt() : 0);
        return o;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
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
