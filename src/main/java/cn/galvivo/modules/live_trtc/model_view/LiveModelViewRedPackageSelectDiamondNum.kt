/*
 * Shows a bottom dialog with a three-column grid of red-packet diamond amounts and passes the
 * tapped amount to a caller's callback. showDialog stores the data and builds the dialog, then
 * calls initDialogViews, which finds the grid and close view. After that, setDialogViews attaches
 * CountAdapter to the grid and wires the close button. A tap on a cell or on the close view
 * dismisses the dialog through dismissDialog, which also runs on onDestroy.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveItemRedBagMoney
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import app.base.mvp.BaseViewModel
import widget2.BaseListAdapter
import widget2.ListItemHolder

class LiveModelViewRedPackageSelectDiamondNum(var activity: Activity?) : BaseViewModel() {
    val TAG = this.javaClass.simpleName
    private var dialog: Dialog? = null
    private var dialogView: View? = null
    private var gridView: GridView? = null
    private var closeView: View? = null
    /**
     * Set by showDialog and read by setDialogViews, so it must be non-null before the adapter is
     * filled.
     */
    private var diamondList: List<LiveItemRedBagMoney>? = null

    override fun initView() {
        LogUtil.d(TAG, "initView")
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.d(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
        this.dismissDialog()
    }

    fun dismissDialog() {
        LogUtil.d(TAG, "dismissDialog")
        // Only a showing dialog is dismissed and released. A dialog that is not showing keeps its
        // reference until showDialog replaces it.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Requires dialogView, set in showDialog. Without it the grid and close view stay null, and
     * setDialogViews then has nothing to bind.
     */
    fun initDialogViews() {
        LogUtil.d(TAG, "initDialogViews")
        val view = this@LiveModelViewRedPackageSelectDiamondNum.dialogView ?: return
        this@LiveModelViewRedPackageSelectDiamondNum.gridView = view.findViewById(R.id.live_dialog_select_diamond_num_grid_view)
        this@LiveModelViewRedPackageSelectDiamondNum.closeView = view.findViewById(R.id.live_dialog_select_diamond_num_close_view)
    }

    fun setDialogViews(selectDiamondNumDialogCallBack: ((LiveItemRedBagMoney) -> Unit)?) {
        LogUtil.d(TAG, "setDialogViews")
        // Selecting a cell first hands the amount to the caller and then closes the dialog.
        val adapter = CountAdapter(this@LiveModelViewRedPackageSelectDiamondNum.activity!!, callBack = { item ->
            LogUtil.d(TAG, "setDialogViews,CountAdapter,CountAdapterCallBack,onSelect,item=$item")
            selectDiamondNumDialogCallBack?.invoke(item)
            this@LiveModelViewRedPackageSelectDiamondNum.dismissDialog()
        })
        // Shows the amounts three to a row. For example, six amounts fill two rows.
        this@LiveModelViewRedPackageSelectDiamondNum.gridView?.setNumColumns(3)
        this@LiveModelViewRedPackageSelectDiamondNum.gridView?.setAdapter(adapter)
        adapter.setData(this@LiveModelViewRedPackageSelectDiamondNum.diamondList!!)
        this@LiveModelViewRedPackageSelectDiamondNum.closeView?.setOnClickListener { view ->
            this@LiveModelViewRedPackageSelectDiamondNum.dismissDialog()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    fun showDialog(data: List<LiveItemRedBagMoney>?, callback: ((LiveItemRedBagMoney) -> Unit)?) {
        LogUtil.d(TAG, "showDialog")
        if (isActivityDestroyed(this@LiveModelViewRedPackageSelectDiamondNum.activity)) {
            return
        }
        // A second call while the dialog is open is ignored, so the first callback and data stay
        // in effect.
        if (isDialogShowing(dialog)) {
            return
        }
        this@LiveModelViewRedPackageSelectDiamondNum.diamondList = data
        dialog = Dialog(this@LiveModelViewRedPackageSelectDiamondNum.activity!!)
        val inflater = LayoutInflater.from(this@LiveModelViewRedPackageSelectDiamondNum.activity)
        val view = inflater.inflate(R.layout.live_dialog_select_diamond_num, null)
        dialog?.setContentView(view)
        dialogView = view
        // Views must be found before setDialogViews binds them.
        initDialogViews()
        setDialogViews(callback)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val win = dialog?.window
        val params = win?.attributes
        // Full screen width, with a fixed 228 dp height anchored to the bottom, a transparent
        // background and no dimming behind.
        params?.width = ScreenUtil.getScreenWidth(this@LiveModelViewRedPackageSelectDiamondNum.activity)
        params?.height = ScreenUtil.dp2px(this@LiveModelViewRedPackageSelectDiamondNum.activity, 228f)
        win?.attributes = params
        win?.attributes?.dimAmount = 0f
        win?.setBackgroundDrawableResource(R.color.trans)
        win?.setGravity(Gravity.BOTTOM)
        win?.setWindowAnimations(R.style.animation_left_right)
        dialog?.show()
    }

    /**
     * Binds each LiveItemRedBagMoney to one grid cell and reports taps through callBack.
     */
    class CountAdapter(val activity: Activity, private val callBack: (LiveItemRedBagMoney) -> Unit) : BaseListAdapter<LiveItemRedBagMoney>(activity, R.layout.live_item_grid_view_select_diamond_num)  {
        override fun onUpdate(holder: ListItemHolder?, item: LiveItemRedBagMoney?, position: Int) {
            LogUtil.d("LiveModelViewRedPackageSelectDiamond","CountAdapter,onUpdate,item=$item")
            // Null items or holders leave the cell unbound.
            item ?: return
            holder ?: return
            val root = holder.getView<View>(R.id.root)
            val count = holder.getView(R.id.live_item_grid_view_select_diamond_num_total) as TextView?
            val mark = holder.getView(R.id.live_item_grid_view_select_diamond_num_mark) as TextView?
            root?.setOnClickListener { view ->
                callBack(item)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            // The mark label is hidden for a null or empty desc. That way its text, which would
            // read "null" for a null desc, is never shown.
            mark?.visibility = if (android.text.TextUtils.isEmpty(item.desc)) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // The total is shown as plain text. For example, a total of 100 displays as "100".
            count?.text = "" + item.total
            mark?.text = "" + item.desc
        }
    }
}
