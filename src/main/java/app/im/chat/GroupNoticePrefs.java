/*
 * Static getters and setters over one private preferences file. Each button state is stored under
 * a prefix (left_, right_, left_count_, right_count_) joined to the message id, so each message
 * gets its own four keys.
 */
package app.im.chat;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galvivo.application.MyApplication;

/**
 * A group event notice's buttons, kept on the device by message id: whether its left and right
 * buttons were tapped and how often (the notice limits the taps).
 */
public class GroupNoticePrefs {

    /**
     * Looked up through the application context on every call. Android caches the preferences
     * object per file name, so every lookup reaches the same store.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences("group_event_notice", Context.MODE_PRIVATE);
    }

    public static boolean isNoticeLeft(String msgId) {
        // An unknown id reads as false (not tapped). The count getters read 0.
        return prefs().getBoolean("left_" + msgId, false);
    }

    public static void setNoticeLeft(String msgId, boolean clicked) {
        // apply() changes the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs().edit().putBoolean("left_" + msgId, clicked).apply();
    }

    public static boolean isNoticeRight(String msgId) {
        return prefs().getBoolean("right_" + msgId, false);
    }

    public static void setNoticeRight(String msgId, boolean clicked) {
        prefs().edit().putBoolean("right_" + msgId, clicked).apply();
    }

    public static int getNoticeLeftCount(String msgId) {
        return prefs().getInt("left_count_" + msgId, 0);
    }

    public static void setNoticeLeftCount(String msgId, int count) {
        prefs().edit().putInt("left_count_" + msgId, count).apply();
    }

    public static int getNoticeRightCount(String msgId) {
        return prefs().getInt("right_count_" + msgId, 0);
    }

    public static void setNoticeRightCount(String msgId, int count) {
        prefs().edit().putInt("right_count_" + msgId, count).apply();
    }
}
