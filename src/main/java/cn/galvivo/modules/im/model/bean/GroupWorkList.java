package cn.galvivo.modules.im.model.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A page of a group's works (GET /v2/group/{group_id}/zone/works, GroupWorkFragment): the works grouped
 * by the day they were added, how many came, and the asker's role. The role and the group's notice the
 * work rows read are kept for the whole list (GroupWorkAdapter reads them statically). Gson leaves
 * static fields alone, so StaticFields takes the reply's role and group_notice into them as each page
 * is read.
 */
@JsonAdapter(GroupWorkList.StaticFields.class)
public class GroupWorkList {
    /** "400" the owner, "300" an admin, else a member. */
    public static String role = "";
    public static String group_notice;

    public int item_count;
    public List<TimeItem> obs;

    /** The works added on one day. */
    public static class TimeItem {
        public String created_at;
        public List<Item> items;
    }

    /** One row: a work, or (target_type "time_text") the day header. */
    public static class Item {
        public String item_id;
        public String target_type;
        public String show_create_time;
        public Work target;
    }

    public static class Work {
        public User user;
        public Map<?, ?> route;
        public String logo_url;
        public int logo_width;
        public int logo_height;
        public String tag_url;
        public String desc;
        public String time;
        public String play_count;
        public String can_recommend;
        public int reject_count;
        public boolean is_owner;
        /** Whether the work came from the recommended list. */
        public boolean recommend;
    }

    public static class User {
        public String id;
        public String name;
        public String icon_url;
        public int vip;
    }

    /** Reads a page as Gson does, then keeps its role ("" when none) and group_notice for the whole list. */
    public static class StaticFields implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final TypeAdapter<T> page = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> tree = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    page.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement read = tree.read(in);
                    if (read != null && read.isJsonObject()) {
                        JsonObject o = read.getAsJsonObject();
                        role = o.has("role") && !o.get("role").isJsonNull() ? o.get("role").getAsString() : "";
                        group_notice = o.has("group_notice") && !o.get("group_notice").isJsonNull() ? o.get("group_notice").getAsString() : null;
                    }
                    return page.fromJsonTree(read);
                }
            };
        }
    }
}
