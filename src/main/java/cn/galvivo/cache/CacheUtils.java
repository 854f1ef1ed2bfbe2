package cn.galvivo.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galvivo.application.MyApplication;

/**
 * When lists were last loaded from the server (so screens reload only after REFRESH_MILLIS or
 * after a reset to 0), plus a few user choices; kept in SharedPreferences "cache_utils".
 */
public enum CacheUtils {
    INS;

    /** A list loaded less than this long ago is shown from the local copy. */
    public static final long REFRESH_MILLIS = 30L * 60 * 1000;

    private SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences("cache_utils", Context.MODE_PRIVATE);
    }

    private boolean isStale(String key) {
        long last = prefs().getLong(key, 0L);
        long now = System.currentTimeMillis();
        return last <= 0L || now - last > REFRESH_MILLIS || now < last;
    }

    private void setTime(String key, long time) {
        prefs().edit().putLong(key, time).apply();
    }

    public void setLoadPost(long time, Object channel) {
        setTime("post_" + channel, time);
    }

    public boolean isNeedLoadHotKey() {
        return isStale("hot_key");
    }

    public void setHotKeyLoadTime(long time) {
        setTime("hot_key", time);
    }

    public boolean isNeedLoadUserInfo() {
        return isStale("user_info");
    }

    public void setUserInfoLoadTime(long time) {
        setTime("user_info", time);
    }

    public void setItemLoadTime(long time, String item) {
        setTime("item_" + item, time);
    }

    /** The age and interests the user picked before signing in; null when not picked. */
    public String getAge() {
        return prefs().getString("age", null);
    }

    /** Keeps the age group (AgeDictionary code) the user picked. */
    public void setAge(String age) {
        prefs().edit().putString("age", age).apply();
    }

    public String getInterest() {
        return prefs().getString("interest", null);
    }

    public boolean isUseSoft() {
        return prefs().getBoolean("use_soft", false);
    }

    public void setUseSoft(boolean useSoft) {
        prefs().edit().putBoolean("use_soft", useSoft).apply();
    }

    public boolean isAcceptPM() {
        return prefs().getBoolean("accept_pm", true);
    }

    public void setAcceptPM(boolean accept) {
        prefs().edit().putBoolean("accept_pm", accept).apply();
    }

}
