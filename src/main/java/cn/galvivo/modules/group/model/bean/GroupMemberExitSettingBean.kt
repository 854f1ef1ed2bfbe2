/*
 * Holds button_content and a nullable ConfigBean list; each entry carries day, desc and is_used.
 */
package cn.galvivo.modules.group.model.bean

class GroupMemberExitSettingBean {

    var button_content: String? = null
    var config: List<ConfigBean>? = null

    class ConfigBean {

        var day: Int = 0
        var desc: String? = null
        var is_used: Int = 0
    }
}
