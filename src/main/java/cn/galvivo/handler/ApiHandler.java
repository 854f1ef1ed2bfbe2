package cn.galvivo.handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.BlackNameList;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.MyPreference;
import network.ServerConfig;
import okhttp3.MediaType;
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

    private static User getCurrentUser() {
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

    // ---- sign-in (the login screen's members) ----

    private static final String KEY_LAST_LOGIN_USER = "last_login_user";

    /**
     * Makes the account just signed in (a platform's openid, or a phone number) the current login,
     * and remembers its user (name, icon, platform, phone) as the last one signed in, for the login
     * screen to offer again after a sign-out. The account's local user row must be saved first.
     */
    public static void saveLoginAccount(String account) {
        MyPreference.INSTANCE.setAttributeString("current_login", account);
        User user = UserDao.getInstance().findByOpenIdOrAtk(account);
        if (user == null) {
            return;
        }
        JSONObject last = new JSONObject();
        try {
            last.put("name", user.getName());
            last.put("icon", user.getIcon());
            last.put("platform", user.getPlatform());
            last.put("phone_number", user.getPhoneNumber());
        } catch (JSONException e) {
            return;
        }
        MyPreference.INSTANCE.setAttributeString(KEY_LAST_LOGIN_USER, last.toString());
    }

    /** The user last signed in on this device (kept by saveLoginAccount), or null. */
    public static User getLastLoginUser() {
        String text = MyPreference.INSTANCE.getAttributeString(KEY_LAST_LOGIN_USER, null);
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JSONObject last = new JSONObject(text);
            User user = new User();
            user.setName(last.optString("name", null));
            user.setIcon(last.optString("icon", null));
            user.setPlatform(last.optString("platform", null));
            user.setPhoneNumber(last.optString("phone_number", null));
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Nobody is signed in any more (the user rows stay). */
    public static void clearLogin() {
        MyPreference.INSTANCE.setAttributeString("current_login", null);
    }

    /**
     * Signs in by phone number and password: the server checks the password
     * (POST /v1/user/uc_password_verify, password_hash = md5 of "phone$password") and trades the
     * token it gives for a login (POST /v1/user/phone_login: atk and user). The user is saved as the
     * phone's account (open id = the phone number, platform "phone") and returned; null when the
     * server refuses or can't be reached. The caller makes it the current login (saveLoginAccount).
     */
    public static User loginByPhone(String phone, String password) {
        try {
            JSONObject verify = new JSONObject();
            verify.put("phone", phone);
            verify.put("password_hash", md5(phone + "$" + password));
            JSONObject checked = postObject("/v1/user/uc_password_verify", verify);
            if (checked == null || !checked.optBoolean("success")) {
                return null;
            }
            JSONObject login = new JSONObject();
            login.put("phone", phone);
            login.put("token", checked.optString("token"));
            User user = parseLogin(postObject("/v1/user/phone_login", login));
            if (user == null) {
                return null;
            }
            User saved = UserDao.getInstance().findByOpenId(phone, 1);
            if (saved != null) {
                user.setId(saved.getId());
            }
            user.setUserType(1);
            user.setOpenId(phone);
            user.setPlatform("phone");
            user.setPhoneNumber(phone);
            return UserDao.getInstance().createOrUpdate(user) ? user : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The server's account of a platform user (POST /v1/user/third_party_user: open_id, union_id),
     * with its id and atk; null when the server has none.
     */
    public static User findThirdPartyUser(String openId, String unionId) {
        try {
            JSONObject body = new JSONObject();
            body.put("open_id", openId);
            body.put("union_id", unionId);
            return parseLogin(postObject("/v1/user/third_party_user", body));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Makes a server account for a platform user (POST /v1/user/third_party_register) and answers it
     * with its id and atk; null when the server refuses.
     */
    public static User registerThirdPartyUser(String name, String icon, String gender, String platform, String openId,
                                              String unionId, String age) {
        try {
            JSONObject body = new JSONObject();
            body.put("name", name);
            body.put("icon", icon);
            body.put("gender", gender);
            body.put("platform", platform);
            body.put("open_id", openId);
            body.put("union_id", unionId);
            body.put("age", age);
            return parseLogin(postObject("/v1/user/third_party_register", body));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The user's profile from the server (GET /v3/user/{id}/info?kind=...), put into the given user
     * (or a new one) with the given user type; null when the server can't tell.
     */
    public static User fetchUserInfo(Integer userId, int userType, User into, String kind) {
        JSONObject data = getObject("/v3/user/" + userId + "/info?kind=" + kind);
        if (data == null) {
            return null;
        }
        User user = into != null ? into : new User();
        user.setIdInServer(userId);
        user.setUserType(userType);
        if (data.has("name")) user.setName(data.optString("name"));
        if (data.has("icon")) user.setIcon(data.optString("icon"));
        if (data.has("gender")) user.setGender(data.optString("gender"));
        if (data.has("age")) user.setAge(data.optString("age"));
        if (data.has("phone")) user.setPhoneNumber(data.optString("phone"));
        if (data.has("followers_count")) user.setFollowersCount(data.optInt("followers_count"));
        if (data.has("followings_count")) user.setFollowingsCount(data.optInt("followings_count"));
        return user;
    }

    /** The users the signed-in user blocked (GET /user/relationship_blacklist), null on failure. */
    public static List<BlackNameList> getBlackNameList() {
        JSONObject body = get("/user/relationship_blacklist");
        if (body == null) {
            return null;
        }
        JSONArray items = body.optJSONArray("data");
        if (items == null && body.optJSONObject("data") != null) {
            items = body.optJSONObject("data").optJSONArray("list");
        }
        List<BlackNameList> list = new ArrayList<BlackNameList>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.optInt("user_id") > 0) {
                BlackNameList entry = new BlackNameList();
                entry.setUserId(item.optInt("user_id"));
                list.add(entry);
            }
        }
        return list;
    }

    /** Sends the signed-in user's nickname to the server (POST /v1/user/update_info). */
    public static boolean submitNickname(String nickname) {
        try {
            JSONObject body = new JSONObject();
            body.put("name", nickname);
            return postObject("/v1/user/update_info", body) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Sends the user's profile (name, icon, gender, age, interests) to the server (POST /v1/user/update_info). */
    public static boolean updateUser(User user) {
        try {
            JSONObject body = new JSONObject();
            body.put("name", user.getName());
            body.put("icon", user.getIcon());
            body.put("gender", user.getGender());
            body.put("age", user.getAge());
            body.put("interest", user.getInterest());
            return postObject("/v1/user/update_info", body) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    /** A sign-in answer's data {atk, user{id, name, ...}} as a user with its id and atk, or null. */
    private static User parseLogin(JSONObject data) {
        JSONObject json = data == null ? null : data.optJSONObject("user");
        String atk = data == null ? null : data.optString("atk", null);
        if (json == null || json.optInt("id") <= 0 || atk == null || atk.isEmpty()) {
            return null;
        }
        User user = new User();
        user.setIdInServer(json.optInt("id"));
        user.setAtk(atk);
        user.setName(json.optString("name", null));
        user.setIcon(json.optString("icon", null));
        user.setGender(json.optString("gender", null));
        return user;
    }

    private static String md5(String text) {
        try {
            byte[] hash = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The data object of the server's answer to a JSON POST of the body to the path (with the
     * signed-in user's token), or null.
     */
    private static JSONObject postObject(String path, JSONObject json) {
        try {
            Request.Builder request = new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + path)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));
            String atk = getAccessToken();
            if (atk != null) {
                request.header("token", atk);
            }
            try (Response response = ApiClient.getInstance().getHttpClient().newCall(request.build()).execute()) {
                JSONObject body = new JSONObject(response.body().string());
                return body.optInt("state") == 200 ? body.optJSONObject("data") : null;
            }
        } catch (Exception e) {
            return null;
        }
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
