package cn.galvivo.modules.main.model.bean;

import cn.galvivo.network.interfaces.ParseInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a message list (GET /user/messages/list/{kind}: comment, like, follow,
 * notification): the notices, newest first. Field names are the server's JSON keys; the routes
 * stay JSON objects for UnifyJumpHandler, so the list is read by parse, not by Gson.
 */
public class MessageList implements ParseInterface<MessageList> {
    public List<MessageItem> notices;

    @Override
    public MessageList parse(JSONObject json) {
        notices = new ArrayList<>();
        JSONArray array = json.optJSONArray("notices");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                notices.add(new MessageItem().parse(o));
            }
        }
        return this;
    }

    /** One notice: who (title, icon, icon_route) did what (item) to which of the user's works (related_item). */
    public static class MessageItem {
        public String message_id;
        /** Paging key: the next page is asked for with the seq of the last notice. */
        public String seq;
        public String kind;
        public String title;
        public String icon;
        public String pendant_path;
        public JSONObject icon_route;
        public Item item;
        public Item related_item;
        public String time;
        /** "0" unread, "1" read. */
        public String read;
        public String follow_id;
        /** 0 not following, 1 following, 2 friends. */
        public int follow_status;
        public int album_id;
        public String gender;
        public String age;
        public String reason;
        public String summary;

        MessageItem parse(JSONObject o) {
            message_id = o.optString("message_id");
            seq = o.optString("seq");
            kind = o.optString("kind");
            title = o.optString("title");
            icon = o.optString("icon");
            pendant_path = o.optString("pendant_path", null);
            icon_route = o.optJSONObject("icon_route");
            item = Item.parse(o.optJSONObject("item"));
            related_item = Item.parse(o.optJSONObject("related_item"));
            time = o.optString("time");
            read = o.optString("read", "0");
            follow_id = o.optString("follow_id");
            follow_status = o.optInt("follow_status");
            album_id = o.optInt("album_id");
            gender = o.optString("gender", null);
            age = o.optString("age", null);
            reason = o.optString("reason", null);
            summary = o.optString("summary", null);
            return this;
        }
    }

    /** A comment, a like or a work: its type ("pic", "string", "invalid"...), content and route. */
    public static class Item {
        public String type;
        public String content;
        public JSONObject route;

        static Item parse(JSONObject o) {
            if (o == null) {
                return null;
            }
            Item item = new Item();
            item.type = o.optString("type");
            item.content = o.optString("content");
            item.route = o.optJSONObject("route");
            return item;
        }
    }
}
