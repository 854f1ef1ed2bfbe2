/*
 * Models a chat-detail payload as nested data classes that only hold values and have no logic of
 * their own. The top-level bean groups optional sections such as notices, admin roles, buttons and
 * feature flags, and each of its fields is a nullable var, so callers must null-check any section
 * before use. Several sections carry a route typed as Map<*, *>, so its keys and values are
 * unchecked at compile time. Each class gets equals, hashCode, copy and toString from its
 * constructor properties.
 */
package cn.galvivo.modules.im.model.bean

/**
 * No parameter has a default, so each constructor call must pass all fourteen arguments, passing
 * null for any missing section.
 */
data class ChatdetailBean(
    var remark: String?,
    var live_route: LiveBean?,
    var status_bar: StatusBarBean?,
    var group_notice: GroupNoticeBean?,
    var chatroom_svga: SVGBean?,
    var recall_msg_list: List<String>?,
    var redpack_notice: RedPackNoticeBean?,
    var all_class_admins: List<AllClassRole>?,
    var announce_new: AnnounceBean?,
    var other_info: OtherInfoBean?,
    var all_chatroom_buttons: List<ChatRoomButtonsBean>?,
    var all_function_availability: MultipleSelectBean?,
    var commercial_activities: List<CommercialActivity>?,
    var top_notice: TopNotice?
) {

    /**
     * has_route is its own non-null flag, so it can be true or false whatever route holds,
     * including null.
     */
    data class LiveBean(
        var route: Map<*, *>?,
        var user_name: String?,
        var user_icon: String?,
        var user_icon_url: String?,
        var live_text: String?,
        var has_route: Boolean
    )

    data class GroupNoticeBean(
        var id: Int,
        var kind: String?,
        var course_id: Int,
        var icon: String?,
        var header: String?,
        var content: String?,
        var header_color: String?,
        var content_color: String?,
        var background_icon: String?,
        var background_url: String?,
        var remove: Boolean,
        var route: Map<*, *>?
    )

    data class StatusBarBean(
        var route: Map<*, *>?,
        var text: String?
    )

    data class SVGBean(
        var svga: String?
    )

    /**
     * sender_info is the only object-typed field in these beans declared non-null, so this notice
     * cannot be built without a SenderBean.
     */
    data class RedPackNoticeBean(
        var code: String?,
        var keyword: String?,
        var background_image_url: String?,
        var desc: String?,
        var sender_info: SenderBean
    ) {
        data class SenderBean(
            var icon: String?,
            var vip: Int,
            var name: String?
        )
    }

    data class AllClassRole(
        var class_role: Int,
        var user_id: Int
    )

    data class TopNotice(
        var btn_text: String?,
        var text: String?,
        var route: Map<*, *>?
    )

    data class AnnounceBean(
        var news_id: Int,
        var created_at: String?,
        var exposed_at: String?,
        var user_id: Int,
        var header: String?,
        var title: String?,
        var content: String?,
        var btn_color_R: String?,
        var btn_color_L: String?,
        var route: Map<*, *>?
    )

    data class CommercialActivity(
        var image_url: String?,
        var route: Map<*, *>?
    )

    data class OtherInfoBean(
        var role: Int,
        var class_role: Int,
        var is_all_shutup: Boolean,
        var is_shutup: Boolean,
        var is_notify: Boolean,
        var shutup_alert_route: Map<*, *>?,
        var group_owner_id: Int
    )

    data class ChatRoomButtonsBean(
        var logo_url: String?,
        var btn_text: String?,
        var route: Map<*, *>?,
        var id: String?,
        var is_notify: Boolean,
        var expose_id: Int,
        var extra: Map<*, *>?,
        var click_id: Int,
        var is_clickable: Boolean,
        var check_shutup: Boolean
    )

    /**
     * Both flags are non-null Booleans, although the enclosing all_function_availability field may
     * itself be null.
     */
    data class MultipleSelectBean(
        var multi_select: Boolean,
        var save_note: Boolean
    )
}
