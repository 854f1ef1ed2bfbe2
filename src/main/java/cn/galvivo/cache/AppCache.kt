package cn.galvivo.cache

import android.content.Context
import android.content.SharedPreferences
import cn.galvivo.application.MyApplication
import cn.galvivo.ormlite.model.Material
import cn.galvivo.ormlite.model.Video

/**
 * App-wide cache: lists screens share while the process lives, and one-time flags (such as
 * "notification channels created") kept across launches in their own SharedPreferences file.
 */
object AppCache {

    private const val FILE_NAME = "galvivo_app_cache"

    private val prefs: SharedPreferences
        get() = MyApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** Video templates; screens hold this same list object, so what they add stays here. */
    @JvmField
    var templateVideos: MutableList<Video> = ArrayList()

    /** Materials of the video templates, shared like templateVideos. */
    @JvmField
    var templateMaterials: MutableList<Material> = ArrayList()

    /** False until put(key, true). */
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
