/*
 * Activity entry whose fields are never null: show defaults to 1, need_login and click_remove to
 * 0, strings to empty, and route to an empty HashMap.
 */
package cn.galvivo.bean

data class MainHotActivityEntity(var need_login:Int=0,
                                 var show: Int = 1,
                                 var click_remove: Int = 0,
                                 var logo_url: String = "",
                                 var type: String="",
                                 var route: Map<*,*> = HashMap<Any,Any>()) {

    /**
     * Leaves out need_login and type, and labels the output ActivityEntity.
     */
    override fun toString(): String {
        return "ActivityEntity(show='$show', click_remove='$click_remove', logo_url='$logo_url',route=$route)"
    }
}
