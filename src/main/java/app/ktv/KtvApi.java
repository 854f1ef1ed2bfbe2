/*
 * Static client calls for song rooms: ordering and searching songs, chorus and solo publishing,
 * mic queueing and connecting, viewers, follows and room lifecycle. Each method fills placeholders
 * such as {room_id} in an ApiUrls template and sends the request through helpers inherited from
 * ServerHandler: getJsonWithParams, requestPostForm for form posts, or postJsonObject for a JSON
 * body. It then logs the reply and reduces it to a single result, mostly a JsonUtil bean (from the
 * reply's "data" object or from the whole reply), the reply's "msg" string, a boolean true only
 * for state 200, or a numeric state. Most methods catch and log request exceptions, so failure
 * shows up as null, false, 0 or -1; a few let unchecked exceptions reach the caller. The class
 * keeps no state of its own besides the TAG label, and follow and unfollow funnel through
 * setFollowState into requestFollowState.
 */
package app.ktv;

import android.util.Log;

import app.config.ApiUrls;
import cn.galvivo.bean.VisitorUser;
import cn.galvivo.modules.live_trtc.bean.GiftInfos;
import cn.galvivo.modules.song_room.model.bean.ConnectBG;
import cn.galvivo.modules.song_room.model.bean.KtvCheckPwBean;
import cn.galvivo.modules.song_room.model.bean.KtvCheckRoomPermissionBean;
import cn.galvivo.modules.song_room.model.bean.KtvCommonResponse;
import cn.galvivo.modules.song_room.model.bean.KtvConnectMicBean;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvEndCommentInfo;
import cn.galvivo.modules.song_room.model.bean.KtvInviteFriend;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvMicInOrderInfo;
import cn.galvivo.modules.song_room.model.bean.KtvOrderSongTabs;
import cn.galvivo.modules.song_room.model.bean.KtvSettopInOrder;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.KtvStopLocal;
import cn.galvivo.modules.song_room.model.bean.KtvUserSearchList;
import cn.galvivo.modules.song_room.model.bean.KtvViewerListInfo;
import cn.galvivo.modules.song_room.model.bean.SpeechRecogToken;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import app.state.AppConstants;
import json.JsonUtil;
import app.util2.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state. Every method is static, so callers use it as KtvApi.method(...) and get
 * the inherited ServerHandler request helpers without creating an object.
 */
public class KtvApi extends ServerHandler {

    /**
     * Default log tag for most methods here. Some methods log under their own per-method tags or
     * through LogUtil.log instead.
     */
    public static String TAG = "KtvInterfaceHandler";

