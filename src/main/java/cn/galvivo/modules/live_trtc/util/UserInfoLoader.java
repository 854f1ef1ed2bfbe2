package cn.galvivo.modules.live_trtc.util;

import cn.galvivo.bean.ColorUserInfo;
import cn.galvivo.ormlite.model.User;
import json.JsonUtil;

/**
 * Gets the users a live room shows (its host, its audience, whoever sent a message) as the room's
 * beans. No file holds this class: written from its callers, with the members the build's callers
 * use (LiveParamBean: the signed-in user's own info).
 */
public class UserInfoLoader {

    /** The user's info as the profile bean holds it; an empty one when there is no user (signed out). */
    public static ColorUserInfo getColorUserInfoByUser(User user) {
        if (user == null) {
            return new ColorUserInfo();
        }
        ColorUserInfo info = JsonUtil.fromJson(JsonUtil.toJson(user), ColorUserInfo.class);
        return info != null ? info : new ColorUserInfo();
    }
}
