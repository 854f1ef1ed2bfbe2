/*
 * Callback offering three entry points: a code and message result, a V2TIMGroupInfo, or a failure
 * message.
 */
package callback

import com.tencent.imsdk.v2.V2TIMGroupInfo

/**
 * 群组信息回调
 */
interface GroupInfoCallback {
    fun onResult(success: Boolean, code: String, message: String)
    fun onGroupInfo(groupInfo: V2TIMGroupInfo)
    fun onFailure(errorMessage: String)
}
