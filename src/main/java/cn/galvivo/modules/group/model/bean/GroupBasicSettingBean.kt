/*
 * Groups five optional setting sections, each null until assigned. Each section is a nested class
 * with nullable icon, icon_url and content strings plus its own extras. InviteJoin and JoinCensor
 * add an Int status that starts at 0. EditAdmin adds lists of users and user icons, and
 * GroupRecord adds an untyped route map and a desc. AutoKick adds users, desc, status, seconds and
 * will_kick_users, and its Ints start at 0.
 */
package cn.galvivo.modules.group.model.bean

import cn.galvivo.bean.QuanDataV5

class GroupBasicSettingBean {
    var invite_join_audit: InviteJoin? = null
    var joined_censor: JoinCensor? = null
    var edit_admin:EditAdmin? = null
    var group_logs:GroupRecord? = null
    var auto_kick:AutoKick? = null

    //邀请审核
    class InviteJoin {
        var icon: String? = null
        var icon_url: String? = null
        var content: String? = null
        var status = 0
    }
    //入组审核
    class JoinCensor {
        var icon: String? = null
        var icon_url: String? = null
        var content: String? = null
        var status = 0
    }
    //设置管理员
    class EditAdmin {
        var icon: String? = null
        var icon_url: String? = null
        var content: String? = null
        var users: List<QuanDataV5.User>? = null
        var user_icons: List<String>? = null
    }
    //群圈记录
    class GroupRecord {
        var icon: String? = null
        var icon_url: String? = null
        var content: String? = null
        var route: Map<*, *>? = null
        var desc:String?=null
    }
    //自动踢出成员
    class AutoKick {
        var icon: String? = null
        var users: List<QuanDataV5.User>? = null
        var icon_url: String? = null
        var content: String? = null
        var desc: String? = null
        var status = 0
        var seconds = 0
        var will_kick_users: List<String>? = null
    }
}
