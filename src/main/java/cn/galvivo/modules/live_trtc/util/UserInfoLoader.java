package cn.galvivo.modules.live_trtc.util;

import java.util.Collections;
import java.util.List;

import cn.galvivo.bean.ColorUserInfo;
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo;
import cn.galvivo.ormlite.model.User;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import json.JsonUtil;

/**
 * Gets the users a live room shows (its host, its audience, whoever sent a message) as the room's
 * beans.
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

    /** Gets the IM profile of one user. */
    public interface UserInfoCallback {
        void onUserInfo(V2TIMUserFullInfo info);

        void onError();
    }

    /** Gets one user as the room's bean. */
    public interface UserInfoListener {
        void onUserInfo(LiveUserInfo userInfo);

        void onError();
    }

    /** Asks IM for the profile of userId; an empty answer is an error. */
    public static void loadUserInfo(String userId, final UserInfoCallback callback) {
        List<String> ids = Collections.singletonList(userId);
        V2TIMManager.getInstance().getUsersInfo(ids, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                if (callback == null) {
                    return;
                }
                if (infos == null || infos.isEmpty()) {
                    callback.onError();
                } else {
                    callback.onUserInfo(infos.get(0));
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    public static void loadUserInfo(String userId, final UserInfoListener listener) {
        loadUserInfo(userId, new UserInfoCallback() {
            @Override
            public void onUserInfo(V2TIMUserFullInfo info) {
                if (listener != null) {
                    listener.onUserInfo(toLiveUserInfo(info));
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /** The IM profile as the room's user bean: id, name and avatar. */
    public static LiveUserInfo toLiveUserInfo(V2TIMUserFullInfo info) {
        LiveUserInfo userInfo = new LiveUserInfo();
        if (info != null) {
            userInfo.setId(info.getUserID());
            userInfo.setName(info.getNickName());
            userInfo.setIcon(info.getFaceUrl());
            userInfo.setIcon_url(info.getFaceUrl());
        }
        return userInfo;
    }

    /** The IM profile as a User: id, name and avatar. */
    public static User convertToUser(V2TIMUserFullInfo info) {
        User user = new User();
        if (info != null) {
            try {
                user.setId(Integer.valueOf(info.getUserID()));
            } catch (NumberFormatException e) {
                // an IM id that is not a number leaves the id unset
            }
            user.setName(info.getNickName());
            user.setIconUrl(info.getFaceUrl());
        }
        return user;
    }
}
