// Part of the stand-in for the app's backend server, which cannot be had here: entering a live room
// as its audience, over the rooms LiveEndpoints keeps (seed.json's "live_rooms").
// GET /v1/live/join_live_room/{room_id}: the room as the room screen opens it (LiveParamBean: room
// and live id, title, cover, the host's id, name and icon, whether the user is its host, the user's
// own id, and the TRTC parameters, live_param); 404 for no such room, 10010 "直播已结束" when the room
// is not live. GET /live/{room_id}/stream_info: the same answer, as the room screen reloads it. GET
// /live/{room_id}/room_info: the room's info (RoomInfoBean: room id, title, the host's id, name and
// icon, how many watch). Other paths answer null.
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class Live_watch_Endpoints {
    private final Map<Integer, JsonObject> users;
    private final LiveEndpoints liveRooms;

    public Live_watch_Endpoints(Map<Integer, JsonObject> users, LiveEndpoints liveRooms) {
        this.users = users;
        this.liveRooms = liveRooms;
    }

    /** The whole JSON answer for the path (me: the signed-in user or null), else null. */
    public String handle(String path, Map<String, String> params, Integer me) {
        String prefix = "/v1/live/join_live_room/";
        String id;
        boolean info = false;
        if (path.startsWith(prefix)) {
            id = path.substring(prefix.length());
        } else if (path.startsWith("/live/") && path.endsWith("/stream_info")) {
            id = path.substring("/live/".length(), path.length() - "/stream_info".length());
        } else if (path.startsWith("/live/") && path.endsWith("/room_info")) {
            id = path.substring("/live/".length(), path.length() - "/room_info".length());
            info = true;
        } else {
            return null;
        }
        int roomId;
        try {
            roomId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return answer(404, "直播间不存在", null);
        }
        if (info) return roomInfo(roomId);
        JsonObject room = liveRooms.room(roomId);
        if (room == null) return answer(404, "直播间不存在", null);
        if (!room.get("living").getAsBoolean()) return answer(10010, "直播已结束", null);
        int host = room.get("host_id").getAsInt();
        JsonObject hostUser = users.get(host);
        JsonObject data = new JsonObject();
        data.addProperty("living", true);
        data.addProperty("live_type", 0);
        data.addProperty("room_id", roomId);
        data.addProperty("id", roomId);
        data.addProperty("stream_id", roomId);
        data.addProperty("title", room.has("title") ? room.get("title").getAsString() : "");
        data.addProperty("logo_url", room.has("cover") ? room.get("cover").getAsString() : "");
        data.addProperty("host_id", String.valueOf(host));
        data.addProperty("host_name", hostUser != null && hostUser.has("name") ? hostUser.get("name").getAsString() : "");
        data.addProperty("host_icon", hostUser != null && hostUser.has("icon") ? hostUser.get("icon").getAsString() : "");
        data.addProperty("isHost", me != null && me == host);
        String self = me != null ? String.valueOf(me) : params.get("id");
        if (self != null) data.addProperty("localUserId", self);
        JsonObject sdk = new JsonObject();
        sdk.addProperty("isTrtc", true);
        sdk.addProperty("videoWidth", 720);
        sdk.addProperty("videoHeight", 1280);
        sdk.addProperty("fps", 15);
        data.add("live_param", sdk);
        return answer(200, "ok", data);
    }

    private String roomInfo(int roomId) {
        JsonObject room = liveRooms.room(roomId);
        if (room == null) return answer(404, "直播间不存在", null);
        int host = room.get("host_id").getAsInt();
        JsonObject hostUser = users.get(host);
        JsonObject data = new JsonObject();
        data.addProperty("room_id", roomId);
        data.addProperty("title", room.has("title") ? room.get("title").getAsString() : "");
        data.addProperty("host_id", String.valueOf(host));
        data.addProperty("host_name", hostUser != null && hostUser.has("name") ? hostUser.get("name").getAsString() : "");
        data.addProperty("host_icon_url", hostUser != null && hostUser.has("icon") ? hostUser.get("icon").getAsString() : "");
        java.util.List<Integer> audience = liveRooms.audienceOf(roomId);
        data.addProperty("member_count", audience == null ? 0 : audience.size());
        return answer(200, "ok", data);
    }

    private static String answer(int state, String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        if (data != null) answer.add("data", data);
        return answer.toString();
    }
}
