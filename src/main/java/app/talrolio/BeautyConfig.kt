/*
 * Stores per-user short-video beauty settings in preferences as strings, under keys built from a
 * prefix plus the current user id. Each getter reads its key fresh and falls back when the stored
 * text is empty or unparseable. Saved params fall back to null and the beauty mode to a new
 * default `BeautyMode`, while the filter string is returned as stored.
 */
package app.talrolio

import beautydata.BeautyParams
import cn.galvivo.modules.short_video_record.view.BeautySettingPanel
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.PreferenceUtils
import json.JsonUtil

object BeautyConfig {

    /**
     * These key fields are built once, when the object first loads, from the user id at that
     * moment, and a later user change keeps the old values. The methods below build their keys
     * from the current user id on each call.
     */
    @JvmField
    val beautyKey = "shortVideoBeauty" + ServerHandler.getCurrentUserId()

    @JvmField
    val beautyFilterKey = "shortVideoBeautyFilter" + ServerHandler.getCurrentUserId()

    @JvmField
    val saveDataKey = "shortVideoSaveData" + ServerHandler.getCurrentUserId()

    private fun userKey(prefix: String): String = prefix + ServerHandler.getCurrentUserId()

    fun getSaveData(): BeautyParams? {
        val dataStr = PreferenceUtils.getInstance().getString(userKey("shortVideoSaveData"), "")
        // An empty string means nothing is saved, which is also what `setSaveData(null)` writes.
        if (dataStr == "") return null
        var data: BeautyParams?
        try {
            data = JsonUtil.jsonStringToObj(dataStr, BeautyParams::class.java)
        } catch (e: Exception) {
            // Unparseable JSON is treated like no saved data instead of throwing.
            data = null
        }
        return data
    }

    fun setSaveData(saveData: BeautyParams?) {
        if (saveData == null) {
            PreferenceUtils.getInstance().put(userKey("shortVideoSaveData"), "")
            return
        }
        PreferenceUtils.getInstance().put(userKey("shortVideoSaveData"), JsonUtil.toJson(saveData))
    }

    fun getFilterJson(): String {
        return PreferenceUtils.getInstance().getString(userKey("shortVideoBeautyFilter"), "")
    }

    fun setFilterJson(res: String) {
        PreferenceUtils.getInstance().put(userKey("shortVideoBeautyFilter"), res)
    }

    fun getBeautyMode(): BeautySettingPanel.BeautyMode {
        var beauty = BeautySettingPanel.BeautyMode()
        val beautyStr = PreferenceUtils.getInstance()
            .getString(userKey("shortVideoBeauty"), "")
        // Returns the default instance without parsing when `ValidationUtils` reports the string
        // as empty.
        if (!ValidationUtils.isStringNotEmpty(beautyStr)) {
            return beauty
        }
        try {
            beauty = JsonUtil.jsonStringToObj(beautyStr, BeautySettingPanel.BeautyMode::class.java)
        } catch (e: Exception) {
            // A parse failure also yields a fresh default, so a corrupt entry reads as default
            // settings.
            beauty = BeautySettingPanel.BeautyMode()
        }
        return beauty
    }

    fun setBeautyMode(param: BeautySettingPanel.BeautyMode) {
        val beautyStr = JsonUtil.toJson(param)
        PreferenceUtils.getInstance()
            .put(userKey("shortVideoBeauty"), beautyStr)
    }
}
