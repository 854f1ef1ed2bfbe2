package cn.galvivo.handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import cn.galvivo.bean.UploadTask;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.MyPreference;
import network.ServerConfig;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Who is signed in, and the server calls of the main screen's launch steps. Signed in means a
 * current login is stored ("current_login": the openid or access token the sign-in saved, as
 * ServerHandler keeps it) and the local user row for it exists. Server calls go through the app's
 * HTTP client to its server and answer null when the server can't be reached or answers a state
 * other than 200.
 */
public class ApiHandler {

    public static boolean isLogin() {
        return getCurrentUser() != null;
    }

    /** The signed-in user's id on the server, 0 when nobody is signed in. */
    public static Integer getUserId() {
        User user = getCurrentUser();
        Integer id = user == null ? null : user.getIdInServer();
        return id == null ? 0 : id;
    }

    /** The signed-in user's access token, null when nobody is signed in. */
    static String getAccessToken() {
        User user = getCurrentUser();
        return user == null ? null : user.getAtk();
    }

    static User getCurrentUser() {
        String login = MyPreference.INSTANCE.getAttributeString("current_login", null);
        if (login == null || login.isEmpty()) {
            return null;
        }
        return UserDao.getInstance().findByOpenIdOrAtk(login);
    }

    /**
     * The signed-in user's level news (GET /v1/user/rich_level_info): {title, content}, or null
     * when there is none to tell.
     */
    public static String[] fetchLevelInfo() {
        JSONObject data = getObject("/v1/user/rich_level_info");
        if (data == null || !data.has("title")) {
            return null;
        }
        return new String[]{data.optString("title"), data.optString("content")};
    }

    /** Users the server recommends to follow (GET /user/recommend_for_new_user), null on failure. */
    public static List<User> fetchRecommendUsers() {
        JSONArray data = getArray("/user/recommend_for_new_user");
        if (data == null) {
            return null;
        }
        List<User> users = new ArrayList<User>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            User user = new User();
            user.setIdInServer(item.optInt("user_id"));
            user.setName(item.optString("name"));
            user.setIcon(item.optString("icon"));
            users.add(user);
        }
        return users;
    }

    /**
     * Asks the server to sign the upload of task's file (POST /cv_common/upload/signature, storage
     * "qiniu", the key as path and the content etag) and keeps the upload token it answers in
     * task.token. False when the server refuses or gives no token.
     */
    public static boolean requestUploadToken(UploadTask task) {
        try {
            JSONObject file = new JSONObject().put("path", task.key).put("etag", task.etag);
            JSONObject body = new JSONObject().put("storage", "qiniu").put("place", "")
                    .put("udid", PathConsts.udid).put("files", new JSONArray().put(file));
            JSONObject data = postJson("/cv_common/upload/signature", body);
            String token = data == null || data.optJSONObject("data") == null ? null
                    : data.getJSONObject("data").optString("token", null);
            if (token == null || token.isEmpty()) {
                return false;
            }
            task.token = token;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The user's profile from the server (GET /v3/user/{id}/info, fields joined with commas)
     * written into user (a new row of userType when null): name, icon, gender, age, logo and the
     * counts the profile screens show. Null when the server gives no user.
     */
    public static User fetchUserInfo(Integer userId, Integer userType, User user, String... fields) {
        StringBuilder query = new StringBuilder();
        for (String field : fields) {
            query.append(query.length() == 0 ? "" : ",").append(field);
        }
        JSONObject data = getObject("/v3/user/" + userId + "/info?fields=" + query);
        if (data == null) {
            return null;
        }
        if (user == null) {
            user = new User();
            user.setUserType(userType);
        }
        user.setIdInServer(data.optInt("id", userId));
        user.setName(data.optString("name", user.getName()));
        user.setIcon(data.optString("icon", user.getIcon()));
        user.setGender(data.optString("gender", user.getGender()));
        user.setAge(data.optString("age", user.getAge()));
        user.setLogoPath(data.optString("logo_path", user.getLogoPath()));
        user.setLogoEtag(data.optString("logo_etag", user.getLogoEtag()));
        user.setFollowersCount(data.optInt("followers_count"));
        user.setFollowingsCount(data.optInt("followings_count"));
        user.setLikeCount(data.optInt("like_count"));
        user.setAlbumsCount(data.optInt("albums_count"));
        user.setVideosCount(data.optInt("videos_count"));
        user.setFavCount(data.optInt("fav_count"));
        user.setLikeVideosCount(data.optInt("like_videos_count"));
        return user;
    }

    /** The server's answer to a POST of body (JSON) to the path when its state is 200, else null. */
    static JSONObject postJson(String path, JSONObject body) {
        return answer(new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + path)
                .post(RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE)).build());
    }

    /** The data object of the server's answer to a GET of the path, or null. */
    static JSONObject getObject(String path) {
        JSONObject body = get(path);
        return body == null ? null : body.optJSONObject("data");
    }

    /** The data array of the server's answer to a GET of the path, or null. */
    static JSONArray getArray(String path) {
        JSONObject body = get(path);
        return body == null ? null : body.optJSONArray("data");
    }

    private static JSONObject get(String path) {
        return answer(new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + path).build());
    }

    /** The server's answer to the request when its state is 200, else null. */
    private static JSONObject answer(Request request) {
        try {
            try (Response response = ApiClient.getInstance().getHttpClient().newCall(request).execute()) {
                JSONObject body = new JSONObject(response.body().string());
                return body.optInt("state") == 200 ? body : null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
