// Part of the stand-in for the app's backend server, which cannot be had here (part r10 album10): the album
// maker's definition check before its export (StudioPreviewActivity.submitAlbumAsk, 发布).
// - POST /v1/newalbum/hd/ask (duration, template_data, user_data): whether the album may be made (a length
//   over 0) and the definitions the user may pick: HD and full HD for a VIP (who is asked which), the normal
//   one for others; an album of no length is refused with the dialog the app shows (alert_config).
// handle() answers this path, null for others.
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class R10_album10_Endpoints {
    private final Map<Integer, JsonObject> users;

    public R10_album10_Endpoints(Map<Integer, JsonObject> users) {
        this.users = users;
    }

    public String handle(String path, Map<String, String> params, Integer me) {
        if (!"/v1/newalbum/hd/ask".equals(path)) return null;
        JsonObject user = me == null ? null : users.get(me);
        boolean vip = user != null && user.has("vip") && user.get("vip").getAsInt() > 0;
        int duration = params.get("duration") == null ? 0 : (int) Double.parseDouble(params.get("duration"));
        JsonObject data = new JsonObject();
        data.addProperty("vip", vip ? 1 : 0);
        data.addProperty("available", duration > 0);
        data.addProperty("hd", vip);
        data.addProperty("fhd", vip);
        data.addProperty("show_pop", vip);
        if (duration <= 0) {
            JsonObject alert = new JsonObject();
            alert.addProperty("title", "");
            alert.addProperty("content", "相册时长为0，无法生成");
            alert.addProperty("ok_text", "知道了");
            alert.addProperty("cancel_text", "");
            data.add("alert_config", alert);
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o.toString();
    }
}
