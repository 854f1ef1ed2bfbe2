/*
 * Fills each row of the item_guard_desc list with a privilege bean's icon and title. Tapping the
 * row's root view passes that bean to the optional callback and then sends a stat event tagged
 * with the bean's title. Rows where the holder or the item is null are left unchanged.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.view.View
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import analytics2.StatUtil

import cn.galvivo.modules.live_trtc.bean.LiveGuardPrivalegeBean
import cn.galvivo.util.LogUtil

import cn.galvivo.R

import app.util2.ImageLoader

import widget2.BaseListAdapter
import widget2.ListItemHolder

class GuardPrivilegeAdapter(val context: Context, private val callback: ((LiveGuardPrivalegeBean) -> Unit)?)
    : BaseListAdapter<LiveGuardPrivalegeBean>(context, cn.galvivo.R.layout.item_guard_desc) {

    private val tag = GuardPrivilegeAdapter::class.java.simpleName

    override fun onUpdate(helper: ListItemHolder?, item: LiveGuardPrivalegeBean?, position: Int) {
        LogUtil.log(tag, "onUpdate,,helper=" + helper + ",item=" + item + ",position=" + position)
        if (helper != null && item != null) {
            val iconView: ImageView? = helper.getView(cn.galvivo.R.id.iv_icon) as ImageView
            val titleView: TextView = helper.getView(cn.galvivo.R.id.tv_title) as TextView
            ImageLoader.loadImageWithDefaults(context, item.icon, 0, iconView)
            titleView.text = item.title
            // The listener is set again on every bind and replaces the earlier one, so a recycled
            // row always reports the item it currently shows.
            helper?.getView<View>(R.id.root)?.setOnClickListener {
                callback?.invoke(item)
                val param = mutableMapOf<String, String>()
                param["icon_name"] = "" + item.title
                // The event fires even when callback is null, because the callback is invoked
                // through a safe call.
                StatUtil.onEvent(60012009, param)
            }
        }
    }
}
