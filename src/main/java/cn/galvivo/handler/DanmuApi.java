package cn.galvivo.handler;

import org.json.JSONObject;

import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;

/**
 * The signed-in user as the profile screens read it, and their user calls to the app's server.
 */
public class DanmuApi {

    /** The signed-in user's id on the server, 0 when nobody is signed in. */
    public static Integer getUserId() {
        return ApiHandler.getUserId();
    }

    /** The signed-in user's platform openid, null when nobody is signed in. */
    public static String getOpenId() {
        User user = ApiHandler.getCurrentUser();
        return user == null ? null : user.getOpenId();
    }

    /**
     * Sends the profile edit (POST /v1/user/update_info; a null value is left out, so it stays as
     * it was) and keeps it in the local row of openId. The saved user, or null when the server
     * refuses or the row is missing.
     */
    public static User updateUserInfo(String openId, String name, String info, String icon, String gender, String age) {
        User user = UserDao.getInstance().findByOpenId(openId, 1);
        if (user == null) {
            return null;
        }
        try {
            JSONObject body = new JSONObject().putOpt("name", name).putOpt("info", info).putOpt("icon", icon)
                    .putOpt("gender", gender).putOpt("age", age);
            if (ApiHandler.postJson("/v1/user/update_info", body) == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        if (name != null) user.setName(name);
        if (info != null) user.setInfo(info);
        if (icon != null) user.setIcon(icon);
        if (gender != null) user.setGender(gender);
        if (age != null) user.setAge(age);
        UserDao.getInstance().update(user);
        return user;
    }

    /** The user's profile from the server written into user, null when none comes. */
    public static User fetchUser(Integer userId, Integer userType, User user, String[] fields) {
        return ApiHandler.fetchUserInfo(userId, userType, user, fields);
    }

    /**
     * Posts a comment on the work videoId (a reply when replyId is not 0) through ApiHandler's
     * comment call; true once the server kept it.
     */
    public static Boolean sendComment(Integer videoId, Integer replyId, String content) {
        String reply = replyId == null || replyId == 0 ? null : String.valueOf(replyId);
        return ApiHandler.postComment("video", videoId, content, reply) != null;
    }
}
