/*
 * Builds and shows a bottom-anchored dialog listing the guardians in the data's anchor
 * guardian_outOfData_list. It keeps the dialog, its inflated view and the list adapter in fields
 * so later calls can reach them. showDialog stores the context, data, cancel flag and both
 * callbacks, inflates the layout, then calls initDialogViews and bindDialogViews in that order,
 * because binding uses the views the first step looks up. updateInvalidListData marks one user's
 * entry as already notified and gives the adapter a fresh copy of the list. dismissDialog is
 * reached from both close buttons, the back key and onDestroy.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveGuardGuardianBean
import cn.galvivo.modules.live_trtc.bean.LiveGuardianListV600
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.DensityUtils

class GuardianInvalidDialog : BaseViewModel() {

    val TAG = GuardianInvalidDialog::class.java.simpleName
    var context: Context? = null
    var guardianListData: LiveGuardianListV600? = null
    /**
     * showDialog treats a null value as true, so by default the dialog can be cancelled both by an
     * outside touch and by the back key.
     */
    var cancelableFlag: Boolean? = null
    /**
     * This callback is handed to the adapter when bindDialogViews creates it, so reassigning the
     * field after showDialog does not change what the existing adapter calls.
     */
    var itemClickCallback: ((LiveGuardGuardianBean, Int) -> Unit)? = null
    var itemActionCallback: ((LiveGuardGuardianBean) -> Unit)? = null
    var dialog: Dialog? = null
    var dialogView: View? = null
    var ivClose: ImageView? = null
    var ivCancel: ImageView? = null
    var recyclerView: RecyclerView? = null
    var adapter: HostGuardInvalidListAdapter? = null

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
        dismissDialog()
    }


    fun dismissDialog() {
        LogUtil.d(TAG, "dismissDialog")
        // The dialog is dismissed and its reference cleared only when isDialogShowing reports it
        // as showing.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun initDialogViews() {
        LogUtil.d(TAG, "initDialogViews")
        // This returns early if showDialog has not inflated a view yet. The view fields then stay
        // null, and bindDialogViews tolerates that through safe calls.
        if (dialogView == null)
            return
        ivClose = dialogView?.findViewById(R.id.iv_close)
        ivCancel = dialogView?.findViewById(R.id.iv_cancel)
        recyclerView = dialogView?.findViewById(R.id.recyclerView)
    }

    fun bindDialogViews() {
        LogUtil.d(TAG, "setDialogViews")
        ivClose?.setOnClickListener {
            dismissDialog()
        }
        ivCancel?.setOnClickListener {
            dismissDialog()
        }

        val dataList = guardianListData?.anchor?.guardian_outOfData_list
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager
        // The context!! here throws if showDialog has not stored a context first. A new adapter is
        // built on each call, so the list is always rebuilt from guardianListData.
        adapter = HostGuardInvalidListAdapter(context!!, itemClickCallback, itemActionCallback)
        // A missing or empty list still attaches the adapter, which is then empty.
        if (!dataList.isNullOrEmpty()) {
            adapter?.addData(dataList)
        }
        recyclerView?.adapter = adapter
    }

    fun showDialog(
        context: Context?, args: Boolean?,
        data: LiveGuardianListV600,
        mItemClickCallback: ((LiveGuardGuardianBean, Int) -> Unit)?,
        mItemActionCallback: ((LiveGuardGuardianBean) -> Unit)?,
    ) {
        LogUtil.d(TAG, "showDialog,context=${context},data=${data}")
        // Nothing is stored when the activity is not alive. A call made while a dialog is already
        // showing also returns before replacing the data or callbacks.
        if (!ActivityUtils.isActivityAlive(context)) {
            return
        }
        if (isDialogShowing(dialog)) return

        this.guardianListData = data
        this.context = context
        this.cancelableFlag = args
        this.itemClickCallback = mItemClickCallback
        this.itemActionCallback = mItemActionCallback
        dialog = Dialog(context!!)
        val inflater = LayoutInflater.from(context)
        dialogView = inflater.inflate(R.layout.host_guard_invalid_list_layout, null)
        // The layout is inflated with no parent, so its size comes from the window attributes set
        // below.
        dialog?.setContentView(dialogView!!)

        //初始化界面相关view
        initDialogViews()
        bindDialogViews()

        dialog?.setCanceledOnTouchOutside(cancelableFlag ?: true)
        dialog?.setCancelable(cancelableFlag ?: true)
        // Besides being cancellable, the dialog dismisses itself through onKeyDismiss whenever the
        // back key is reported.
        dialog?.setOnKeyListener { di, keyCode, event -> onKeyDismiss(di, keyCode, event) }
        val dialogWindow = dialog?.window
        var lp: WindowManager.LayoutParams? = dialogWindow?.attributes
        lp?.width = ScreenUtils.getScreenWidth() //设置宽度
        // The window spans the full screen width and is a fixed 483dp tall.
        lp?.height = DensityUtils.dp2px(483f)
        dialogWindow?.attributes = lp
        dialogWindow?.attributes?.dimAmount = 0f
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()
    }


    /**
     * This dismisses the dialog on back-key events and returns false, so the dialog's own key
     * handling still runs.
     */
    private fun onKeyDismiss(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissDialog()
        }
        return false
    }


    /**
     * 更新列表数据，用该用户对应的项重新设置列表数据
     */
    fun updateInvalidListData(user: LiveGuardGuardianBean, position: Int) {
        LogUtil.d(TAG, "updateHostGuardInvalidListData,item=${user},position=${position}")
        // The entry is found by user_id, and only the first match is used. The position argument
        // is only logged.
        val guardGuardianList1 = guardianListData?.anchor?.guardian_outOfData_list
        if (!guardGuardianList1.isNullOrEmpty()) {
            val localGuardianItem = guardGuardianList1.filter {
                it.user_id == (user.user_id)
            }
            if (localGuardianItem.isNotEmpty()) {
                val item = localGuardianItem[0]
                val idx = guardGuardianList1.indexOf(item)
                // The item is changed in place, so the list held in guardianListData also keeps
                // already_notify set to true. For example, with [A, B, C] and user matching B, idx
                // is 1, B is flagged, and the adapter receives a new list [A, B, C].
                item.already_notify = true
                val newList = mutableListOf<LiveGuardGuardianBean>()
                newList.addAll(guardGuardianList1)
                newList.set(idx, item)
                adapter?.replaceData(newList)
            }
        }
    }
}
