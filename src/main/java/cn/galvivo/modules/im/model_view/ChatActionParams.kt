/*
 * Mutable holder for an activity, user and chat ids, and optional callbacks for user info, error
 * text and a result of three strings.
 */
package cn.galvivo.modules.im.model_view

import android.app.Activity
import cn.galvivo.bean.ColorUserInfo

class ChatActionParams(
    var activity: Activity? = null,
    var userId: String? = null,
    var chatId: String? = null,
    var userCallback: ((opUserId: String?, opUserInfo: ColorUserInfo?) -> Unit)? = null,
    var errorCallback: ((errorMsg: String?) -> Unit)? = null,
    var resultCallback: ((needFeedback: String, openId: String, chatId: String) -> Unit)? = null
) {}
