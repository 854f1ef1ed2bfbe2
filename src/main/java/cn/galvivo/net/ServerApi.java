package cn.galvivo.net;

import network.ServerConfig;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking calls to the app's server, run from background tasks; each goes through
 * ServerHandler's JSON requests (never null: a failed request reads as state 600).
 */
public class ServerApi {

    private static String url(String path) {
        return ServerConfig.INSTANCE.getBackServer() + path;
    }

    /**
     * Signs in with the one-time token that a verified SMS code or password gave for this phone.
     * On success the user becomes the current login; null when the server refuses.
     */
    public static User loginByPhoneCode(String phone, String token) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("token", token);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        return saveLoginUser(ServerHandler.postJsonObject(url("/v1/user/phone_login"), body), phone);
    }

    /** Registration by phone goes through the same sign-in: the server makes the account on first use. */
    public static User loginByPhone(String phone, String token) {
        return loginByPhoneCode(phone, token);
    }

    /**
     * Takes {"state":200,"data":{"atk":..., "user":{...}}}: saves the user and makes its atk the
     * current login. A phone sign-in keeps the user as the phone's account (open id = the phone,
     * user type 1), the row the profile tab reads; the password sign-in (ApiHandler.loginByPhone) comes here too.
     */
    private static User saveLoginUser(JSONObject json, String phone) {
        if (json == null || json.optInt("state") != 200) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null || data.optJSONObject("user") == null) {
            return null;
        }
        String atk = data.optString("atk");
        if (ValidationUtils.isStringEmpty(atk)) {
            return null;
        }
        try {
            User user = ServerHandler.parseUser(data.getJSONObject("user"), null, null);
            user.setAtk(atk);
            if (phone != null) {
                User saved = UserDao.getInstance().findByOpenId(phone, 1);
                if (saved != null) {
                    user.setId(saved.getId());
                }
                user.setUserType(1);
                user.setOpenId(phone);
                user.setPlatform("phone");
                user.setPhoneNumber(phone);
            }
            ServerHandler.saveCurrentLogin(atk);
            ServerHandler.saveUser(user);
            ServerHandler.cacheUser(atk, user, true);
            return user;
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** Signs in with a verified phone and links the third-party account (platform, openId) to it. */
    public static User loginByPhoneWithPlatform(String phone, String token, String platform, String openId, String unionId) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("token", token);
            body.put("platform", platform);
            body.put("open_id", openId);
            body.put("union_id", unionId);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        return saveLoginUser(ServerHandler.postJsonObject(url("/v1/user/phone_login"), body), phone);
    }

    /** Binds the verified phone to the signed-in (or third-party) account; answers the server's state. */
    public static Integer bindAccount(String mobile, String code, String act, String token, String openId, String unionId,
                                      boolean isQQLogin, boolean needRegister) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", mobile);
            body.put("code", code);
            body.put("act", act);
            body.put("token", token);
            body.put("open_id", openId);
            body.put("union_id", unionId);
            body.put("is_qqlogin", isQQLogin);
            body.put("need_register", needRegister);
        } catch (JSONException e) {
            LogUtil.e(e);
            return 600;
        }
        return ServerHandler.postJsonObject(url("/v1/user/bind_phone"), body).optInt("state", 600);
    }

    /** Signs in with a third-party account (WeChat/QQ) the platform has authorized. */
    public static User loginByThirdSimple(String gender, String platform, String openId, String unionId, String expiresIn,
                                          String accessToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("gender", gender);
            body.put("platform", platform);
            body.put("open_id", openId);
            body.put("union_id", unionId);
            body.put("expires_in", expiresIn);
            body.put("access_token", accessToken);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        return saveLoginUser(ServerHandler.postJsonObject(url("/v1/user/third_login"), body), null);
    }

    /** Whether a third-party account already has a phone account to merge with, as the server's JSON text. */
    public static String getUnionLoginInfo(String platform, String token, String extra) {
        JSONObject body = new JSONObject();
        try {
            body.put("platform", platform);
            body.put("token", token);
            body.put("extra", extra);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return ServerHandler.postJsonObject(url("/v1/user/union_login_info"), body).toString();
    }

    /** Sends the user's name and icons to the server. */
    public static boolean updateUserInfo(User user) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", user.getName());
            body.put("icon", user.getIcon());
            body.put("large_icon", user.getLargeIcon());
        } catch (JSONException e) {
            LogUtil.e(e);
            return false;
        }
        return ServerHandler.postJsonObject(url("/v1/user/update_info"), body).optInt("state") == 200;
    }

    /**
     * The signed-in user's profile background (ChangeBackGroundActivity): the uploaded picture's
     * path and etag, kept by the server (POST /v1/user/update_background).
     */
    public static boolean updateBackground(String logoPath, String logoEtag) {
        JSONObject body = new JSONObject();
        try {
            body.put("logo_path", logoPath);
            body.put("logo_etag", logoEtag);
        } catch (JSONException e) {
            LogUtil.e(e);
            return false;
        }
        return ServerHandler.postJsonObject(url("/v1/user/update_background"), body).optInt("state") == 200;
    }

    /**
     * Sends the user's edited profile (the info screens' save): name, icons with the storage they
     * went to, signature, location, age, gender, birthday, introduction, profession and the worn
     * pendant. Succeeds when the server kept it; its message otherwise.
     */
    public static cn.galvivo.bean.ServerResponse updateProfile(User user, cn.galvivo.modules.main.model.bean.UserInfo info) {
        cn.galvivo.bean.ServerResponse response = new cn.galvivo.bean.ServerResponse();
        JSONObject body = new JSONObject();
        try {
            body.put("name", info.name);
            body.put("icon", info.icon);
            body.put("large_icon", info.largeIcon);
            body.put("storage", user == null ? null : user.storage);
            body.put("signature", info.signature);
            body.put("location", info.location);
            body.put("age_zone", info.age_zone);
            body.put("gender", info.gender);
            body.put("birthday", info.user_birthday);
            body.put("personal_profile", info.personal_profile);
            body.put("profession", info.profession);
            body.put("pendant_id", info.selected_pendant == null ? null : info.selected_pendant.id);
        } catch (JSONException e) {
            LogUtil.e(e);
            response.setSuccess(false);
            return response;
        }
        JSONObject answer = ServerHandler.postJsonObject(url("/v1/user/update_info"), body);
        response.setSuccess(answer.optInt("state") == 200);
        response.setMsg(answer.optString("msg"));
        return response;
    }

    /**
     * Sends the user's whole photo list, in its order (the info screens after an upload, a delete
     * or a drag): each photo's uploaded path and logo path, or the ones it had, with the storage
     * the new ones went to. True when the server kept it.
     */
    public static boolean uploadPhotos(java.util.List<cn.galvivo.ormlite.model.Photo> photos, String storage) {
        JSONObject body = new JSONObject();
        try {
            org.json.JSONArray list = new org.json.JSONArray();
            if (photos != null) {
                for (cn.galvivo.ormlite.model.Photo photo : photos) {
                    JSONObject item = new JSONObject();
                    item.put("photo_path", photo.serverPhotoPath != null ? photo.serverPhotoPath : photo.photo_url);
                    item.put("logo_path", photo.serverLogoPath != null ? photo.serverLogoPath : photo.logo_url);
                    list.put(item);
                }
            }
            body.put("photos", list);
            body.put("storage", storage);
        } catch (JSONException e) {
            LogUtil.e(e);
            return false;
        }
        return ServerHandler.postJsonObject(url("/v1/user/update_photos"), body).optInt("state") == 200;
    }

    /**
     * Follows a user; place names the screen and objId the object it was done from. Answers the
     * new follow state (1 followed, 2 mutual), or -1 when the server refused or was not reached.
     */
    public static Integer followUser(String userId, String place, String objId) {
        return followRequest("/user/" + userId + "/follow", place, objId);
    }

    /** Deletes one's comment or reply (the older comment list's 删除); true when the server did. */
    public static boolean deleteComment(String commentId) {
        JSONObject json = ServerHandler.getJsonWithParams(url("/v4/comment/delete/" + commentId), new java.util.HashMap<>());
        return json != null && json.optInt("state") == 200;
    }

    /** Unfollows a user; answers the new follow state (0), or -1 when the request failed. */
    public static Integer unfollowUser(String userId, String place, String objId) {
        return followRequest("/user/" + userId + "/unfollow", place, objId);
    }

    /** Follows ("follow") or unfollows ("unfollow") a user; answers the new follow state, or -1 when the request failed. */
    public static Integer updateFollowState(String userId, String state, String place, String objId) {
        return followRequest("/user/" + userId + "/" + state, place, objId);
    }

    /**
     * Follows a target of another kind than a user (a topic: kind "topic"); answers 1 when
     * followed, or -1 when the request failed.
     */
    public static Integer followTarget(String kind, String id) {
        return followRequest("/" + kind + "/" + id + "/follow", kind, id);
    }

    /** Unfollows a target of another kind than a user; answers 0 when unfollowed, or -1 when the request failed. */
    public static Integer unfollowTarget(String kind, String id) {
        return followRequest("/" + kind + "/" + id + "/unfollow", kind, id);
    }

    /**
     * The live rooms' follow toggle: follows ("follow") or unfollows ("unfollow") the user, as
     * updateFollowState; source is where the live room says it was done and goes unsent. Answers the
     * new follow state, or -1 when the request failed.
     */
    public static Integer changeUserFollow(String userId, String state, String place, String objId, int source) {
        return updateFollowState(userId, state, place, objId);
    }

    /**
     * A page of the live room's audience (GET /v1/live/get_live_members: room_id, kind ("top":
     * the top contributors first), start, length); null when the server refused or was not reached.
     */
    public static cn.galvivo.ormlite.model.LiveMembers getLiveMembers(int roomId, String kind, int start, int length) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("kind", kind);
        params.put("start", String.valueOf(start));
        params.put("length", String.valueOf(length));
        JSONObject answer = ServerHandler.getJsonWithParams(url("/v1/live/get_live_members"), params);
        if (answer == null || answer.optInt("state") != 200 || answer.optJSONObject("data") == null) {
            return null;
        }
        return json.JsonUtil.fromJsonSafe(answer.optJSONObject("data").toString(), cn.galvivo.ormlite.model.LiveMembers.class);
    }

    private static Integer followRequest(String path, String place, String objId) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("place", place);
        params.put("obj_id", objId);
        JSONObject json = ServerHandler.getJsonWithParams(url(path), params);
        if (json == null || json.optInt("state") != 200) {
            return -1;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null || !data.has("follow_state")) {
            return -1;
        }
        return data.optInt("follow_state");
    }

    /**
     * Sends a feedback message to the user's feedback thread (POST /v2/user/feedback): its text,
     * the extra of the option or kind it answers (or null) and the storage of the last file the user
     * uploaded (or null). True when the server took it.
     */
    public static boolean submitFeedback(String content, String extra, String storage) {
        JSONObject body = new JSONObject();
        try {
            body.put("content", content);
            body.put("extra", extra);
            body.put("storage", storage);
        } catch (JSONException e) {
            LogUtil.e(e);
            return false;
        }
        return ServerHandler.postJsonObject(url("/v2/user/feedback"), body).optInt("state") == 200;
    }

    /**
     * A page of the follow feed (the works of the users the signed-in user follows, GET
     * /v5/station/quan: the answer's data holds them as "obs"), from seq on (null: the first page),
     * at most length items; refresh asks for fresh ones. Null when the server refused or was not
     * reached.
     */
    public static java.util.List<cn.galvivo.bean.QuanDataV5> getQuanList(String seq, int length, boolean refresh) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        if (seq != null) {
            params.put("seq", seq);
        }
        params.put("length", String.valueOf(length));
        params.put("refresh", refresh ? "1" : "0");
        JSONObject json = ServerHandler.requestGetWithParams(url("/v5/station/quan"), params, null);
        if (json == null || json.optInt("state") != 200) {
            return null;
        }
        java.util.List<cn.galvivo.bean.QuanDataV5> list = new java.util.ArrayList<>();
        try {
            ServerHandler.parseQuanDataV5List(json.optJSONObject("data"), list);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        return list;
    }

    /**
     * A page of a group's feed (GET /v2/group/{group_id}/quans: the answer's data holds its items as "obs"),
     * after seq ("0": the first page), at most length items. Null when the server refused or was not reached.
     */
    public static java.util.List<cn.galvivo.bean.QuanDataV5> getGroupQuans(String groupId, String seq, int length) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("seq", seq);
        params.put("length", String.valueOf(length));
        JSONObject json = ServerHandler.requestGetWithParams(url("/v2/group/" + groupId + "/quans"), params, null);
        if (json == null || json.optInt("state") != 200) {
            return null;
        }
        java.util.List<cn.galvivo.bean.QuanDataV5> list = new java.util.ArrayList<>();
        try {
            ServerHandler.parseQuanDataV5List(json.optJSONObject("data"), list);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        return list;
    }

    /** The follow feed's first page (getQuanList from the start), as the feed page shows it. */
    public static cn.galvivo.modules.main.ui.fragment.Quan5Fragment.FeedResult getStationQuan(int length, boolean refresh, boolean withUsers) {
        cn.galvivo.modules.main.ui.fragment.Quan5Fragment.FeedResult result = new cn.galvivo.modules.main.ui.fragment.Quan5Fragment.FeedResult();
        result.quanList = getQuanList(null, length, refresh);
        return result;
    }

    /**
     * Asks the server again for where a kind of work (video, album) may be shared from a place
     * (GET /common/share_list) and keeps the answer's data under share_settings_KIND_PLACE.
     */
    public static void refreshShareSettings(String kind, String place) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("kind", kind);
        params.put("place", place);
        JSONObject json = ServerHandler.requestGetWithParams(url("/common/share_list"), params, null);
        if (json != null && json.optInt("state") == 200 && json.opt("data") != null) {
            cn.galvivo.util.MyPreference.INSTANCE.setAttributeString("share_settings_" + kind + "_" + place, String.valueOf(json.opt("data")));
        }
    }

    /**
     * Sends where the device is (LocationJob: lat, lng, country, province, city, district and the
     * location SDK) to the server; the answer is not read.
     */
    public static void reportEvent(JSONObject location) {
        ServerHandler.postJsonObject(url("/user/location"), location);
    }

    /**
     * Reports an object (kind "video", "live", "content", ...; obId its id, userId the user it is
     * about, when there is one) for the reason picked from GET /report/option_list. Answers the
     * server's message (empty when it gave none), or null when the server refused or was not
     * reached.
     */
    public static String reportContentReason(String kind, String obId, String reason, String userId) {
        JSONObject body = new JSONObject();
        try {
            body.put("kind", kind);
            body.put("ob_id", obId);
            body.put("reason", reason);
            if (!ValidationUtils.isStringEmpty(userId)) {
                body.put("user_id", userId);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        JSONObject json = ServerHandler.postJsonObject(url("/report/create"), body);
        if (json == null || json.optInt("state") != 200) {
            return null;
        }
        return json.optString("msg");
    }

    /**
     * Adds the video to the user's favourites (fav) or takes it out; catId is the category it was
     * shown in and sourcePageName the page it was done from. True when the server took it.
     */
    public static boolean favVideo(Integer videoId, boolean fav, String catId, String sourceEntryType,
                                   String sourcePageName, String sourcePageType, String model) {
        return cn.galvivo.handler.ApiHandler.favorite(videoId, fav, catId, sourcePageName);
    }

    /** The video's details (GET /v2/video/{id}/info), null when it could not be loaded. */
    public static cn.galvivo.ormlite.model.Video getVideoDetail(Integer videoId) {
        return cn.galvivo.handler.ApiHandler.getVideo(videoId, false, false, false, 0, 0);
    }

    /**
     * Likes (liked) or unlikes a video from the category it was shown in; the category ids and
     * labels are the recommender's. True when the server took it.
     */
    public static boolean likeVideo(Integer videoId, Boolean liked, String catId, String primaryCategoryId,
                                    String secondaryCategoryIds, String segLabels) {
        return cn.galvivo.handler.ApiHandler.like(videoId, liked, catId);
    }

    /** The video as the server has it now, with the caller's recommender trace; null when it can't be had. */
    public static cn.galvivo.ormlite.model.Video getVideoInfo(Integer videoId, boolean withDetail, String originVideoId,
                                                               String segLabels, String channel) {
        return cn.galvivo.handler.ApiHandler.getVideo(videoId, false, false, withDetail, 0, 0);
    }

    /** The music tracks of the album with this id, null on failure. */
    public static java.util.List<cn.galvivo.server.bean.film.ResourceAudio> getAlbumAudios(Integer albumId) {
        return cn.galvivo.handler.ApiHandler.getAudios(albumId);
    }

    /** Sets who may send the user private messages (1 everyone, 0 nobody); true when the server took it. */
    public static Boolean setAccessLevel(int level) {
        JSONObject body = new JSONObject();
        try {
            body.put("level", level);
        } catch (JSONException e) {
            LogUtil.e(e);
            return false;
        }
        return ServerHandler.postJsonObject(url("/v1/user/access_level"), body).optInt("state") == 200;
    }

    /** Contacts are uploaded only with the user's permission, which this build never asks for. */
    public static void uploadContactsIfNeeded() {
    }

    /**
     * Likes (like) or unlikes a find item by its quan id, from the place it was shown; the three
     * ids are the recommender's trace. True when the server took it.
     */
    public static boolean likeQuan(int quanId, boolean like, String place, String traceId, String sceneId, String itemId) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("place", place);
        params.put("dm_trace_id", traceId);
        params.put("dm_scene_id", sceneId);
        params.put("dm_item_id", itemId);
        JSONObject json = ServerHandler.getJsonWithParams(url("/content/" + quanId + (like ? "/like" : "/un_like")), params);
        return json != null && json.optInt("state") == 200;
    }

    /**
     * A find item as the server has it now (GET /content/{id}), as a bean of targetType ("content"
     * or "video"); null when it could not be loaded.
     */
    public static cn.galvivo.bean.NewFindBean getQuanNewFind(int quanId, cn.galvivo.consts.TargetType[] types, String targetType) {
        JSONObject json = ServerHandler.getJsonWithParams(url("/content/" + quanId), new java.util.HashMap<String, String>());
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        try {
            return ServerHandler.parseNewFind(data, null, targetType, types);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Sends a diagnostic log (a stack trace or a state record) to the server; from names where it
     * came from. True when the server took it.
     */
    public static boolean sendFeedbackLog(String from, String log) {
        JSONObject body = new JSONObject();
        try {
            body.put("from", from);
            body.put("log", log);
        } catch (JSONException e) {
            LogUtil.e(e);
            return false;
        }
        return ServerHandler.postJsonObject(url("/v1/feedback/log"), body).optInt("state") == 200;
    }

    /**
     * Registers this device with the server (POST /device/register): its udid, maker, model and
     * system, and the app's version (the device fields a cloud render request sends too). True
     * when the server took it; AppStartupTask then lets notices show.
     */
    public static boolean uploadDeviceInfo() {
        JSONObject body = new JSONObject();
        try {
            body.put("udid", app.config.AppConfig.deviceId);
            body.put("name", android.os.Build.MANUFACTURER);
            body.put("device_type", android.os.Build.MODEL);
            body.put("os", app.util2.DeviceInfo.getOs());
            body.put("os_version", app.util2.DeviceInfo.getOsVersion());
            body.put("app_version", cn.galvivo.util.AppInfoUtil.getVersionName());
        } catch (JSONException e) {
            LogUtil.e(e);
            return false;
        }
        return ServerHandler.postJsonObject(url("/device/register"), body).optInt("state") == 200;
    }

    // The PK topic publish screen's calls
    /**
     * Votes on a PK topic's side (POST /topic/{id}/vote): status 0 the red (support) side, 1 the
     * blue (against) side, -1 takes the vote back. Answers the server's state (600 when not reached).
     */
    public static Integer supportTopic(int topicId, int status) {
        JSONObject body = new JSONObject();
        try {
            body.put("status", status);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        JSONObject json = ServerHandler.postJsonObject(url("/topic/" + topicId + "/vote"), body);
        return json == null ? 600 : json.optInt("state", 600);
    }

    /** A topic's publish rule (GET /topic/{id}/rule): "rule" its text, "route" the route to the topic as JSON text; null when not had. */
    public static java.util.HashMap<String, String> getTopicRule(int topicId) {
        return topicData("/topic/" + topicId + "/rule");
    }

    /** The place a topic is about (GET /topic/{id}/location): "name", "latitude", "longitude"; null when not had. */
    public static java.util.HashMap<String, String> getTopicLocation(int topicId) {
        return topicData("/topic/" + topicId + "/location");
    }

    private static java.util.HashMap<String, String> topicData(String path) {
        JSONObject json = ServerHandler.getJsonWithParams(url(path), new java.util.HashMap<>());
        if (json == null || json.optInt("state") != 200) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        java.util.Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, data.optString(key));
        }
        return map;
    }

    // ---- Publishing a made work (the short-film publish page; the other makers' share pages call the same) ----

    /**
     * The place the user last gave a work (GET /v1/user/default_location): "name", "latitude",
     * "longitude", "adcode"; null when not had.
     */
    public static java.util.HashMap<String, String> getDefaultLocation() {
        return topicData("/v1/user/default_location");
    }

    /**
     * Which share channels the user has (GET /v1/user/share_channels), kept in Settings under the
     * flags the share pages read: group, friends, moments, WeChat, QQ. Left as they were when not had.
     */
    public static void refreshShareChannels() {
        JSONObject json = ServerHandler.getJsonWithParams(url("/v1/user/share_channels"), new java.util.HashMap<>());
        JSONObject data = json == null || json.optInt("state") != 200 ? null : json.optJSONObject("data");
        if (data == null) {
            return;
        }
        cn.galvivo.consts.Settings settings = cn.galvivo.consts.Settings.getInstance();
        settings.setFirstRunDone(data.optBoolean("group"));
        settings.setAutoPlayEnabled(data.optBoolean("friend"));
        settings.setHasUnreadNotice(data.optBoolean("moments"));
        settings.setRedPointShown(data.optBoolean("wechat"));
        settings.setHasNewMessage(data.optBoolean("qq"));
    }

    /**
     * Creates the work on the server from its uploaded files (POST /v2/video/create); on success the
     * server's id is kept in the video (idInServer). A refusal with a message throws it.
     */
    public static boolean saveSlide(cn.galvivo.ormlite.model.Video video) throws cn.galvivo.net.exception.ServerInterfaceException {
        JSONObject json = ServerHandler.postJsonObject(url("/v2/video/create"), videoBody(video));
        if (json.optInt("state") != 200) {
            String msg = json.optString("msg", "");
            if (!msg.isEmpty()) {
                throw new cn.galvivo.net.exception.ServerInterfaceException(msg);
            }
            return false;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null || data.optInt("id") <= 0) {
            return false;
        }
        video.setIdInServer(data.optInt("id"));
        return true;
    }

    /** Sends the edits of a work already on the server (POST /v2/video/{id}/update). */
    public static boolean syncSlideUploadState(cn.galvivo.ormlite.model.Video video) {
        if (video.getIdInServer() == null || video.getIdInServer() <= 0) {
            return false;
        }
        return ServerHandler.postJsonObject(url("/v2/video/" + video.getIdInServer() + "/update"), videoBody(video)).optInt("state") == 200;
    }

    /**
     * Shares a work (POST /common/share, as the share sheet does) on a channel, to the users, groups
     * or posts the body names; what to share comes back (null when refused). The three flags and the
     * two nulls the callers pass are not sent.
     */
    public static cn.galvivo.module_share.bean.ShareObject shareVideo(Integer videoId, int channel, boolean a, boolean b, boolean c,
            Object d, cn.galvivo.modules.main.model.bean.RequestShareBody shareBody, Object e, String place) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", String.valueOf(videoId));
            body.put("kind", "video");
            body.put("channel", channel);
            if (place != null) {
                body.put("place", place);
            }
            if (shareBody != null) {
                if (shareBody.user_ids != null) body.put("user_ids", new org.json.JSONArray(shareBody.user_ids));
                if (shareBody.group_ids != null) body.put("group_ids", new org.json.JSONArray(shareBody.group_ids));
                if (shareBody.post_ids != null) body.put("post_ids", new org.json.JSONArray(shareBody.post_ids));
            }
        } catch (JSONException ex) {
            LogUtil.error(ex);
        }
        JSONObject res = ServerHandler.postJsonObject(url("/common/share?channel=" + channel), body);
        JSONObject data = res.optInt("state") != 200 ? null : res.optJSONObject("data");
        if (data == null) {
            return null;
        }
        cn.galvivo.module_share.bean.ShareObject share = json.JsonUtil.fromJson(data.toString(), cn.galvivo.module_share.bean.ShareObject.class);
        if (share != null) {
            share.routeJSONObject = data.optJSONObject("route");
        }
        return share;
    }

    /**
     * Shares a work of the given kind (POST /common/share, as shareVideo does) on a channel, for
     * quick create's share buttons (QuickCreateSharePresenter); what to share comes back (null when
     * refused).
     */
    public static cn.galvivo.module_share.bean.ShareObject createShare(String videoId, int channel, String kind) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", videoId);
            body.put("kind", kind);
            body.put("channel", channel);
        } catch (JSONException ex) {
            LogUtil.error(ex);
        }
        JSONObject res = ServerHandler.postJsonObject(url("/common/share?channel=" + channel), body);
        JSONObject data = res.optInt("state") != 200 ? null : res.optJSONObject("data");
        if (data == null) {
            return null;
        }
        cn.galvivo.module_share.bean.ShareObject share = json.JsonUtil.fromJson(data.toString(), cn.galvivo.module_share.bean.ShareObject.class);
        if (share != null) {
            share.routeJSONObject = data.optJSONObject("route");
        }
        return share;
    }

    private static JSONObject videoBody(cn.galvivo.ormlite.model.Video video) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", video.getName());
            body.put("desc", video.getDesc());
            body.put("user_text", video.getUserText());
            body.put("mp4_path", video.getMp4Path());
            body.put("mp4_etag", video.getMp4Etag());
            body.put("logo_path", video.getLogoPath());
            body.put("logo_etag", video.getLogoEtag());
            body.put("config_path", video.getConfigPath());
            body.put("duration", video.getDuration());
            body.put("storage", video.getStorage());
            body.put("place", video.getPlace());
            if (video.getProjectId() != null) {
                body.put("project_id", video.getProjectId());
            }
            if (video.videoTagId != null) {
                body.put("tag_id", video.videoTagId);
            }
            if (video.getPrivacy_type() != null) {
                body.put("privacy_type", video.getPrivacy_type());
            }
            if (video.template_id != null) {
                body.put("template_id", video.template_id);
            }
            if (video.getTopicBaseBean() != null) {
                body.put("topic_id", video.getTopicBaseBean().id);
            }
            cn.galvivo.modules.main.model.bean.LocationBean location = video.getLocation();
            if (location != null && location.name != null) {
                body.put("location", new JSONObject(json.JsonUtil.toJson(location)));
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return body;
    }

    /** The first page of a live category's hot list (GET /v8/station/hots); an empty page when it could not be loaded. */
    public static cn.galvivo.bean.StationHot getLiveStationHot(int length, String categoryId, String type) {
        return getStationHot(null, length, categoryId, null, type);
    }

    /**
     * A page of a category's hot list (GET /v8/station/hots) after the item at seq (null: the first
     * page), with the operators' search word q; an empty page when it could not be loaded.
     */
    public static cn.galvivo.bean.StationHot getStationHot(String seq, int length, String categoryId, String q, String type) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("seq", seq == null ? "0" : seq);
        params.put("length", String.valueOf(length));
        params.put("category_id", categoryId);
        if (q != null) {
            params.put("q", q);
        }
        params.put("type", type);
        JSONObject res = ServerHandler.getJsonWithParams(url("/v8/station/hots"), params);
        JSONObject data = res == null || res.optInt("state") != 200 ? null : res.optJSONObject("data");
        cn.galvivo.bean.StationHot hot = new cn.galvivo.bean.StationHot();
        hot.hot_items = new java.util.ArrayList<>();
        if (data == null) {
            return hot;
        }
        hot.q_text = data.optString("q_text", null);
        hot.dm_scene_id = data.optString("dm_scene_id", null);
        hot.dm_trace_id = data.optString("dm_trace_id", null);
        if (data.optJSONArray("banner") != null) {
            hot.banner = json.JsonUtil.fromJsonList(data.optJSONArray("banner").toString(), cn.galvivo.bean.DigestBanner.class);
        }
        if (data.optJSONObject("button_list") != null) {
            hot.button_list = json.JsonUtil.fromJson(data.optJSONObject("button_list").toString(), cn.galvivo.bean.StationHostButtonList.class);
        }
        org.json.JSONArray items = data.optJSONArray("hot_items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject itemJson = items.optJSONObject(i);
            if (itemJson != null) {
                hot.hot_items.add(parseHotItem(itemJson));
            }
        }
        return hot;
    }

    private static cn.galvivo.modules.main.model.bean.HotItem parseHotItem(JSONObject src) {
        cn.galvivo.modules.main.model.bean.HotItem item = new cn.galvivo.modules.main.model.bean.HotItem();
        item.dm_item_id = src.optString("dm_item_id", null);
        item.target_type = src.optString("target_type", "");
        item.seq = src.optString("seq", null);
        item.q = src.optString("q", null);
        item.logo_url = src.optString("logo_url", null);
        item.reward_logo_url = src.optString("reward_logo_url", null);
        item.reward_logo_svga_url = src.optString("reward_logo_svga_url", null);
        item.tagImageUrl = src.optString("tag_image_url", null);
        item.tag_icon_url = src.optString("tag_icon_url", null);
        item.cert_icon_url = src.optString("cert_icon_url", null);
        item.route = src.optJSONObject("route");
        item.target = new java.util.HashMap<String, Object>();
        JSONObject target = src.optJSONObject("target");
        if (target != null) {
            java.util.Iterator<String> keys = target.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = target.opt(key);
                if ("user".equals(key) && value instanceof JSONObject) {
                    value = json.JsonUtil.fromJson(value.toString(), User.class);
                } else if ("users".equals(key) && value instanceof org.json.JSONArray) {
                    value = json.JsonUtil.fromJsonList(value.toString(), User.class);
                } else if ("banners".equals(key) && value instanceof org.json.JSONArray) {
                    cn.galvivo.modules.main.model.bean.HotItemTargetLiveRankList list = new cn.galvivo.modules.main.model.bean.HotItemTargetLiveRankList();
                    list.banners = json.JsonUtil.fromJsonList(value.toString(), cn.galvivo.modules.main.model.bean.HotItemTargetLiveRankListBean.class);
                    value = list;
                } else if (value instanceof org.json.JSONArray) {
                    java.util.List<Object> list = new java.util.ArrayList<>();
                    org.json.JSONArray array = (org.json.JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.opt(i));
                    }
                    value = list;
                } else if (value == JSONObject.NULL) {
                    value = null;
                } else if (value instanceof Number && !"is_bold".equals(key)) {
                    value = value.toString();
                }
                item.target.put(key, value);
            }
        }
        return item;
    }

    /**
     * The music search's suggestions while a word is typed (songs and singers holding it); an empty
     * list when the server refused or was not reached.
     */
    public static java.util.List<cn.galvivo.bean.MusicAutoComplete> searchMusic(String word) {
        java.util.List<cn.galvivo.bean.MusicAutoComplete> list = new java.util.ArrayList<>();
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("w", word);
        JSONObject json = ServerHandler.getJsonWithParams(url("/audio_v2/suggest"), params);
        org.json.JSONArray items = json == null || json.optJSONObject("data") == null ? null
                : json.optJSONObject("data").optJSONArray("list");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            cn.galvivo.bean.MusicAutoComplete suggestion = new cn.galvivo.bean.MusicAutoComplete();
            suggestion.audioName = item.optString("audioName");
            suggestion.artist = item.optString("artist");
            suggestion.isSinger = item.optBoolean("isSinger");
            list.add(suggestion);
        }
        return list;
    }

    // ---- The share channels of a made work's preview page (FixedPhotoVideoPreviewActivity) ----

    /**
     * The channels the user can share a work of kind to from place (GET /v1/user/share_channels), as
     * the share rows show them: name, icon and channel code (群组 18, 彩友 16, 朋友圈 1, 微信 2, QQ 6).
     * Empty when not had.
     */
    public static java.util.List<app.model.ItemInfo> getShareChannels(String kind, String place) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("kind", kind);
        params.put("place", place);
        JSONObject json = ServerHandler.getJsonWithParams(url("/v1/user/share_channels"), params);
        JSONObject data = json == null || json.optInt("state") != 200 ? null : json.optJSONObject("data");
        java.util.List<app.model.ItemInfo> channels = new java.util.ArrayList<>();
        if (data == null) {
            return channels;
        }
        if (data.optBoolean("group")) channels.add(new app.model.ItemInfo("群组", cn.galvivo.R.drawable.share_channel_group_selectable, 18));
        if (data.optBoolean("friend")) channels.add(new app.model.ItemInfo("彩友", cn.galvivo.R.drawable.share_channel_friend_selectable, 16));
        if (data.optBoolean("moments")) channels.add(new app.model.ItemInfo("朋友圈", cn.galvivo.R.drawable.share_channel_friendcircle_selectable, 1));
        if (data.optBoolean("wechat")) channels.add(new app.model.ItemInfo("微信", cn.galvivo.R.drawable.share_channel_wechat_selectable, 2));
        if (data.optBoolean("qq")) channels.add(new app.model.ItemInfo("QQ", cn.galvivo.R.drawable.share_channel_qq_selectable, 6));
        return channels;
    }

    /**
     * A page of a comment's replies (GET /comment/{id}/replies) after the reply whose seq is given
     * (null: the first page), oldest first; null when the server refused or was not reached.
     */
    public static java.util.List<cn.galvivo.ormlite.model.Comment> getCommentReplies(String commentId, Long seq, int length) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        if (seq != null) {
            params.put("seq", String.valueOf(seq));
        }
        params.put("length", String.valueOf(length));
        JSONObject res = ServerHandler.getJsonWithParams(url("/comment/" + commentId + "/replies"), params);
        JSONObject data = res == null || res.optInt("state") != 200 ? null : res.optJSONObject("data");
        if (data == null) {
            return null;
        }
        try {
            org.json.JSONArray replies = data.optJSONArray("replies");
            return ServerHandler.parseCommentList(replies == null ? new org.json.JSONArray() : replies, null);
        } catch (org.json.JSONException e) {
            LogUtil.error(e);
            return null;
        }
    }

    /**
     * A page of the topic ranking (GET /topic/ranking, start and length): its posts with the help
     * and share routes; null when the server refused or was not reached.
     */
    public static cn.galvivo.bean.TopicRankingInfo getTopicRanking(int start, int length) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("start", String.valueOf(start));
        params.put("length", String.valueOf(length));
        JSONObject res = ServerHandler.getJsonWithParams(url("/topic/ranking"), params);
        JSONObject data = res == null || res.optInt("state") != 200 ? null : res.optJSONObject("data");
        if (data == null) {
            return null;
        }
        cn.galvivo.bean.TopicRankingInfo info = new cn.galvivo.bean.TopicRankingInfo();
        info.contents = new java.util.ArrayList<>();
        info.help_route = data.optJSONObject("help_route");
        info.share_route = data.optJSONObject("share_route");
        try {
            ServerHandler.parseTopicRankingList(data, info.contents);
        } catch (org.json.JSONException e) {
            LogUtil.error(e);
        }
        return info;
    }

    /**
     * The user's level (GET /v1/user/level_info): the level, the next one and the score so far,
     * with the level page's lists and routes; null when not had (GroupPreCreateActivity keeps it).
     */
    public static cn.galvivo.bean.LevelInfo getLevelInfo() {
        JSONObject res = ServerHandler.getJsonWithParams(url("/v1/user/level_info"), new java.util.HashMap<>());
        JSONObject data = res == null || res.optInt("state") != 200 ? null : res.optJSONObject("data");
        return data == null ? null : json.JsonUtil.fromJsonSafe(data.toString(), cn.galvivo.bean.LevelInfo.class);
    }

    /** One post of the topic ranking again, with its counts now (GET /topic/ranking/{id}); null when not had. */
    public static cn.galvivo.bean.TopicRankingData getTopicRankingData(Integer id) {
        JSONObject res = ServerHandler.getJsonWithParams(url("/topic/ranking/" + id), new java.util.HashMap<>());
        JSONObject data = res == null || res.optInt("state") != 200 ? null : res.optJSONObject("data");
        if (data == null) {
            return null;
        }
        try {
            return ServerHandler.parseTopicRanking(data, null);
        } catch (org.json.JSONException e) {
            LogUtil.error(e);
            return null;
        }
    }

    // The user page's 动态 tab (NewUserDynamicFragment, UserDynamicAdapter)

    /**
     * A page of a user's feed (GET /v2/user/{user_id}/feeds: the answer's data holds the items as
     * "obs"), from seq on ("-1" or null: the first page), at most length items. Null when the
     * server refused or was not reached.
     */
    public static java.util.List<cn.galvivo.bean.UserDynamicData> getUserDynamicList(String seq, int length, int userId) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        if (seq != null && !"-1".equals(seq)) {
            params.put("seq", seq);
        }
        params.put("length", String.valueOf(length));
        JSONObject json = ServerHandler.requestGetWithParams(url("/v2/user/" + userId + "/feeds"), params, null);
        if (json == null || json.optInt("state") != 200) {
            return null;
        }
        java.util.List<cn.galvivo.bean.UserDynamicData> list = new java.util.ArrayList<>();
        try {
            ServerHandler.parseUserDynamicList(json.optJSONObject("data"), list);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        return list;
    }

    /** The first page of a user's feed (getUserDynamicList from the start); its list is null when the server failed. */
    public static cn.galvivo.modules.main.ui.fragment.NewUserDynamicFragment.DynamicPage getUserDynamics(int length, int userId) {
        cn.galvivo.modules.main.ui.fragment.NewUserDynamicFragment.DynamicPage page = new cn.galvivo.modules.main.ui.fragment.NewUserDynamicFragment.DynamicPage();
        page.dataList = getUserDynamicList(null, length, userId);
        if (page.dataList != null && !page.dataList.isEmpty()) {
            page.cursor = page.dataList.get(page.dataList.size() - 1).getSeq();
        }
        return page;
    }

    /**
     * One feed item again (GET /quan/{quan_id}: its like, comment and follow state now), read as the
     * given kinds of work. Null when the server refused or was not reached.
     */
    public static cn.galvivo.bean.UserDynamicData getQuanDynamic(Integer quanId, cn.galvivo.consts.TargetType[] types) {
        JSONObject json = ServerHandler.requestGetWithParams(url("/quan/" + quanId), new java.util.HashMap<String, String>(), null);
        if (json == null || json.optInt("state") != 200 || json.optJSONObject("data") == null) {
            return null;
        }
        try {
            return ServerHandler.parseUserDynamic(json.optJSONObject("data"), null, types);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    // The user page's 视频, 教程 and 帖子 tabs (UserVideoFragment, UserCourseFragment, NewUserTopicFragment)

    /** The query of a page from seq on ("-1" or null: the first page), at most length items. */
    private static java.util.Map<String, String> pageParams(String seq, int length) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        if (seq != null && !"-1".equals(seq)) {
            params.put("seq", seq);
        }
        params.put("length", String.valueOf(length));
        return params;
    }

    /** The answer's data of GET path, or null when the server refused or was not reached. */
    private static JSONObject userPageData(String path, String seq, int length) {
        JSONObject json = ServerHandler.requestGetWithParams(url(path), pageParams(seq, length), null);
        if (json == null || json.optInt("state") != 200) {
            return null;
        }
        return json.optJSONObject("data");
    }

    /**
     * A page of the videos a user published (GET /v1/user/{user_id}/user_page/videos: the data holds
     * them as "videos"), from seq on. Null when the server refused or was not reached.
     */
    public static java.util.List<cn.galvivo.bean.UserVideoData> getUserVideoList(String seq, int length, int userId) {
        JSONObject data = userPageData("/v1/user/" + userId + "/user_page/videos", seq, length);
        if (data == null) {
            return null;
        }
        java.util.List<cn.galvivo.bean.UserVideoData> list = new java.util.ArrayList<>();
        try {
            ServerHandler.parseUserVideoList(data, list);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        return list;
    }

    /** The first page of a user's videos with the counts the tab's head shows (the data's follow_count and fans_count). */
    public static cn.galvivo.modules.main.ui.fragment.UserVideoFragment.VideoListResult getUserVideos(int length, int userId) {
        cn.galvivo.modules.main.ui.fragment.UserVideoFragment.VideoListResult result = new cn.galvivo.modules.main.ui.fragment.UserVideoFragment.VideoListResult();
        JSONObject data = userPageData("/v1/user/" + userId + "/user_page/videos", null, length);
        if (data == null) {
            return result;
        }
        result.followCount = data.optInt("follow_count");
        result.fansCount = data.optInt("fans_count");
        result.videos = new java.util.ArrayList<>();
        try {
            ServerHandler.parseUserVideoList(data, result.videos);
        } catch (JSONException e) {
            LogUtil.e(e);
            result.videos = null;
        }
        return result;
    }

    /**
     * A page of a user's courses (GET /v1/user/{user_id}/user_page/courses: the data holds them as
     * "videos"), from seq on. Null when the server refused or was not reached.
     */
    public static java.util.List<cn.galvivo.bean.UserCourseData> getUserCourseList(String seq, int length, int userId) {
        JSONObject data = userPageData("/v1/user/" + userId + "/user_page/courses", seq, length);
        if (data == null) {
            return null;
        }
        java.util.List<cn.galvivo.bean.UserCourseData> list = new java.util.ArrayList<>();
        try {
            ServerHandler.parseUserCourseList(data, list);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        return list;
    }

    /** The first page of a user's courses with the course count and the likes on them (the data's course_count and like_count). */
    public static cn.galvivo.modules.main.ui.fragment.UserCourseFragment.CourseResult getUserCourses(int length, int userId) {
        cn.galvivo.modules.main.ui.fragment.UserCourseFragment.CourseResult result = new cn.galvivo.modules.main.ui.fragment.UserCourseFragment.CourseResult();
        JSONObject data = userPageData("/v1/user/" + userId + "/user_page/courses", null, length);
        if (data == null) {
            return result;
        }
        result.firstCount = data.optInt("course_count");
        result.secondCount = data.optInt("like_count");
        result.courses = new java.util.ArrayList<>();
        try {
            ServerHandler.parseUserCourseList(data, result.courses);
        } catch (JSONException e) {
            LogUtil.e(e);
            result.courses = null;
        }
        return result;
    }

    /**
     * A page of the posts a user published (GET /v1/user/{user_id}/user_page/contents: the data holds
     * them as "contents"), from seq on. Null when the server refused or was not reached.
     */
    public static java.util.List<cn.galvivo.bean.UserTopicData> getUserTopicList(String seq, int length, int userId) {
        JSONObject data = userPageData("/v1/user/" + userId + "/user_page/contents", seq, length);
        if (data == null) {
            return null;
        }
        java.util.List<cn.galvivo.bean.UserTopicData> list = new java.util.ArrayList<>();
        try {
            ServerHandler.parseUserTopicList(data, list);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
        return list;
    }

    /** One feed item again (GET /quan/{quan_id}), its data; null when the server refused or was not reached. */
    private static JSONObject quanData(Integer quanId) {
        JSONObject json = ServerHandler.requestGetWithParams(url("/quan/" + quanId), new java.util.HashMap<String, String>(), null);
        if (json == null || json.optInt("state") != 200) {
            return null;
        }
        return json.optJSONObject("data");
    }

    /** One of a user's videos again, with its like, comment and follow state now; null when not had. */
    public static cn.galvivo.bean.UserVideoData getQuanVideoData(Integer quanId, cn.galvivo.consts.TargetType[] types) {
        JSONObject data = quanData(quanId);
        try {
            return data == null ? null : ServerHandler.parseUserVideo(data, null, types);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** One feed item again as the recommend list shows it (TaskRecommendAdapter); null when not had. */
    public static cn.galvivo.bean.QuanDataV5 getQuanData(Integer quanId, cn.galvivo.consts.TargetType[] types) {
        JSONObject data = quanData(quanId);
        try {
            return data == null ? null : ServerHandler.parseQuanDataV5(data, null, types);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** One of a user's courses again, with its like, comment and follow state now; null when not had. */
    public static cn.galvivo.bean.UserCourseData getQuanCourse(Integer quanId, cn.galvivo.consts.TargetType... types) {
        JSONObject data = quanData(quanId);
        try {
            return data == null ? null : ServerHandler.parseUserCourse(data, null, types);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** One of a user's posts again, with its like, comment and follow state now; null when not had. */
    public static cn.galvivo.bean.UserTopicData getQuanTopicData(int quanId, cn.galvivo.consts.TargetType[] types) {
        JSONObject data = quanData(quanId);
        try {
            return data == null ? null : ServerHandler.parseUserTopic(data, null, types);
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * The chat room of a post bar (GET /v1/post/room_info: post_id): room_id, or error_msg with the server's
     * or the failure's words.
     */
    public static java.util.Map<String, String> getPostRoomInfo(String postId) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("post_id", postId);
        JSONObject answer = ServerHandler.getJsonWithParams(url("/v1/post/room_info"), params);
        java.util.Map<String, String> map = new java.util.HashMap<>();
        if (answer == null) {
            map.put("error_msg", cn.galvivo.application.MyApplication.getToString(cn.galvivo.R.string.request_fail));
        } else if (answer.optInt("state") != 200 || answer.optJSONObject("data") == null) {
            map.put("error_msg", answer.optString("msg"));
        } else {
            JSONObject data = answer.optJSONObject("data");
            if (data.has("room_id")) map.put("room_id", data.optString("room_id"));
            if (data.has("error_msg")) map.put("error_msg", data.optString("error_msg"));
        }
        return map;
    }
}
