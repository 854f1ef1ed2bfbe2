/*
 * String fields of an app payment request, all defaulting to empty.
 */
package cn.galvivo.modules.main.model.bean

import com.google.gson.annotations.SerializedName

data class UnionAppPayRequest(
    var appid: String = "",
    var noncestr: String = "",
    var partnerid: String = "",
    @SerializedName("package")
    var packageName: String = "",
    var prepayid: String = "",
    var sign: String = "",
    var timestamp: String = ""
) {
    /**
     * Prints every field, sign included, naming the package field packageName.
     */
    override fun toString(): String {
        return "UnionAppPayRequest(appid='$appid', noncestr='$noncestr', partnerid='$partnerid', packageName='$packageName', prepayid='$prepayid', sign='$sign', timestamp='$timestamp')"
    }
}
