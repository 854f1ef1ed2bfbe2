package cn.galvivo.util

import android.content.Context
import android.content.SharedPreferences
import cn.galvivo.application.MyApplication

/**
 * Settings the server hands out (splash and ad settings, landing page, byte license name) and the
 * last location, kept in their own SharedPreferences file apart from MyPreference.
 */
object SettingPreference {

    private const val FILE_NAME = "galvivo_setting_preference"

    private val prefs: SharedPreferences
        get() = MyApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getAttributeString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun setAttributeString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getAttributeInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun setAttributeInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getAttributeBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun setAttributeBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getAttributeLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun getAttributeFloat(key: String, defValue: Float): Float? = prefs.getFloat(key, defValue)

    fun setAttributeFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()

    fun setAttributeLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    /** Seconds between the old-photo repair's status polls (the server's photo_fix_polling); 1 until it is given. */
    fun getPhotoFixPolling(): Int = prefs.getInt("photo_fix_polling", 1)

    /** The route the old-photo guide's button opens, as last given by the server; null until then. */
    fun getOldPhotoRoute(): cn.galvivo.network.bean.BaseRouteBean? =
        prefs.getString("old_photo_route", null)?.let { com.google.gson.Gson().fromJson(it, cn.galvivo.network.bean.BaseRouteBean::class.java) }

    fun saveOldPhotoRoute(route: cn.galvivo.network.bean.BaseRouteBean?) =
        prefs.edit().putString("old_photo_route", com.google.gson.Gson().toJson(route)).apply()

    // The older make screen's jump settings (Make3Activity), kept as JSON; null until the server gave them
    fun getStuidoJumpConfig(): cn.galvivo.bean.StudioJumpBean? =
        prefs.getString("studio_jump_config", null)?.let { com.google.gson.Gson().fromJson(it, cn.galvivo.bean.StudioJumpBean::class.java) }

    fun saveStuidoJumpConfig(config: cn.galvivo.bean.StudioJumpBean?) =
        prefs.edit().putString("studio_jump_config", com.google.gson.Gson().toJson(config)).apply()

    fun savePhotoFixPolling(seconds: Int) = prefs.edit().putInt("photo_fix_polling", seconds).apply()
}
