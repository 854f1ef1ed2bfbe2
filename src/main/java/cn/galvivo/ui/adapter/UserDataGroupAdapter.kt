/*
 * Binds each group of a user's detail data into a row with an avatar and pendant, title,
 * description, activity text, up to three tags and a public/hidden toggle. A click on the toggle
 * changes nothing by itself. It passes the group id and the requested visibility to
 * visibilityCallback. The row restyles, flips the item's visible field and logs a stat event only
 * when the caller runs the completion lambda it receives. After binding, a posted check removes
 * the third tag when the row is too narrow for it.
 */
package cn.galvivo.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import analytics2.StatUtil
import androidx.cardview.widget.CardView
import cn.galvivo.R
import cn.galvivo.bean.UserDetailDataEntity
import cn.galvivo.ui.view.VipPendantHeaderRectangleView
import cn.galvivo.util.dpToPx
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.richtext.DisplayUtils

class UserDataGroupAdapter(data: MutableList<UserDetailDataEntity.Group>) : BaseQuickAdapter<UserDetailDataEntity.Group, BaseViewHolder>(R.layout.item_user_data_group,data) {

    /**
     * Set by the adapter's owner. It receives the group id as a string, the target visibility (0
     * or 1) and a completion lambda that must be run for the row to update. While it is null,
     * toggle clicks do nothing.
     */
    var visibilityCallback : ((String, Int, callback : () -> Unit) -> Unit)? = null

    var visibleState = 1

    override fun convert(helper: BaseViewHolder, item: UserDetailDataEntity.Group) {
        helper.apply {
            val imageView = getView<VipPendantHeaderRectangleView>(R.id.iv_avatar)
            val name = getView<TextView>(R.id.tv_group_name)
            val content = getView<TextView>(R.id.tv_group_content)
            val tagLayout = getView<LinearLayout>(R.id.ll_tag_layout)
            val ownPage = getView<TextView>(R.id.tv_own_page)
            val tvGroupActive = getView<TextView>(R.id.tv_group_active)
            val tag3 = getView<TextView>(R.id.tag_3)
            val tag1 = getView<TextView>(R.id.tag_1)
            val tag2 = getView<TextView>(R.id.tag_2)
            val iconPath = item?.logo_url
            val pendantUrl = item?.group_pendant
            imageView.refreshUserUrl(iconPath, pendantUrl)
            name.text = item?.title
            content.text = item?.desc
            // An empty activity text makes the view INVISIBLE, which keeps its space in the
            // layout. A null value does not equal "", so it leaves the view VISIBLE.
            if(item?.group_active == ""){
                tvGroupActive.visibility = View.INVISIBLE
            } else{
                tvGroupActive.visibility = View.VISIBLE
            }

            // visible 0 is shown as 公开 with the selected background, and any other value as 隐藏.
            // The click completion below repeats the same styling.
            if(item?.visible == 0){
                ownPage.text = "公开"
                ownPage.setBackgroundResource(R.drawable.shape_vip_selected_btn_bg)
                ownPage.setTextColor(Color.parseColor("#ffffff"))
            }else{
                ownPage.text = "隐藏"
                ownPage.setBackgroundResource(R.drawable.shape_vip_unselected_btn_bg)
                ownPage.setTextColor(Color.parseColor("#FA8E23"))
            }

            // The toggle is shown only when own_page is 1, but its listener is attached either
            // way.
            if (item?.own_page == 1) ownPage.visibility = View.VISIBLE else ownPage.visibility = View.GONE

            ownPage.setOnClickListener {
                visibilityCallback?.invoke(item?.id.toString(), if (item?.visible == 1) 0 else 1) {
                    // item.visible is read when the completion runs, not at click time. So it
                    // flips from the current value: 1 becomes 0 and 公开, and anything else becomes
                    // 1 and 隐藏.
                    if (item.visible == 1) {
                        ownPage?.text = "公开"
                        ownPage?.setBackgroundResource(R.drawable.shape_vip_selected_btn_bg)
                        ownPage?.setTextColor(Color.parseColor("#ffffff"))
                        item.visible = 0
                        StatUtil.onEvent(66005012)
                    } else {
                        ownPage?.text = "隐藏"
                        ownPage?.setBackgroundResource(R.drawable.shape_vip_unselected_btn_bg)
                        ownPage?.setTextColor(Color.parseColor("#FA8E23"))
                        item.visible = 1
                        StatUtil.onEvent(66005011)
                    }
                }
            }

            tvGroupActive.text = item?.group_active
            val tags = item.tags
            // at most three tag views, the first child of the layout is not a tag
            for (i in 0..2){
                val tag = tags.getOrNull(i) ?: ""
                // Only the first three tags are shown, in children 1 to 3 of tagLayout, because
                // child 0 is not a tag. Extra tags are skipped, and a child that gets no tag is
                // made invisible.
                if (i > 2) break
                // Each child i + 1 must be a CardView whose first child is a TextView, or these
                // casts throw.
                val cardView = tagLayout.getChildAt(i + 1)
                val textView = (cardView as CardView).getChildAt(0) as TextView
                if(tag == ""){
                    textView.visibility = View.INVISIBLE
                }else{
                    textView.text = tag
                    textView.visibility = View.VISIBLE
                }
            }

            // hide the third tag when it no longer fits in the row
            tag3?.post {
                // Posting delays the check until after layout, so the measured widths are set.
                // Only a third tag that is still visible is checked.
                if(tag3.visibility == View.VISIBLE){
                    val screenWidth  = DisplayUtils.getScreenWidth(context)
                    // Example: on a 1080px screen at density 3, 133dp is 399px, and tags of 200px
                    // and 250px leave 231px, so a 260px third tag is set to GONE.
                    val wantSpace = screenWidth - 133f.dpToPx() - tag1.measuredWidth - tag2.measuredWidth
                    if(wantSpace < tag3.measuredWidth){
                        tag3.visibility = View.GONE
                    }else{
                        tag3.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
