// Part of the stand-in for the app's backend server, which cannot be had here: the address-book friends
// (ContactsFriendsActivity).
// - POST /user/contacts/check_register_and_follow {contacts: [{name, phones}]}: signed out 401; each
//   contact whose phone is a held user's (not the caller) goes in un_follow_contact with that user
//   (userId, name, iconUrl, followState as the app's User reads them) when the caller does not follow
//   them yet, a contact with no such user goes in un_register_contact; sms_content is the invitation text.
// handle() returns null for every other path.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;

public class ContactsFriendsEndpoints {
    private final Map<Integer, JsonObject> users;
    private final Set<String> follows;

    public ContactsFriendsEndpoints(Map<Integer, JsonObject> users, Set<String> follows) {
        this.users = users;
        this.follows = follows;
    }

    public String handle(String path, Map<String, String> p, Integer me) {
        if (!"/user/contacts/check_register_and_follow".equals(path)) return null;
        if (me == null) return error(401, "请先登录");
        JsonArray unFollow = new JsonArray();
        JsonArray unRegister = new JsonArray();
        String contacts = p.get("contacts");
        if (contacts != null) {
            for (JsonElement c : JsonParser.parseString(contacts).getAsJsonArray()) {
                JsonObject contact = c.getAsJsonObject();
                String name = contact.has("name") && !contact.get("name").isJsonNull() ? contact.get("name").getAsString() : "";
                String phone = null;
                Integer user = null;
                if (contact.has("phones") && contact.get("phones").isJsonArray()) {
                    for (JsonElement ph : contact.getAsJsonArray("phones")) {
                        String number = ph.getAsString().replaceAll("[^0-9]", "");
                        if (number.startsWith("86") && number.length() == 13) number = number.substring(2);
                        if (phone == null) phone = number;
                        Integer found = userOfPhone(number);
                        if (found != null) {
                            phone = number;
                            user = found;
                            break;
                        }
                    }
                }
                if (phone == null) continue;
                if (user != null && user == me.intValue()) continue;
                JsonObject row = new JsonObject();
                row.addProperty("contact_name", name);
                row.addProperty("contact_phone", phone);
                if (user == null) {
                    unRegister.add(row);
                    continue;
                }
                int state = MineEndpoints.followState(follows, me, user);
                if (state != 0) continue;
                JsonObject u = users.get(user);
                JsonObject appUser = new JsonObject();
                appUser.addProperty("userId", user);
                appUser.addProperty("name", u.has("name") ? u.get("name").getAsString() : "");
                appUser.addProperty("iconUrl", u.has("icon") ? u.get("icon").getAsString() : "");
                appUser.addProperty("followState", state);
                appUser.addProperty("vip", u.has("vip") ? u.get("vip").getAsInt() : 0);
                row.add("user", appUser);
                unFollow.add(row);
            }
        }
        JsonObject lists = new JsonObject();
        lists.add("un_follow_contact", unFollow);
        lists.add("un_register_contact", unRegister);
        JsonObject data = new JsonObject();
        data.add("contacts", lists);
        data.addProperty("sms_content", "我在用 galvivo，一起来玩吧");
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }

    private Integer userOfPhone(String phone) {
        for (Map.Entry<Integer, JsonObject> e : users.entrySet()) {
            JsonObject u = e.getValue();
            if (u.has("phone") && !u.get("phone").isJsonNull() && phone.equals(u.get("phone").getAsString())) return e.getKey();
        }
        return null;
    }

    private static String error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
