/*
 * Shows a bottom-anchored dialog with a three-column grid of red-bag count options and passes the
 * tapped option back to a caller. showDialog creates the dialog and inflates its layout,
 * initDialogViews finds the grid and close button in it, and setDialogViews binds the adapter and
 * click listeners. The order matters because setDialogViews needs the views and the bagCounts list
 * that the earlier steps store in shared fields. Picking an item, tapping close and onDestroy all
 * close the dialog through dismissDialog.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveItemRedBagCount
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import app.base.mvp.BaseViewModel
import widget2.BaseListAdapter
import widget2.ListItemHolder

class LiveModelViewRedPackageSelectPackageNum(val activity: Activity?) :
    BaseViewModel() {
    val tag = LiveModelViewRedPackageSelectPackageNum::class.java.simpleName
    private var dialog: Dialog? = null
    private var dialogView: View? = null
    private var gridView: GridView? = null
    private var closeView: View? = null

    /**
     * Filled by showDialog before setDialogViews reads it, and a null input is replaced by an
     * empty list, so the non-null assertion in setDialogViews holds when the methods run in that
     * order.
     */
    private var bagCounts: List<LiveItemRedBagCount>? = null
    private var adapter: CountAdapter? = null

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(tag, "onCreate")
    }

    override fun initView() {
        LogUtil.d(tag, "initView")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")

        dismissDialog()
    }

    fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")

        // The dialog is dismissed and its reference cleared only when isDialogShowing(dialog) is
        // true; otherwise the field is left as it is.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun initDialogViews() {
        LogUtil.d(tag, "initDialogViews")

        // With no inflated layout, this returns early and gridView and closeView keep their
        // previous values.
        val view = dialogView ?: return
        gridView = view.findViewById(R.id.gridView)
        closeView = view.findViewById(R.id.closeView)
    }

    fun setDialogViews(funDialogCallBack: ((item: LiveItemRedBagCount) -> Unit)?) {
        LogUtil.d(tag, "setDialogViews")

        // Picking an item forwards it to the caller and closes the dialog
        adapter = CountAdapter(activity!!) {
            LogUtil.d(tag, ",item=${it}")
            funDialogCallBack?.invoke(it)
            dismissDialog()
        }

        gridView?.numColumns = 3
        gridView?.adapter = adapter
        // Throws if called before showDialog has set bagCounts.
        adapter?.setData(bagCounts!!)

        closeView?.setOnClickListener {
            dismissDialog()
        }
    }

    fun showDialog(items: List<LiveItemRedBagCount>?, its: ((item: LiveItemRedBagCount) -> Unit)?) {
        LogUtil.d(tag, "showDialog")
        if (isActivityDestroyed(activity)) {
            return
        }
        // A second call while the dialog is showing is ignored, so its items and callback are
        // dropped.
        if (isDialogShowing(dialog)) {
            return
        }
        // Null items give an empty grid instead of a failure in setDialogViews.
        bagCounts = items ?: ArrayList()
        dialog = Dialog(activity!!)
        val inflater = LayoutInflater.from(activity)
        val view: View = inflater.inflate(R.layout.live_modelview_redpackage_select_package_num, null)
        dialog?.setContentView(view)
        dialogView = view
        initDialogViews()
        setDialogViews(its)
        // Back or an outside tap cancels without invoking the callback.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        // Full-width panel anchored to the bottom of the screen
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        val screenWidth = ScreenUtil.getScreenWidth(activity)
        lp?.width = screenWidth
        // Height is fixed at 228 dp converted to pixels, and the width is the full screen width,
        // so the panel spans the screen.
        lp?.height = ScreenUtil.dp2px(activity, 228f)
        dialogWindow?.attributes = lp
        dialogWindow?.setBackgroundDrawableResource(R.color.transparent)
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setWindowAnimations(R.style.Anim_bottom)
        dialog?.show()
    }

    /**
     * Binds each count option into a grid cell, and a tap on the cell's root view passes that
     * option to the callback.
     */
    class CountAdapter(val activity: Activity, private val callback: ((item: LiveItemRedBagCount) -> Unit)?) : BaseListAdapter<LiveItemRedBagCount>(activity, R.layout.live_modelview_redpackage_select_package_num_item) {

        override fun onUpdate(holder: ListItemHolder?, item: LiveItemRedBagCount?, position: Int) {
            LogUtil.d("LiveModelViewRedPackageSelectPackageNum", "CountAdapter,onUpdate,item=${item}")
            holder ?: return
            item ?: return
            val itemView = holder.getView<View>(R.id.root)
            val view1 = holder.getView<TextView>(R.id.bagNumView)
            val view2 = holder.getView<TextView>(R.id.bagDescView)
            if (itemView != null) {
                // The listener is set again on every update, so a reused cell reports the item it
                // currently shows.
                itemView.setOnClickListener {
                    callback?.invoke(item)
                }
            }
            if(view2 != null) {
                // An empty or null desc hides the description line, so only the number is shown.
                view2.visibility = if(TextUtils.isEmpty(item.desc)) View.GONE else View.VISIBLE
            }
            if (view1 != null) {
                view1.text = "${item.num}"
            }
            if (view2 != null) {
                view2.text = "${item.desc}"
            }
        }
    }
}
