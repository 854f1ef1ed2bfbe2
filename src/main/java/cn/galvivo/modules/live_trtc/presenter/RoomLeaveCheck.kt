/*
 * Singleton (Int) -> Boolean function that returns ApiUtils.checkCode for the given code.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.net.ApiUtils

internal object RoomLeaveCheck : Function1<Int, Boolean> {
    override fun invoke(code: Int): Boolean {
        return ApiUtils.checkCode(code)
    }
}
