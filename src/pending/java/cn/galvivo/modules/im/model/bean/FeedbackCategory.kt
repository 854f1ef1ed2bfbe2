package cn.galvivo.modules.im.model.bean

import rg.c_2

/**
 * Wraps the list read from the "proposal_type" key; the annotation supplies that JSON name instead
 * of the property name.
 */
data class FeedbackCategory(
    @c_2(value = "proposal_type")
    var feedBackList: List<FeedbackCategoryBean>)
{
    data class FeedbackCategoryBean(var isSelected: Boolean = false,var key: Int,var value: String)
}
