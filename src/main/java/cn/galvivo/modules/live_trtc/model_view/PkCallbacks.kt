/*
 * Groups two optional callbacks, one without arguments and one taking a nullable string, under a
 * custom toString label.
 */
package cn.galvivo.modules.live_trtc.model_view

data class PkCallbacks(
        var onOtherPk : (() -> Unit)?=null,
        var onUserIconClick:((String?) -> Unit)?=null
){
        override fun toString(): String {
                return "LiveModelViewPkV2CallBack(livePkOtherCallBack=$onOtherPk, livePkUserIconClickCallBack=$onUserIconClick)"
        }
}
