/*
 * A clickable span that, when tapped, replaces the TextView's text with foldText, shows the
 * activity's tv_group_fold view and logs a StatUtil event carrying the group id (empty if null)
 * and type "1".
 */
package cn.galvivo.modules.group.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import analytics2.StatUtil

import java.util.HashMap

class FoldClickSpan(val textView: TextView, val foldText: String, val activity: GeneralGroupDetailActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        textView.text = foldText
        activity.tv_group_fold.visibility = View.VISIBLE
        //埋点
        val attributes = HashMap<String, String>()
        attributes["groupId"] = activity.groupId ?: ""
        attributes["type"] = "1"
        StatUtil.onEvent(53306009, attributes)

    }

    /**
     * Keeps the colours set by the base span, turns on anti-aliasing and removes the underline.
     */
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isAntiAlias = true
        ds.isUnderlineText = false
    }
}
