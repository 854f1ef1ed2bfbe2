/*
 * Describes one live replay entry with its images, title, date, room, order and counts.
 */
package cn.galvivo.bean

data class UserDetailPlayBackLiveEntity(

        // 视频直播时间
        var date: String = "",

        // 直播视频的描述图标URL
        var desc_img_url: String = "",

        // 直播视频类型
        var kind: String = "",

        // 视频直播资源列表封面图标
        var logo_url: String = "",

        // 直播对应的聊天室ＩＤ
        var room_id: Int = 0,

        // 视频直播资源返回路由地址
        var route: Map<*, *> = HashMap<String, String>(),

        // 直播的序号
        var seq: Int = 0,

        // 直播视频的标签图标URL
        var tag_img_url: String = "",

        // 视频直播的标题
        var title: String = "",

        // 是否置顶
        var top: Int = 0,

        // 全部回播
        var watch_count: String = "",

        // 已观看回播
        var watched_count: String = ""

)
