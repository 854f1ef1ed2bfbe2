/*
 * Reads and writes small values in one private SharedPreferences file named "live_preference",
 * reached through the application context. Each getter returns its default when the key is absent.
 */
package cn.galvivo.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galvivo.application.MyApplication;

/**
 * The live room's small saved flags and values (guide shown, last auto-open time, speech token),
 * kept in Android's SharedPreferences file "live_preference".
 */
public class PreferenceUtils {
    private static final PreferenceUtils INSTANCE = new PreferenceUtils();

    public static PreferenceUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The file is looked up on every call rather than cached, so the application context must
     * exist before the first use.
     */
    private SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences("live_preference", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background.
     */
    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
