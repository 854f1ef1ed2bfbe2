/*
 * Holds nullable live-tag fields, and toString returns the JsonUtil string instead of the default
 * data-class form.
 */
package cn.galvivo.bean

import json.JsonUtil

data class LiveTagBean(var desc:String?= null,var icon:String?=null,var name:String?=null,var route:Map<*,*>?=null, var startColor: String?=null,var endColor: String?=null) {
    override fun toString(): String {
       return JsonUtil.fromObjectToString(this)
    }
}
