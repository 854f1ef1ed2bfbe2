/*
 * A list adapter that fills each privilege row with the bean's icon and title and reports a tap on
 * the row's root view through the optional onItemSelected callback.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.view.View
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.LiveGuardPrivalegeBean
import cn.galvivo.R
import widget2.BaseListAdapter
import widget2.ListItemHolder

/**
 * 守护特权
 */
class GuardPrivilegeBinder(val context: Context, private val onItemSelected: ((LiveGuardPrivalegeBean) -> Unit)?) :
        BaseListAdapter<LiveGuardPrivalegeBean>(context, R.layout.item_privileges) {

    override fun onUpdate(holder: ListItemHolder?, bean: LiveGuardPrivalegeBean?, position: Int) {
        // A null holder or bean leaves the row as it was.
        if (holder == null) return
        if (bean == null) return

        val iconView = holder.getView(R.id.icon) as ImageView?
        val textView = holder.getView(R.id.text) as TextView?

        iconView?.run {
            ImageLoader.loadImageWithDefaults(this@GuardPrivilegeBinder.context, bean.icon, 0, this)
        }
        textView?.run {
            text = bean.title
        }
        // The listener is set again on each update, so a recycled row reports the bean currently
        // bound to it.
        holder.getView<View>(R.id.root)?.setOnClickListener { view ->
            onItemSelected?.invoke(bean)
        }
    }
}
