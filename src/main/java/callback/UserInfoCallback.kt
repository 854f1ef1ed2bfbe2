/*
 * Callback reporting a code and message result, a nullable failure message, or a
 * V2TIMUserFullInfo.
 */
package callback

import com.tencent.imsdk.v2.V2TIMUserFullInfo

/**
 * 用户信息回调
 */
interface UserInfoCallback {
    fun onResult(success: Boolean, code: String, message: String)
    fun onFailure(errorMessage: String?)
    fun onUserInfo(userInfo: V2TIMUserFullInfo)
}
