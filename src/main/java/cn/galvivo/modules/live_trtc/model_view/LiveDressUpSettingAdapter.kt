/*
 * Shows a list of LiveCardBean choices, each with its name, text, thumbnail, a selected marker and
 * a lock marker, and keeps one choice selected. Each bind records the row of any item whose select
 * flag is set. A click on an unlocked row first clears the flags on the rows held in selectedIndex
 * and previousIndex, then shifts the indexes. It then reports the clicked item, marks it selected
 * and rebinds its row through setData.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveCardBean
import cn.galvivo.util.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class LiveDressUpSettingAdapter(var activity: Activity?, val onItemSelected: ((LiveCardBean) -> Unit)?) : BaseQuickAdapter<LiveCardBean, BaseViewHolder>(
        R.layout.layout_live_dress_up_setting_item, null) {

    /**
     * Starts at 0 and is overwritten during binding by the last bound item whose select flag is
     * true.
     */
    var selectedIndex: Int = 0
    var previousIndex: Int = -1

    override fun convert(helper: BaseViewHolder, item: LiveCardBean) {

        LogUtil.debug("LiveDressUpSettingAdapter", "ReportAdapter,convert,item=$item")
        // indexOf compares with equals, so if two elements are equal, the first one's position is
        // used; it is -1 if the item is no longer in data.
        val index = data.indexOf(item)
        val rootView = helper.getViewOrNull<View>(R.id.root)
        val typeImageView = helper.getViewOrNull<ImageView>(R.id.iv_content)
        val selectedView = helper.getViewOrNull<View>(R.id.v_selected)
        val titleText = helper.getViewOrNull<TextView>(R.id.tv_name_text)
        val detailText = helper.getViewOrNull<TextView>(R.id.tv_content)
        val lockView = helper.getViewOrNull<View>(R.id.v_lock)

        detailText?.text = item.text
        titleText?.text = item.name

        ImageLoader.loadImage(MyApplication.getAppContext(), item.thumb, 0, typeImageView)
        selectedView?.visibility = if (item.select) View.VISIBLE else View.GONE
        lockView?.visibility = if (item.lock == 0) View.GONE else View.VISIBLE
        if (item.select) {
            selectedIndex = index
        }
        rootView?.setOnClickListener {
            // Ignores clicks whose captured index is -1 or past the end because the list shrank
            // after binding.
            if (index < 0 || index >= data.size) {
                return@setOnClickListener
            }
            if (item.lock != 0) {
                return@setOnClickListener
            }
            // Example: with row 2 selected and row 5 clicked, row 2 is deselected and rebound,
            // previousIndex becomes 2 and selectedIndex becomes 5.
            if (selectedIndex != -1 && selectedIndex != index && selectedIndex < data.size) {
                val t = data[selectedIndex]
                t.select = false
                setData(selectedIndex, t)
            }
            if (previousIndex != -1 && previousIndex != index && previousIndex < data.size) {
                val t = data[previousIndex]
                t.select = false
                setData(previousIndex, t)
            }

            previousIndex = selectedIndex
            selectedIndex = index
            // The callback runs before item.select is set, so it sees the item still unselected.
            onItemSelected?.invoke(item)
            //设置新的选中
            item.select = true
            // setData replaces the element and rebinds the row, which runs convert again and
            // records this index in selectedIndex.
            setData(selectedIndex, item)
        }
    }

}
