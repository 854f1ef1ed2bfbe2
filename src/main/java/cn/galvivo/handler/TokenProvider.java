package cn.galvivo.handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.galvivo.consts.PathConsts;
import cn.galvivo.util.MyPreference;

/**
 * What the app keeps between server calls for the signed-in user: the client token the socket and
 * the API send, the counts of unread notices and reminders behind the "me" tab's badge, and the
 * work categories, refreshed at most once a day.
 */
public class TokenProvider {
    private static final String KEY_NOTICE_COUNT = "notice_count_";
    private static final String KEY_REMIND_COUNT = "remind_count_";
    private static final String KEY_CATEGORIES = "categories";
    private static final String KEY_CATEGORY_TIME = "get_category_time";

    /**
     * The client's token as the socket and the network layer send it in the "utk" header: a JSON
     * text with the device id as "udid" (what RequestHelper.getUdid reads back) and, while a user
     * is signed in, that user's access token as "atk".
     */
    public static String getToken() {
        JSONObject token = new JSONObject();
        try {
            token.put("udid", PathConsts.udid == null ? "" : PathConsts.udid);
            String atk = ApiHandler.getAccessToken();
            if (atk != null) {
                token.put("atk", atk);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token.toString();
    }

    /** The token the socket signs in with, as refreshToken last made it. */
    private static volatile String tokenJson;

    /** Remakes the socket's token (getToken) after a sign-in changed who is signed in. */
    public static void refreshToken() {
        tokenJson = getToken();
    }

    /** The socket's token as a JSON text: as refreshToken last made it, made now if never. */
    public static String getTokenJson() {
        String token = tokenJson;
        if (token == null) {
            refreshToken();
            token = tokenJson;
        }
        return token;
    }

    /** Unread notices of the signed-in user, as the server last reported them. */
    public static int getNoticeCount() {
        return MyPreference.INSTANCE.getAttributeInt(KEY_NOTICE_COUNT + ApiHandler.getUserId(), 0);
    }

    /** Unread reminders of the signed-in user, as the server last reported them. */
    public static int getRemindCount() {
        return MyPreference.INSTANCE.getAttributeInt(KEY_REMIND_COUNT + ApiHandler.getUserId(), 0);
    }

    /**
     * Asks the server for the signed-in user's unread notices and reminders
     * (GET /v2/user/mine_notice: data.notice_count, data.remind_count) and keeps them for the
     * badge. Runs on the caller's thread; keeps the old counts when the server can't be asked.
     */
    public static boolean refreshNoticeCounts() {
        JSONObject data = ApiHandler.getObject("/v2/user/mine_notice");
        if (data == null) {
            return false;
        }
        Integer userId = ApiHandler.getUserId();
        MyPreference.INSTANCE.setAttributeInt(KEY_NOTICE_COUNT + userId, data.optInt("notice_count", 0));
        MyPreference.INSTANCE.setAttributeInt(KEY_REMIND_COUNT + userId, data.optInt("remind_count", 0));
        return true;
    }

    /**
     * Fetches the work categories (GET /video/hot/categories) in the background and keeps them with
     * the time of the refresh; a failed fetch keeps the old ones and the old time, so the next start
     * tries again.
     */
    public static void refreshCategories() {
        new Thread() {
            @Override
            public void run() {
                JSONArray categories = ApiHandler.getArray("/video/hot/categories");
                if (categories != null) {
                    MyPreference.INSTANCE.setAttributeString(KEY_CATEGORIES, categories.toString());
                    MyPreference.INSTANCE.setAttributeLong(KEY_CATEGORY_TIME, System.currentTimeMillis());
                }
            }
        }.start();
    }
}