    /*
     * 上麦轮候的接口
     */
    public static KtvSettopInOrder getSettopInOrder(int roomId, int userId) {
        // String.replace swaps every occurrence of each placeholder. For example, roomId 12 and
        // userId 7 put "12" where "{room_id}" was and "7" where "{user_id}" was.
        String url = ApiUrls.settopInOrderUrl.replace("{room_id}", "" + roomId).replace("{user_id}", "" + userId);
        LogUtil.log("ktvSettopInOrder url :" + url);

        JSONObject json = null;
        // A thrown exception is logged and swallowed, which leaves json null; the null check below
        // turns that into a null result.
        try {
            json = getJsonWithParams(url, null);
            LogUtil.log("ktvSettopInOrder json:" + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        // The default of 0 makes a reply with no numeric "state" fail like any other non-200 code.
        // Only state 200 goes on to have "data" parsed.
        int state = json.optInt("state", 0);
        if (state != 200) {// 服务器报错
            LogUtil.log("ktvSettopInOrder response state error " + state);
            return null;
        }

        // Only the "data" sub-object is mapped. If the reply has no "data" object, optJSONObject
        // yields null and that null is what reaches the parser.
        return JsonUtil.parseObject(json.optJSONObject("data"), KtvSettopInOrder.class);
    }


    /**
     * 播放停止
     */
    public static KtvStopLocal stopLocal(String roomId, String kind) {
        String requestUrl = ApiUrls.stopLocalUrl;
        // roomId is already a String here and is inserted into the path unchanged.
        String url = requestUrl.replace("{room_id}", roomId);

        Map<String, String> params = new HashMap<>();
        // kind is the only value sent alongside the room id.
        params.put("kind", kind);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "ktvStopLocal: " + kind + "\n" + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        // The whole reply, not just "data", is mapped into KtvStopLocal, and no state code is
        // checked first.
        return JsonUtil.parseObject(json, KtvStopLocal.class);
    }


    /**
     * Updates the settings of the room and returns the response state, or 0 on failure.
     */
    public static int updateRoom(
            int roomId,
            String room_name,
            String room_announcement,
            String logo_path,
            String logo_etag,
            int room_mode,
            int room_minutes,
            String room_kind,
            String room_password,
            List users,
            String storage) {

        String requestUrl = ApiUrls.updateRoomUrl;
        String url = requestUrl.replace("{room_id}", roomId + "");

        // A raw Map holds mixed value types (strings, two ints and the users List), so
        // mapToJsonObject can build a JSON body carrying more than plain strings.
        Map params = new HashMap();
        params.put("room_name", room_name);
        params.put("room_announcement", room_announcement);
        params.put("logo_path", logo_path);
        params.put("logo_etag", logo_etag);
        params.put("room_mode", room_mode);
        params.put("room_minutes", room_minutes);
        params.put("room_kind", room_kind);
        params.put("room_password", room_password);
        params.put("storage", storage);
        params.put("users", users);
        // Logs the outgoing parameters under their own tag before the request is made, so the sent
        // values appear even if the call then fails.
        LogUtil.logWithTag("ktvUpdataeRoom", JsonUtil.toJson(params));

        JSONObject json = null;
        try {
            // Sent as a JSON body through postJsonObject, not as a form, because the users list
            // cannot be expressed as one string field.
            json = postJsonObject(url, JsonUtils.mapToJsonObject(params));
            LogUtil.logWithTag(TAG, "ktvUpdataeRoom: " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        // A missing reply and a reply without "state" both produce 0, so callers cannot tell them
        // apart. Any other value is the server's raw code, which callers compare themselves, such
        // as against 200.
        if (json == null) {
            return 0;
        }
        int status = json.optInt("state", 0);

        return status;

    }

    /**
     * Verifies the password of the specified room.
     */
    public static KtvCheckPwBean verifyPassword(String roomId, String password) {
        String requestUrl = ApiUrls.verifyPasswordUrl;
        // Substitutes the room id into the path; the password goes in the form body rather than in
        // the URL.
        String url = requestUrl.replace("{room_id}", roomId);
        Map<String, String> params = new HashMap<>();
        params.put("room_password", password);

        JSONObject json = null;
        try {
            // Sent as a form post through requestPostForm.
            json = requestPostForm(url, params);
            LogUtil.logWithTag(TAG, "ktvVerifyPassword: " + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        // Maps the whole reply into KtvCheckPwBean with no state check, so callers read the
        // outcome from the bean's own fields.
        return JsonUtil.parseObject(json, KtvCheckPwBean.class);
    }


    /**
     * Fetches one song by id and returns its "data" as a song item, or null when there is no reply
     * or the state is not 200.
     */
    public static KtvSongListInfo.KtvSongItemInfo orderSong(int songId) {

        String requestUrl = ApiUrls.orderSongUrl;
        // The id is appended to the end of the template with no placeholder. For example, songId
        // 42 yields orderSongUrl followed directly by "42", so the template must end where the id
        // belongs.
        String url = requestUrl + songId;

        Map<String, String> params = new HashMap<>();

        // No try/catch wraps this request, unlike most methods here, so an unchecked exception
        // from the request reaches the caller. The params map is empty.
        JSONObject json = getJsonWithParams(url, params);
        // Logs through android.util.Log at error level instead of LogUtil.
        Log.e(TAG, "orderSong: " + json);
        if (json == null) {
            LogUtil.logWithTag("orderSong", "JSON is null");
            return null;
        }

        int state = json.optInt("state", 0);
        if (state != 200) {// 服务器报错
            LogUtil.logWithTag("orderSong", "Server Error : " + json);
            return null;
        }
        return JsonUtil.parseObject(json.optJSONObject("data"), KtvSongListInfo.KtvSongItemInfo.class);
    }


    /**
     * Form-posts the room's course video playback position, volume and pause value. Returns the
     * reply's "msg", or null when no reply arrived.
     */
    public static String syncCourseProgress(
            int roomId,
            String id,
            float seekTo,
            int volume,
            int pause) {
        String requestUrl = ApiUrls.syncCourseProgressUrl;
        Map<String, String> params = new HashMap<>();
        params.put("room_id", "" + roomId);
        params.put("video_id", id);
        // seekTo is turned into a string by concatenation. For example, 12.5f is sent as "12.5"
        // and 3f as "3.0".
        params.put("seek_to", "" + seekTo);
        params.put("volume", "" + volume);
        params.put("pause", "" + pause);

        JSONObject json = null;
        try {
            json = requestPostForm(requestUrl, params);
            LogUtil.log("syncCourseProgress : " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        // optString gives "" when "msg" is absent. Callers therefore see null for no reply and an
        // empty string for a reply without a message. Every msg-returning method here behaves the
        // same way.
        return json.optString("msg");
    }


    /**
     * Sends the room id, photo list and storage value as a JSON body. Returns true only when a
     * reply arrives with state 200; no reply, a missing state or any other code gives false.
     */
    public static boolean postConnectBg(
            String roomId,
            List photos,
            String storage) {
        String requestUrl = ApiUrls.connectBgUrl;

        Map params = new HashMap();
        params.put("room_id", roomId);
        params.put("photos", photos);
        params.put("storage", storage);

        JSONObject json = null;
        try {
            json = postJsonObject(requestUrl, JsonUtils.mapToJsonObject(params));
            LogUtil.log("postKtvConnectBG response :" + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return false;

        int state = json.optInt("state", 0);
        if (state == 200) {
            return true;
        }

        return false;

    }

    /**
     * Form-posts a chorus publish for the given room and song and returns the reply's "msg", or
     * null with no reply.
     */
    public static String publishChorus(
            int roomId,
            int songId) {
        String requestUrl = ApiUrls.publishChorusUrl;

        Map<String, String> params = new HashMap<>();
        params.put("room_id", "" + roomId);
        params.put("song_id", "" + songId);

        JSONObject json = null;
        try {
            json = requestPostForm(requestUrl, params);
            LogUtil.log("publishChorus : " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return json.optString("msg");
    }


    /**
     * Form-posts a solo publish. The parameter names differ from the wire names: isScheme is sent
     * as "share" and isHighScore as "option".
     */
    public static String publishSolo(
            int roomId,
            int songId,
            int isScheme,
            int isHighScore) {
        String requestUrl = ApiUrls.publishSoloUrl;

        Map<String, String> params = new HashMap<>();
        params.put("room_id", "" + roomId);
        params.put("song_id", "" + songId);
        params.put("share", "" + isScheme);
        params.put("option", "" + isHighScore);

        JSONObject json = null;
        try {
            json = requestPostForm(requestUrl, params);
            LogUtil.log("publishSolo : " + json);
        } catch (Exception e) {

            LogUtil.logException(e);
        }


        if (json == null) return null;


        return json.optString("msg");
    }


    /**
     * Pages through song search results, with start as the offset and maxLen sent as "length".
     * Returns the parsed "data" only for state 200, otherwise null.
     */
    public static KtvSongListInfo searchSong(
            String keyWord, int start, int maxLen) {
        String requestUrl = ApiUrls.searchSongUrl;

        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyWord);
        params.put("start", "" + start);
        params.put("length", "" + maxLen);

        // Not wrapped in try/catch, so unchecked exceptions from the request propagate. Failures
        // below are logged under the "orderSong" tag.
        JSONObject json = getJsonWithParams(requestUrl, params);

        if (json == null) {
            LogUtil.logWithTag("orderSong", "JSON is null");
            return null;
        }

        int state = json.optInt("state", 0);
        if (state != 200) {// 服务器报错
            LogUtil.logWithTag("orderSong", "Server Error : " + json);
            return null;
        }
        return JsonUtil.parseObject(json.optJSONObject("data"), KtvSongListInfo.class);
    }

    /**
     * Posts caller-prepared JSON text as the progress body. The result is null on every path; the
     * reply is only logged.
     */
    public static String syncSongProgress(String dataJson) {
        String requestUrl = ApiUrls.syncSongProgressUrl;

        JSONObject json = null;
        try {
            // new JSONObject throws JSONException if dataJson is not a JSON object. The catch logs
            // it, and in that case nothing is sent.
            json = postJsonObject(requestUrl, new JSONObject(dataJson));
            LogUtil.logWithTag(TAG, "syncSongProgress : " + dataJson + " \n" + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return null;
    }


    /**
     * Reports the user's mic choices for a room. Returns true only for a reply with state 200, and
     * false for no reply or any other state.
     */
    public static boolean uploadMicSelect(
            String room_id,
            int video,
            int share,
            int chorus,
            String video_id) {
        String url = ApiUrls.uploadMicSelectUrl.replace("{room_id}", room_id);
        LogUtil.logWithTag(TAG, "uploadMicSelect: roomId: " + room_id + "  video : " + video + "  share : " + share +
                " chorus : " + chorus + " videoId : " + video_id);
        Map<String, String> params = new HashMap<>();
        params.put("video", "" + video);
        params.put("share", "" + share);
        params.put("chorus", "" + chorus);
        // video_id is added only when ValidationUtils reports it non-empty, so the server does not
        // receive an empty id field.
        if (ValidationUtils.isStringNotEmpty(video_id)) {
            params.put("video_id", video_id);
        }

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "uploadMicSelect: " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) {
            return false;
        }
        int state = json.optInt("state", 0);
        if (state != 200) {// 服务器报错
            LogUtil.log("uploadMicSelect response state error " + state);
            return false;
        }

        return true;
    }

    /*
     * 申请合唱
     */
    public static String applyChorus(int roomId, int songId, String lyricRole) {
        // Form-posts a chorus application. lyricRole is put into the map even when it is null or
        // empty, unlike chooseSong, which omits it in that case.
        String requestUrl = ApiUrls.applyChorusUrl;
        LogUtil.logWithTag(TAG, "applyChorus: roomId: " + roomId + " song_id : " + songId + " lyric_role :" + lyricRole);
        Map<String, String> params = new HashMap<>();
        params.put("room_id", "" + roomId);
        params.put("song_id", "" + songId);
        params.put("lyric_role", lyricRole);

        JSONObject json = null;
        try {
            json = requestPostForm(requestUrl, params);
            LogUtil.log("applyChorus : " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        // Returns the server's message text, "" if it has none, or null when no reply came back.
        return json.optString("msg");
    }


    /*
     * 选择合唱伙伴的请求
     */
    public static String choosePartner(int roomId, int user_id) {
        // Form-posts the chosen partner's user id together with the room id, and returns the
        // reply's "msg" or null.
        String requestUrl = ApiUrls.choosePartnerUrl;
        LogUtil.logWithTag(TAG, "choosePartner: roomId :" + roomId + "  userid : " + user_id);
        Map<String, String> params = new HashMap<>();
        params.put("room_id", "" + roomId);
        params.put("user_id", "" + user_id);

        JSONObject json = null;
        try {
            json = requestPostForm(requestUrl, params);
            LogUtil.log("choosePartner : " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return json.optString("msg");
    }


    // Unfollows the user "person"
    public static int unfollow(String person, String place, String obj_id, int roomId) {
        // Passes the fixed operation word "unfollow" through setFollowState, so the return codes
        // are those of requestFollowState.
        return setFollowState(person, "unfollow", place, obj_id, roomId);
    }

    // Follows the user "person"
    public static int follow(String person, String place, String obj_id, int roomId) {
        // Same path as unfollow, but with the operation word "follow".
        return setFollowState(person, "follow", place, obj_id, roomId);
    }


    /**
     * Forwards all arguments unchanged to requestFollowState, where opt fills the {operation} slot
     * of the URL.
     */
    public static int setFollowState(String person, String opt, String place, String obj_id, int roomId) { //opt:
        // follow or unfollow
        return requestFollowState(person, opt, place, obj_id, roomId);
    }


    /**
     * Returns the follow state from the server, 1 if the user was already followed, or -1 on failure.
     */
    public static int requestFollowState(
            String person,
            String opt,
            String place,
            String obj_id,
            int roomId) {
        String requestUrl = ApiUrls.userOperationUrl;
        // Fills three slots: {type} with "user", {id} with person, and {operation} with opt. For
        // example, person "55" and opt "follow" put 55 and follow into the template.
        String url = requestUrl.replace("{type}", "user").replace("{id}", person).replace("{operation}", opt);

        Map<String, String> params = new HashMap<>();
        params.put("place", place);
        params.put("obj_id", obj_id);
        params.put("room_id", "" + roomId);
        // This request is outside any try block, so an unchecked exception from it reaches the
        // caller rather than becoming -1.
        JSONObject json = getJsonWithParams(url, params);
        if (json == null) {
            return -1;
        }

        try {
            // getInt throws JSONException when "state" is absent, which lands in the catch below
            // and yields -1. A missing response has already returned -1 above.
            int status = json.getInt("state");
            if (status == 200) {

                // On state 200, "data.follow_state" is returned when present. A 200 reply lacking
                // either key falls through to 0.
                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("follow_state")) {
                        return data.getInt("follow_state");
                    }
                }
                return 0;
            }
            // Any other status, including 403 with a different message, drops to the final -1.
            if (status == 403 && json.optString("msg").contains("已关注成功")) {
                return 1;
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }

        return -1;
    }


    /**
     * Fetches the connect-background data for a user. When isTaking is false, place=setting is
     * added to the request.
     */
    public static ConnectBG getConnectBg(String userId, boolean isTaking) {
        String requestUrl = ApiUrls.getConnectBgUrl;

        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        if (!isTaking) {
            params.put("place", "setting");
        }

        JSONObject json = null;
        try {
            json = getJsonWithParams(requestUrl, params);
            LogUtil.logWithTag(TAG, "getKtvConnectBG response :" + userId + "  " + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        // Parses only "data". No state code is checked, so an error reply still reaches the
        // parser, with whatever "data" it holds.
        return JsonUtil.parseObject(json.optJSONObject("data"), ConnectBG.class);
    }

    /*
     * 获取结算页的内容
     */
    public static KtvEndCommentInfo getEndComment(String roomId) {
        String requestUrl = ApiUrls.endCommentUrl;
        // Fetches the room's end-of-session summary, parsing "data" without a state check; it
        // returns null only when no reply arrives.
        String url = requestUrl.replace("{room_id}", roomId);

        JSONObject json = null;

        try {
            json = getJsonWithParams(url, null);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null) return null;
        return JsonUtil.parseObject(json.optJSONObject("data"), KtvEndCommentInfo.class);
    }

    /*
     * 获取礼物列表
     */
    public static GiftInfos getGiftInfos(String roomId) {
        String requestUrl = ApiUrls.giftInfoUrl;
        String url = requestUrl.replace("{room_id}", roomId);
        Map<String, String> params = new HashMap<>();
        // The place value is fixed to "ktv_live" for every gift list request.
        params.put("place", "ktv_live");
        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "getKtvGiftInfo: " + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return JsonUtil.parseObject(json.optJSONObject("data"), GiftInfos.class);
    }

    /*
     * 邀请连麦的列表
     */
    public static KtvViewerListInfo getInviteSpeechList(int roomId) {
        String requestUrl = ApiUrls.inviteSpeechListUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId);

        Map<String, String> params = new HashMap<>();
        // Both paging values are fixed at "0" and are not exposed to callers.
        params.put("start", "0");
        params.put("length", "0");

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "getKtvInviteSpeechList response: " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null) return null;
        return JsonUtil.parseObject(json.optJSONObject("data"), KtvViewerListInfo.class);
    }

    /*
     * 上麦轮候的列表
     */
    public static KtvMicInOrderInfo getMicInOrderList(int roomId, int start) {
        String requestUrl = ApiUrls.micInOrderListUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId);

        Map<String, String> params = new HashMap<>();
        params.put("start", "" + start);


        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "getKtvMicInOrderList " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        // A reply without a "data" object returns null before the state is examined. A reply with
        // data but a non-200 state also returns null below.
        if (json == null) return null;
        if (json.optJSONObject("data") == null) return null;


        int state = json.optInt("state", 0);
        if (state != 200) {// 服务器报错
            LogUtil.logWithTag(TAG, "getKtvMicInOrderList response state error " + state);
            return null;
        }

        return JsonUtil.parseObject(json.optJSONObject("data"), KtvMicInOrderInfo.class);
    }


    /**
     * Loads a page of orderable songs. courseId is sent under the key name "key", and maxLen is
     * sent as "length".
     */
    public static KtvSongListInfo getOrderSongList(
            String courseId,
            int roomId,
            int start,
            int maxLen) {
        String requestUrl = ApiUrls.orderSongListUrl;

        Map<String, String> params = new HashMap<>();
        params.put("key", courseId);
        params.put("room_id", "" + roomId);
        params.put("start", "" + start);
        params.put("length", "" + maxLen);

        // Unchecked exceptions here propagate because there is no try/catch. The log line below
        // runs even when json is null.
        JSONObject json = getJsonWithParams(requestUrl, params);
        LogUtil.logWithTag(TAG, "getKtvOrderSongList: " + courseId + "  " + json);

        if (json == null) {
            LogUtil.logWithTag("getKtvOrderSongList", "JSON is null");
            return null;
        }

        int state = json.optInt("state", 0);
        if (state != 200) {// 服务器报错
            LogUtil.logWithTag("getKtvOrderSongList", "Server Error : " + json);
            return null;
        }

        return JsonUtil.parseObject(json.optJSONObject("data"), KtvSongListInfo.class);
    }


    /**
     * Gets the relationship list of the given kind for the room.
     */
    public static KtvInviteFriend getRelationshipList(
            String room_id,
            String kind,
            int start,
            int maxLen) {
        // Sends the room id, kind and paging values, and returns the parsed "data" only for state
        // 200.
        String requestUrl = ApiUrls.relationshipListUrl;
        Map<String, String> params = new HashMap<>();
        params.put("room_id", room_id);
        params.put("kind", kind);
        params.put("start", "" + start);
        params.put("length", "" + maxLen);

        JSONObject json = null;
        try {
            json = getJsonWithParams(requestUrl, params);
            // If the request returns null, json.toString() throws inside the try. The catch logs
            // that exception, and the null check below still returns null.
            LogUtil.logWithTag("getKtvRelationshipList", json.toString());
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) {
            LogUtil.logWithTag("getKtvRelationshipList", "JSON is null");
            return null;
        }

        int state = json.optInt("state", 0);
        if (state != 200) {// 服务器报错
            LogUtil.logWithTag("getKtvRelationshipList", "Server Error : " + json);
            return null;
        }
        return JsonUtil.parseObject(json.optJSONObject("data"), KtvInviteFriend.class);
    }


    /*
     * 搜索用户
     */
    public static KtvUserSearchList searchUser(
            String keywords,
            int roomId,
            int start
    ) {
        String requestUrl = ApiUrls.searchUserUrl;
        // Only the room id goes into the path; the keyword and paging values travel as parameters.
        String url = requestUrl.replace("{room_id}", roomId + "");

        Map<String, String> params = new HashMap<>();
        params.put("keyword", keywords);
        params.put("start", "" + start);
        // 每次请求20人。
        params.put("length", "20");

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "keyword " + keywords + "\n getKtvSearchList response: " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null) return null;
        // Parses "data" without checking the state code.
        return JsonUtil.parseObject(json.optJSONObject("data"), KtvUserSearchList.class);
    }


    /**
     * 用户卡片信息
     */
    public static User getUserCard(String user_id, String acktor_id, String roomId) {

        String requestUrl = ApiUrls.userCardUrl;
        // The target user goes in the path. acktor_id is sent under the name "anchor_id", and kind
        // is fixed to "ktv".
        String url = requestUrl.replace("{user_id}", user_id);
        Map<String, String> params = new HashMap<>();
        params.put("kind", "ktv");
        params.put("anchor_id", acktor_id);
        params.put("room_id", roomId);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "getKtvUserCardInfo: " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        // Returns null only when no reply arrives; an error reply is still passed to the parser.
        return JsonUtil.parseObject(json.optJSONObject("data"), User.class);
    }


    /*
     * 获取观众列表
     */
    public static KtvViewerListInfo getViewerList(int roomId, int start) {
        String requestUrl = ApiUrls.viewerListUrl;
        // Requests one page of viewers from the start offset. No page length is sent.
        String url = requestUrl.replace("{room_id}", "" + roomId);
        Map<String, String> params = new HashMap<>();
        params.put("start", "" + start);

        JSONObject json = null;

        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "getKtvViewerList response: " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return JsonUtil.parseObject(json.optJSONObject("data"), KtvViewerListInfo.class);
    }


    /**
     * Fetches the song tab titles for a room and parses "data" without a state check.
     */
    public static KtvOrderSongTabs getSongTabs(int roomId) {

        String requestUrl = ApiUrls.songTabsUrl;
        LogUtil.logWithTag(TAG, "getSongTabsTitle : " + roomId);

        Map<String, String> params = new HashMap<>();
        params.put("room_id", "" + roomId);

        JSONObject json = null;

        try {
            json = getJsonWithParams(requestUrl, params);

            LogUtil.logWithTag(TAG, "getSongTabsTitle response : " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return JsonUtil.parseObject(json.optJSONObject("data"), KtvOrderSongTabs.class);
    }

    /**
     * Pages through school courses of the given type for a room and user; size is sent as
     * "length".
     */
    public static KtvCourseBean getSchoolCourseList(
            int roomId,
            int userId,
            String type,
            int start,
            int size) {
        String url = ApiUrls.schoolCourseListUrl;

        Map<String, String> params = new HashMap<>();
        params.put("room_id", "" + roomId);
        params.put("user_id", "" + userId);
        params.put("type", type);
        params.put("start", "" + start);
        params.put("length", "" + size);
        LogUtil.log("getSchoolCourseList type: " + type);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.log("getSchoolCourseList : " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return JsonUtil.parseObject(json.optJSONObject("data"), KtvCourseBean.class);
    }


    /**
     * Requests a speech recognition token with an empty parameter map and parses "data". It
     * returns null only when no reply arrives.
     */
    public static SpeechRecogToken getSpeechToken() {
        String url = ApiUrls.speechTokenUrl;
        HashMap<String, String> params = new HashMap<>();

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "chooseSchoolCourse : " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return JsonUtil.parseObject(json.optJSONObject("data"), SpeechRecogToken.class);
    }


    /**
     * Sends the caller's option value for the room's pending connect request, then returns the
     * reply's "msg" or null.
     */
    public static String acceptConnect(
            String roomId,
            int option) {
        String requestUrl = ApiUrls.acceptConnectUrl;
        String url = requestUrl.replace("{room_id}", roomId);

        Map<String, String> params = new HashMap<>();
        params.put("option", "" + option);

        JSONObject json = null;
        try {

            json = getJsonWithParams(url, params);

            LogUtil.logWithTag(TAG, "ktvAcceptConnect: " + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return json.optString("msg");
    }

    /**
     * Sends the kind for the room's speech acceptance and returns the message text, or null with
     * no reply.
     */
    public static String acceptSpeech(int roomId, String kind) {
        String requestUrl = ApiUrls.acceptSpeechUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId);

        Map<String, String> params = new HashMap<>();
        params.put("kind", kind);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "ktvAcceptSpeech response " + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        String msg = json.optString("msg");

        return msg;
    }

    /**
     * Checks access to the target room. The whole reply is mapped into the bean, with no state
     * check and no early null return.
     */
    public static KtvCheckRoomPermissionBean checkRoomPermission(String targetRoomId) {
        String requestUrl = ApiUrls.checkRoomPermissionUrl;
        String url = requestUrl.replace("{room_id}", targetRoomId);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, null);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return JsonUtil.parseObject(json, KtvCheckRoomPermissionBean.class);
    }

    /**
     * 点歌接口
     */
    public static String chooseSong(
            int roomId,
            int songId,
            String lyricRole) {
        // Form-posts a song choice for the room and returns the reply's "msg", or null.
        String requestUrl = ApiUrls.chooseSongUrl;
        LogUtil.logWithTag(TAG, "ktvChooseSong : " + roomId + "  " + songId + " " + lyricRole);

        Map<String, String> params = new HashMap<>();
        params.put("room_id", "" + roomId);
        params.put("song_id", "" + songId);
        // lyric_role is sent only when non-empty, so a solo choice can leave it out entirely.
        if (ValidationUtils.isStringNotEmpty(lyricRole)) {
            params.put("lyric_role", lyricRole);
        }

        JSONObject json = null;
        try {

            json = requestPostForm(requestUrl, params);
            LogUtil.logWithTag(TAG, "ktvChooseSong response : " + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return json.optString("msg");
    }


    /**
     * 关上本人麦克风
     */
    public static KtvCommonResponse closeMic(String room_id, int isDisable) {
        String requestUrl = ApiUrls.closeMicUrl;
        // Only the room id goes into the path; isDisable is sent as "disable".
        String url = requestUrl.replace("{room_id}", room_id);

        Map<String, String> params = new HashMap<>();
        params.put("disable", "" + isDisable);

        JSONObject json = null;
        try {

            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "ktvCloseMic: " + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;
        // Maps the whole reply, not "data", into KtvCommonResponse so callers can read its status
        // fields.
        return JsonUtil.parseObject(json, KtvCommonResponse.class);
    }


    /**
     * Requests a mic connection for the room and maps the whole reply into KtvConnectMicBean, or
     * returns null with no reply.
     */
    public static KtvConnectMicBean connectMic(int roomId) {
        String requestUrl = ApiUrls.connectMicUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, null);
            LogUtil.logWithTag(TAG, "ktvConnect response :" + json);

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        return JsonUtil.parseObject(json, KtvConnectMicBean.class);
    }

    /**
     * Both ids go into the path and no other parameters are sent. Returns the reply's "msg" or
     * null.
     */
    public static String disconnectMic(int roomId, int userId) {

        String requestUrl = ApiUrls.disconnectMicUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId).replace("{user_id}", "" + userId);
        LogUtil.logWithTag(TAG, "ktvDisConnect url :" + url);

        JSONObject json = null;
        try {
            //关麦
            json = getJsonWithParams(url, null);
            LogUtil.logWithTag(TAG, "ktvDisConnect json:" + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null) return null;
        return json.optString("msg");
    }


    /**
     * Same shape as disconnectMic but built on disconnectMicLoggedUrl. It logs through LogUtil.log
     * rather than under TAG.
     */
    public static String disconnectMicLogged(int roomId, int userId) {
        String requestUrl = ApiUrls.disconnectMicLoggedUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId).replace("{user_id}", "" + userId);
        LogUtil.log("ktvDisConnect url :" + url);

        JSONObject json = null;
        try {
            //关麦
            json = getJsonWithParams(url, null);
            LogUtil.log("ktvDisConnect json:" + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null) return null;
        return json.optString("msg");
    }

    /**
     * Returns true only for state 200. optInt without a default yields 0 for a missing state,
     * which counts as failure.
     */
    public static boolean endRoom(int roomId) {
        String requestUrl = ApiUrls.endRoomUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, null);
            LogUtil.log("ktvEndRoom : " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null || json.optInt("state") != 200) {
            LogUtil.logWithTag("ktvEndRoom", "error");
            return false;
        }

        return true;
    }

    /*
     * 发出连麦邀请
     */
    public static String inviteSpeech(int roomId, String userId, String kind) {
        String requestUrl = ApiUrls.inviteSpeechUrl;
        // userId is a String here and is inserted into the path as given, next to the numeric room
        // id.
        String url = requestUrl.replace("{room_id}", "" + roomId).replace("{user_id}", userId);

        Map<String, String> params = new HashMap<>();
        params.put("kind", kind);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.logWithTag(TAG, "ktvInviteSpeech response " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json == null) return null;

        String msg = json.optString("msg");

        return msg;

    }

    /**
     * Joins a room with the caller's identity and push token, then maps the whole reply into
     * KtvJoinRoomBean without a state check.
     */
    public static KtvJoinRoomBean joinRoom(int roomId, String pushToken) {
        String requestUrl = ApiUrls.joinRoomUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId);

        Map<String, String> params = new HashMap<>();
        String id, atk;
        // A logged-in user sends the current user id and login token. Otherwise
        // AppConstants.visitorUser supplies both, and it must be set because it is read outside
        // any try block.
        if (ServerHandler.isLoggedIn()) {
            id = "" + ServerHandler.getCurrentUserId();
            atk = ServerHandler.getCurrentLogin();
        } else {
            VisitorUser visitor = AppConstants.visitorUser;
            id = visitor.id;
            atk = visitor.atk;
        }

        params.put("id", id);
        params.put("atk", atk);
        params.put("token", pushToken);

        LogUtil.logWithTag(TAG, "ktvJoinRoom: " + id);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, params);
            LogUtil.log("ktvJoinRoom : " + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return JsonUtil.parseObject(json, KtvJoinRoomBean.class);

    }

    /**
     * Returns -1 when no reply arrived, 0 when the reply lacks "state", and otherwise the raw
     * state code for the caller to interpret.
     */
    public static int paySettopInOrder(int roomId, int userId) {
        String requestUrl = ApiUrls.paySettopInOrderUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId).replace("{user_id}", "" + userId);
        LogUtil.log("ktvPaySettopInOrder url :" + url);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, null);
            LogUtil.log("ktvPaySettopInOrder json:" + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null) return -1;

        return json.optInt("state", 0);

    }

    /**
     * Leaves the room. Returns true only when a reply arrives with state 200, and logs under
     * "ktvQuitRoom" in every other case.
     */
    public static boolean quitRoom(int roomId) {
        String requestUrl = ApiUrls.quitRoomUrl;
        String url = requestUrl.replace("{room_id}", "" + roomId);

        JSONObject json = null;
        try {
            json = getJsonWithParams(url, null);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null || json.optInt("state") != 200) {
            LogUtil.logWithTag("ktvQuitRoom", "error");
            return false;
        }

        return true;
    }

    public static String setMicTime(int roomId, int userId, int minutes) {
        String requestUrl = ApiUrls.setMicTimeUrl;
        // The room id goes in the path, while the user id and minutes travel in the form body
        // below.
        String url = requestUrl.replace("{room_id}", "" + roomId);
        LogUtil.log("ktvSetMicTime url :" + url);

        Map<String, String> values = new HashMap<>();
        values.put("user_id", "" + userId);
        values.put("minutes", "" + minutes);

        JSONObject json = null;
        try {
            json = requestPostForm(url, values);
            LogUtil.log("ktvSetMicTime json:" + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null) return null;

        return json.optString("msg");
    }

    /**
     * Form-posts all four values as strings, with action converted by concatenation (for example,
     * 1 becomes "1"), and returns the reply's "msg" or null.
     */
    public static String setUserRelationship(int roomId, int userId, int action, String kind) {
        String requestUrl = ApiUrls.setUserRelationshipUrl;

        Map<String, String> values = new HashMap<>();
        values.put("room_id", "" + roomId);
        values.put("user_id", "" + userId);
        values.put("action", "" + action);
        values.put("kind", kind);

        JSONObject json = null;
        try {
            json = requestPostForm(requestUrl, values);
            LogUtil.log("ktvSetUserRelationship json:" + json);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (json == null) return null;

        return json.optString("msg");
    }
}
