package cn.galvivo.bean

import app.util2.JsonUtils

data class LiveTagBean(var desc:String?= null,var icon:String?=null,var name:String?=null,var route:Map<*,*>?=null, var startColor: String?=null,var endColor: String?=null) {
    override fun toString(): String {
       // toString returns the whole bean serialized by JsonUtils, so renaming a field changes this
       // output.
       return JsonUtils.fromObjectToString(this)
    }
}
