/*
 * Data holder for a user's profile, noble and wealth display fields; every parameter has a
 * default, so an instance can be built with no arguments.
 */
package cn.galvivo.modules.live_trtc.bean

data class NobleUser(
        var age_zone: Int = 0,
        var cert_icon_url: String = "",
        var gender:String  = "",
        var icon:String  = "",
        var icon_url:String   = "",// 头像
        var id:Int   = 0,
        var name:String  = "",
        var noble_icon:String = "",
        var noble_id: Int = 0,  // 数字编号
        var noble_name:String = "",
        var richMan:Boolean = false, //有钱人
        var route:Map<*, *>? = null,
        var signature:String = "",
        var vip: Int = 0,
        var wealth_level_icon_url: String = "",
        var pendant_path:String ="", //头饰
        var tag_icon_url_list: List<String>? = emptyList(),
) {
        override fun toString(): String {
                // Lists all seventeen constructor properties in declaration order, with a null
                // route or tag list printing as "null"; a property added to the constructor is
                // left out here unless it is added by hand.
                return "NobleUser(age_zone=$age_zone, cert_icon_url=$cert_icon_url, gender=$gender, icon=$icon, icon_url=$icon_url, id=$id, name=$name, noble_icon=$noble_icon, noble_id=$noble_id, noble_name=$noble_name, richMan=$richMan, route=$route, signature=$signature, vip=$vip, wealth_level_icon_url=$wealth_level_icon_url, pendant_path=$pendant_path, tag_icon_url_list=$tag_icon_url_list)"
        }
}
