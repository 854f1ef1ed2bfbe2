package cn.galvivo.handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.MyPreference;
import network.ServerConfig;
import okhttp3.Request;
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

    public static User getCurrentUser() {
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
        try {
            Request request = new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + path).build();
            try (Response response = ApiClient.getInstance().getHttpClient().newCall(request).execute()) {
                JSONObject body = new JSONObject(response.body().string());
                return body.optInt("state") == 200 ? body : null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
