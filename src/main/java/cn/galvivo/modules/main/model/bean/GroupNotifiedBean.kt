/*
 * Wraps one required integer config_id, which toString prints in data-class form.
 */
package cn.galvivo.modules.main.model.bean

data class GroupNotifiedBean(
    var config_id:Int
){
    override fun toString(): String {
        return "GroupNotifiedBean(config_id=$config_id)"
    }
}
