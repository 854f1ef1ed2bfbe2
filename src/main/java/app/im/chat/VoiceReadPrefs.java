package app.im.chat;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galvivo.application.MyApplication;

/**
 * Which voice messages the user has played, kept on the device by message id (an unplayed one shows
 * its red dot).
 */
public class VoiceReadPrefs {

    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences("voice_read", Context.MODE_PRIVATE);
    }

    public static boolean isVoiceReaded(String msgId) {
        return prefs().getBoolean(msgId, false);
    }

    /** Answers whether it was kept. */
    public static boolean setVoiceReaded(String msgId, boolean read) {
        return prefs().edit().putBoolean(msgId, read).commit();
    }
}
