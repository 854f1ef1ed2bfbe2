package cn.galvivo.net;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import cn.galvivo.modules.live_trtc.bean.HeartBeatBean;
import cn.galvivo.modules.live_trtc.bean.LiveUpdatePublishImage;
import cn.galvivo.ormlite.model.Live;
import json.JsonUtil;
import network.ServerConfig;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking server requests of the live area. No file holds this class; written from its callers
 * (ImLoginHelper, LiveImLoginUtilV2, LiveVisitorImLoginUtilV2; the live room's heartbeat, its
 * publish screen and its playback page) with the members they use.
 */
public class ApiUtils {

    /**
     * The IM signature the server issues for signing in to IM (POST /im/user_sig): for the
     * signed-in user when id and atk are null, else for the user id whose access token atk is
     * (a visitor). Null when the server gives none. Runs on the calling thread.
     */
    public static String getUserSig(String id, String atk) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        if (id != null) {
            form.add("user_id", id);
        }
        Request.Builder request = new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + "/im/user_sig")
                .post(form.build());
        if (atk != null) {
            request.header("token", atk);
        }
        try (Response response = ApiClient.getInstance().getHttpClient().newCall(request.build()).execute()) {
            JSONObject body = new JSONObject(response.body().string());
            JSONObject data = body.optInt("state") == 200 ? body.optJSONObject("data") : null;
            return data == null ? null : data.optString("user_sig", null);
        }
    }

    /**
     * The room's heartbeat while a host is live (GET /v1/live/heart_beat, room_id): whether the
     * room is still live, and any level update. Null when the server refused or was not reached.
     */
    public static HeartBeatBean getHeartBeat(String roomId) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        JSONObject answer = ServerHandler.getJsonWithParams(ServerConfig.INSTANCE.getBackServer() + "/v1/live/heart_beat", params);
        if (answer == null || answer.optInt("state") != 200 || answer.optJSONObject("data") == null) {
            return null;
        }
        return JsonUtil.fromJsonSafe(answer.optJSONObject("data").toString(), HeartBeatBean.class);
    }

    /**
     * Sends the publish screen's room (POST /v1/live/update_publish_image: room_id, name, kind,
     * live_type, check_piao, activity_name, and the cover's logo_path, logo_etag, storage and
     * logo_server_path): the answer's marked count, bitrates and cover note. Null when the server
     * refused or was not reached.
     */
    public static LiveUpdatePublishImage updatePublishImage(Live live) {
        if (live == null) {
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("room_id", live.getRoom_id());
            body.put("name", live.name);
            body.put("kind", live.kind);
            body.put("live_type", live.liveType);
            body.put("check_piao", live.check_piao);
            body.put("activity_name", live.activity_name);
            body.put("logo_path", live.logoPath);
            body.put("logo_etag", live.logoEtag);
            body.put("storage", live.storage);
            body.put("logo_server_path", live.logo_server_path);
        } catch (org.json.JSONException e) {
            return null;
        }
        JSONObject answer = ServerHandler.postJsonObject(ServerConfig.INSTANCE.getBackServer() + "/v1/live/update_publish_image", body);
        if (answer == null || answer.optInt("state") != 200 || answer.optJSONObject("data") == null) {
            return null;
        }
        return JsonUtil.fromJsonSafe(answer.optJSONObject("data").toString(), LiveUpdatePublishImage.class);
    }

    /**
     * A finished live for its playback page (GET /v1/live/playback/{room_id}): cover, host icon, how
     * many watched, the recording, the barrage file and the start time. Null when the server
     * refused or was not reached. Runs on the calling thread.
     */
    public static Live getLive(int roomId) {
        JSONObject answer = ServerHandler.getJsonWithParams(ServerConfig.INSTANCE.getBackServer() + "/v1/live/playback/" + roomId, new HashMap<String, String>());
        if (answer == null || answer.optInt("state") != 200 || answer.optJSONObject("data") == null) {
            return null;
        }
        Live live = new Live();
        live.parse(answer.optJSONObject("data"));
        return live;
    }

    /** Whether a server answer's state code is the success code (200). */
    public static boolean checkCode(int code) {
        return code == 200;
    }
}
