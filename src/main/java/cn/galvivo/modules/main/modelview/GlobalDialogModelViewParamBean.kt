/*
 * Pairs one place name from the recommendation data with the fragment class it maps to.
 */
package cn.galvivo.modules.main.modelview

data class GlobalDialogModelViewParamBean(
    var place:String="",
    var fragmentClass: Class<*>? = null
){

    override fun toString(): String {
        return "GlobalDialogModelViewParamBean(place='$place', fragmentClass=$fragmentClass)"
    }

}
