/*
 * Groups a host Activity, a Bundle and nullable listener lambdas that report messages, parameters,
 * a countdown, end and recommendation data, and the finish, back or dismiss choices.
 */
package cn.galvivo.modules.live_trtc.presenter

import android.app.Activity
import android.os.Bundle

import cn.galvivo.modules.live_trtc.bean.LiveEndInfo
import cn.galvivo.modules.live_trtc.bean.LiveFinishRecommendInfo

/**
 * Every property defaults to null and is mutable, so a caller can pass only the named arguments it
 * needs or assign listeners later, and every listener must be invoked with a safe call.
 */
class LiveFinishCallbacks
(
        /** 宿主Activity */
        var activity: Activity? = null,

        /** 传递参数 */
        var bundle: Bundle? = null,

        /** 消息监听 */
        var onMessage: ((msg: String) -> Unit)? = null,

        var onDismiss: (() -> Unit)? = null,

        /** 获取直播间参数监听 */
        var onParamModel: ((param: LiveTrtcFinishPresenter.ParamModel?) -> Unit)? = null,

        /** 关播倒计时回调 */
        var onCountdown: ((liveFinishTime: Int) -> Unit)? = null,

        /** 获取关播信息监听 */
        var onEndInfo: ((model: LiveEndInfo?) -> Unit)? = null,

        /** 获取推荐关注信息监听 */
        var onRecommend: ((model: LiveFinishRecommendInfo?) -> Unit)? = null,

        /** 完成直播监听 */
        var onFinish: (() -> Unit)? = null,

        /** 返回直播监听 */
        var onBack: (() -> Unit)? = null
)
