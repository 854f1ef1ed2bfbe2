package common;

import android.content.Context;

import cn.galvivo.application.MyApplication;

/**
 * Which honor messages the user has tapped (claimed), kept on the device by message id.
 */
public class HonorPrefs {
    public static final HonorPrefs instance = new HonorPrefs();

    public boolean isClicked(String msgId) {
        return MyApplication.getAppContext().getSharedPreferences("honor_click", Context.MODE_PRIVATE).getBoolean(msgId, false);
    }

    public void setClicked(String msgId, Boolean clicked) {
        MyApplication.getAppContext().getSharedPreferences("honor_click", Context.MODE_PRIVATE).edit().putBoolean(msgId, clicked).apply();
    }
}
