package cn.galvivo.net;

import cn.galvivo.consts.Settings;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking calls to the app's server (run from background tasks). This copy holds only the
 * sign-in members that the login screens call; the owner's ServerApi takes them in.
 */
public class ServerApi {

    private static String url(String path) {
        return Settings.getInstance().colorvDomain + path;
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
        return saveLoginUser(ServerHandler.postJsonObject(url("/v1/user/phone_login"), body));
    }

    /** Registration by phone goes through the same sign-in: the server makes the account on first use. */
    public static User loginByPhone(String phone, String token) {
        return loginByPhoneCode(phone, token);
    }

    /**
     * Takes {"state":200,"data":{"atk":..., "user":{...}}}: saves the user and makes its atk the
     * current login.
     */
    private static User saveLoginUser(JSONObject json) {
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
            ServerHandler.saveCurrentLogin(atk);
            ServerHandler.saveUser(user);
            ServerHandler.cacheUser(atk, user, true);
            return user;
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** Contacts are uploaded only with the user's permission, which this build never asks for. */
    public static void uploadContactsIfNeeded() {
    }
}
