/*
 * A data class, so equality and hashing cover all eight constructor properties. The custom
 * toString prints only five of them and leaves out icon_url and both pendant fields.
 */
package cn.galvivo.modules.topic.bean

import java.io.Serializable

data class ReplyUser(var gender: String? = null, var icon: String? = null,
                                               var icon_url: String = "",
                                               var name: String? = null, var id: Int = 0, var vip: Int = 0,
                                               var pendant_path:String?=null,var pendant_url:String="") :Serializable {
    override fun toString(): String {
        return "ReplyUser(gender=$gender, icon=$icon, name=$name, id=$id, vip=$vip)"
    }
}
