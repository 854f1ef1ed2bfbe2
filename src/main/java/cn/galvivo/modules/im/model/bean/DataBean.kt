/*
 * Flat payload held in CusomContentBean.data, where every field is optional: strings and route
 * default to null, integers to zero. Only desc is read-only; the rest are mutable.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable

/**
 * Because the integers default to zero, an unset id such as course_id reads the same as an
 * explicit zero.
 */
data class DataBean(val desc:String? = null,
                    var logo_url: String? = null,
                    var route: Map<*,*>? = null,
                    var title: String? = null,
                    var content: String? = null,
                    var group_id:Int = 0,
                    var icon_url:String? = null,
                    var group_im_id:String? = null,
                    var bottom_text:String? = null,
                    var course_id:Int = 0,
                    var member_count:Int = 0,
                    var video_id:Int = 0,
                    var video_logo:String? = null,
                    var video_name:String? = null,
                    var video_race:String? = null,
                    var type:Int = 0,
                    var orientation:Int = 0,
                    var icon:String? = null) : Serializable
