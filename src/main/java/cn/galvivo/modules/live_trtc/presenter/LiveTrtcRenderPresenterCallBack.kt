/*
 * Bundles four optional render callbacks, each null until assigned: show a member's info, toggle
 * the waiting animation, report the host leaving, and update PK info.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2

data class LiveTrtcRenderPresenterCallBack(
        //显示用户信息
        var showUserInfo:((member:String)->Unit)?=null,
        //设置等待动画可见度
        var setWaitAnimationVisible:((visible:Boolean)->Unit)?=null,
        //主播离开房间
        var onHostLeave:((isLeave:Boolean)->Unit)?=null,
        //更新Pk信息
        var updatePkInfo:((pkInfo:LivePkInfoV2)->Unit)?=null
)
