/*
 * Holds two optional callbacks: one gets a parsed custom IM command, one runs after joining a
 * group.
 */
package cn.galvivo.modules.live_trtc.presenter

data class LiveTrtcImPresenterCallBack (
    //解析IM自定义消息
    var funParseCustomCmdMsg:((String,command:Int,method:String?,data:String?,userIds:List<String>?)->Unit)?=null,
    //进入群组后
    var funAfterJoinGroup:(()->Unit)?=null
)
