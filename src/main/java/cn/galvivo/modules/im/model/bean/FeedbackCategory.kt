/*
 * Gson model for feedback categories read from the proposal_type JSON key.
 */
package cn.galvivo.modules.im.model.bean

import com.google.gson.annotations.SerializedName

data class FeedbackCategory(
    @SerializedName(value = "proposal_type")
    var feedBackList: List<FeedbackCategoryBean>)
{
    /**
     * isSelected starts false; key and value must always be given.
     */
    data class FeedbackCategoryBean(var isSelected: Boolean = false,var key: Int,var value: String)
}
