/*
 * Stores string values in four separate private preference files, one for each pairing of group
 * apply or invite with a left or right click, each keyed by the caller's key. A getter and a
 * setter for the same pairing share one file name, so a value is read back only through the getter
 * that matches its setter.
 */
package app.im.chat

import android.content.Context
import cn.galvivo.application.MyApplication

object GroupClickPrefs {
    // ==================== 读取方法 ====================

    fun getApplyClickRight(key: String?): String? {
        return MyApplication.getAppContext()
            .getSharedPreferences("group_apply_click_right", Context.MODE_PRIVATE)
            .getString(key, null)
    }

    fun getApplyClickLeft(key: String?): String? {
        return MyApplication.getAppContext()
            .getSharedPreferences("group_apply_click_left", Context.MODE_PRIVATE)
            .getString(key, null)
    }

    fun getInviteClickRight(key: String?): String? {
        return MyApplication.getAppContext()
            .getSharedPreferences("group_invite_click_right", Context.MODE_PRIVATE)
            .getString(key, null)
    }

    fun getInviteClickLeft(key: String?): String? {
        return MyApplication.getAppContext()
            .getSharedPreferences("group_invite_click_left", Context.MODE_PRIVATE)
            .getString(key, null)
    }

    // ==================== 写入方法 ====================

    fun setApplyClickLeft(key: String?, value: String?) {
        MyApplication.getAppContext()
            .getSharedPreferences("group_apply_click_left", Context.MODE_PRIVATE)
            .edit().apply {
                // Passing a null value removes the key, so the matching getter then returns null.
                putString(key, value)
                // commit writes synchronously on the calling thread, so the value is persisted by
                // the time the setter returns.
                commit()
            }
    }

    fun setApplyClickRight(key: String?, value: String?) {
        MyApplication.getAppContext()
            .getSharedPreferences("group_apply_click_right", Context.MODE_PRIVATE)
            .edit().apply {
                putString(key, value)
                commit()
            }
    }

    fun setInviteClickLeft(key: String?, value: String?) {
        MyApplication.getAppContext()
            .getSharedPreferences("group_invite_click_left", Context.MODE_PRIVATE)
            .edit().apply {
                putString(key, value)
                commit()
            }
    }

    fun setInviteClickRight(key: String?, value: String?) {
        MyApplication.getAppContext()
            .getSharedPreferences("group_invite_click_right", Context.MODE_PRIVATE)
            .edit().apply {
                putString(key, value)
                commit()
            }
    }
}
