/*
 * Holds a rating prompt's title, content, icon and two button labels; Gson reads the button labels
 * from snake_case keys.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class  RateGuideInfo(
    @SerializedName("btn_comment")
    var btnComment: String,
    @SerializedName("btn_suggest")
    var btnSuggest: String,
    var content: String,
    var title: String,
    var icon: String
) : Serializable
