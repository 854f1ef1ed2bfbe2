/*
 * Holds the state of one live-room session: room and stream ids, host identity, PK and mic-link
 * status, week-star data and flags for the local user. The defaults for isLogin and selfUserInfo
 * call ServerHandler and UserInfoLoader when the object is built, so they capture the login state
 * at that moment and are not refreshed later. toString renders the whole bean as JSON, while
 * selfUserId looks the id up afresh on each call.
 */
package cn.galvivo.modules.live_trtc.bean

import app.state.AppConstants
import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.modules.live_trtc.util.UserInfoLoader
import cn.galvivo.net.ServerHandler
import json.JsonUtil

data class LiveParamBean(
    var living: Boolean = false,
    var live_type: Int,//0普通直播， 1电商
    var room_id: Int = 0,//直播间id
    var id: Int = 0,//直播id
    var isHost: Boolean = false,
    var title: String? = null,//直播间title
    var logo_path: String? = null,//直播间封面
    var logo_url:String? = null,
    var host_id: String? = null,
    var host_name: String? = null,
    var host_icon: String? = null,
    var share_url:String? = null,
    var wx_quan_share:Boolean = false,//微信朋友圈分享
    var live_beauty_type: Int = 0,
    var live_pk: LivePkInfoV2? = LivePkInfoV2(),
    var other_user_id: String? = null,//表示有某用户正等待被连麦
    var live_pk_match_time: Int? = null,//匹配时长
    var guardian_numbers: String? = null,
    var guardian_text_color:String? = null, //守护用户名颜色
    var live_param:LiveParamSDKParam? = null,
    var link_userstate : List<LiveParamLinkStatusItem>? = null,
    var error_msg:String? = null,//停播时展示的err_msg
    var logo_etag: String? = null, //上传封面的etag
    var need_bind_phone:Boolean = false,//需要绑定手机
    var passport_status: Int = 2,
    var passport_kind: Int  = 1,
    var passport_text:String = "ok",
    var weekly_start:LiveParamWeekStar? = null,//主播本周的排名及收益数据
    var show_talk:Boolean = false,//是否显示爆点话题
    var star_weekly_mission_list:List<LiveWeekStarMissionBean>? = null,//周星主播任务列表
    var live_activities: List<LiveParamPublishTag>? = null,
    var enable_mirror:Boolean = false, //是否支持镜像翻转
    var enterTime:Long = 0,
    var roleType:Int = 4,
    var isLogin: Boolean = ServerHandler.isLoggedIn(),
    var selfUserInfo:ColorUserInfo = UserInfoLoader.getColorUserInfoByUser(ServerHandler.getCurrentUser()),
    var pre_pk_id:Int = -1,//被邀请对方用户的id
    var comingType: Int? = null,
    var isFromLiveFloatWindow: Boolean = false,//是否是从直播悬浮窗进来的
    var localUserId:String? = null,//自己的用户id
    var auth_status:Int = 0,
    var civil_url:String? = null,		//表示未审核通过的头像地址
    var source:Int = -1,					//来源
    var isSecondOpen:Boolean = false,//是否允许二次开播
    var isPublishNormal:Boolean = false,//是否发布普通直播
    var privateMapKey:String? = null,
    var stream_id:Int = 0,//上次开播未结束的直播流id
    var imUnreadNum:Int = 0, //未读消息数
    var isOpenEcho:Boolean = false,
    var macStatus:Int = 0,
    var me:Int? = null,//自己的直播等级
    var is_live_background:Int? = null,//是否设置了直播背景
    var award_pool_sum: Int = 0, // the week star task's award pool, shown with the task
    var wheat_award_pool_sum: Int = 0 // the mic seats' award pool, shown with the task
) {

    // Replaces the generated data-class toString, so logging or string interpolation yields the
    // JSON form rather than the field list.
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this);
    }

    // 已登录时返回用户id，否则返回游客id，都没有时为"0"
    fun selfUserId(): String {
        // Read on every call rather than taken from localUserId, so the result follows the current
        // login.
        val userId = ServerHandler.getCurrentUserId()
        var userIdStr: String? = "0"
        // Only a positive id counts as logged in; an id of 0, for example, falls through to the
        // visitor lookup.
        if (userId != null && userId > 0) {
            userIdStr = userId.toString()
        } else {
            val visitor = AppConstants.visitorUser
            if (visitor != null) {
                userIdStr = visitor.id
            }
        }
        // Returns "0" when there is no visitor, or when the visitor's id is null.
        return userIdStr ?: "0"
    }
}
