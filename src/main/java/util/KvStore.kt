package util

import android.content.Context
import android.content.SharedPreferences
import cn.galvivo.application.MyApplication

/**
 * The app's key-value store (what MMKVHelper and the permission code read and write), kept in
 * Android's SharedPreferences file "kv_store". Missing keys read as null / 0 / false.
 */
object KvStore {
    private val prefs: SharedPreferences
        get() = MyApplication.getAppContext().getSharedPreferences("kv_store", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /** Same as put(key, String) (UserSession names it so). */
    @JvmStatic
    fun putString(key: String, value: String?) = put(key, value)

    @JvmStatic
    fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    @JvmStatic
    fun put(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    @JvmStatic
    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getString(key: String): String? = prefs.getString(key, null)

    @JvmStatic
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    @JvmStatic
    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    @JvmStatic
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)
}
