/*
 * Builds and shows a bottom-anchored guardian dialog with the anchor's avatar, a four-column
 * privilege grid and an optional expired-guardians section with a renew button. show stores the
 * caller's data and callbacks in fields and inflates the layout. bindViews then looks up the
 * views, and setDialogViews fills them from the stored data and wires the clicks. Back, close,
 * renew and avatar clicks go to the caller's callbacks, except close, which dismisses. Close, the
 * back key and onDestroy all end in dismissDialog, which drops the dialog reference so a later
 * show can build a fresh one.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel

import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveGuardPrivalegeBean
import cn.galvivo.modules.live_trtc.bean.LiveGuardianListV600
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ScreenUtils

import widget2.BaseListAdapter

class GuardianDialog : BaseViewModel() {

    private val tag: String = GuardianDialog::class.java.simpleName

    /**
     * Holds the dialog built by the latest show; dismissDialog sets it back to null.
     */
    private var dialog: Dialog? = null
    private var dialogView: View? = null
    private var context: Context? = null

    // 守护数据
    private var guardianData: LiveGuardianListV600? = null
    // Callback functions
    private var onRenewCallback: (() -> Unit)? = null
    private var onBackCallback: (() -> Unit)? = null
    private var onPrivilegeCallback: ((LiveGuardPrivalegeBean) -> Unit)? = null
    private var onAnchorCallback: ((Int) -> Unit)? = null

    // View references
    private var backButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var anchorAvatar: ImageView? = null
    private var titleView: TextView? = null
    private var privilegeGrid: GridView? = null
    private var expiredContainer: View? = null
    private var expiredText: TextView? = null
    private var renewButton: TextView? = null
    private var expiredTipView: TextView? = null

    fun show(
        context: Context?,
        data: LiveGuardianListV600,
        onRenewCallback: (() -> Unit)?,
        onBackCallback: (() -> Unit)?,
        onPrivilegeCallback: ((LiveGuardPrivalegeBean) -> Unit)?,
        onAnchorCallback: ((Int) -> Unit)?
    ) {
        // Nothing is built unless ActivityUtils reports the context's activity alive, so the
        // context!! below only runs after this check passes.
        if (!ActivityUtils.isActivityAlive(context)) {
            return
        }
        // A second show while the dialog is up is ignored, so the data and callbacks from the
        // first call stay in force.
        if (isDialogShowing(dialog)) {
            return
        }
        // The click handlers and setDialogViews read these fields, not the parameters, so they
        // must be set before the views are bound.
        this.onRenewCallback = onRenewCallback
        this.onBackCallback = onBackCallback
        this.onPrivilegeCallback = onPrivilegeCallback
        this.onAnchorCallback = onAnchorCallback
        this.guardianData = data
        this.context = context

        dialog = Dialog(context!!)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dialog_guardian, null)
        dialog?.setContentView(dialogView)
        this.dialogView = dialogView

        // The order matters: bindViews fills the view fields that setDialogViews configures, so
        // swapping them would leave every reference null and nothing would be filled or wired.
        bindViews()
        setDialogViews()

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        // The back key dismisses through dismissDialog, which also clears the reference. Returning
        // false leaves the key event unconsumed, so the Dialog's own handling still sees it.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }

        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        // The window spans the app screen width with a fixed 483dp height. It is pinned to the
        // bottom below, with a transparent background and dimAmount 0.
        lp?.width = ScreenUtils.getAppScreenWidth() // 宽度
        lp?.height = DensityUtils.dp2px(483f) // 高度
        dialogWindow?.attributes = lp
        val attrs = dialogWindow?.attributes
        attrs?.dimAmount = 0f
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setBackgroundDrawableResource(R.color.black_0)
        dialog?.show()

        // 埋点
        if (data.has_guardian == true) {
            StatUtil.onEvent(60012021)
        } else {
            StatUtil.onEvent(60012020)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
    }

    /**
     * The reference is cleared only when the dialog is reported showing, and only then is it
     * dismissed.
     */
    private fun dismissDialog() {
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    private fun bindViews() {
        val dv = dialogView ?: return
        closeButton = dv.findViewById(R.id.close_button)
        backButton = dv.findViewById(R.id.back_button)
        anchorAvatar = dv.findViewById(R.id.anchor_avatar)
        titleView = dv.findViewById(R.id.title_view)
        privilegeGrid = dv.findViewById(R.id.privilege_grid)
        expiredContainer = dv.findViewById(R.id.expired_container)
        expiredText = dv.findViewById(R.id.expired_text)
        renewButton = dv.findViewById(R.id.renew_button)
        expiredTipView = dv.findViewById(R.id.expired_tip_view)
    }

    private fun setDialogViews() {
        LogUtil.d(tag, "setDialogViews")

        closeButton?.setOnClickListener { onCloseClick(it) }
        backButton?.setOnClickListener { onBackClick(it) }

        // Load anchor avatar
        ImageLoader.loadImageLegacy(
            context,
            guardianData?.anchor?.anchor_info?.icon_url,
            0,
            anchorAvatar
        )
        anchorAvatar?.setOnClickListener { onAnchorClick(it) }

        // Privilege grid with four columns
        privilegeGrid?.numColumns = 4
        // The adapter is attached before any data. setData runs only for a non-null, non-empty
        // list, so otherwise the grid keeps whatever the adapter starts with.
        val adapter: BaseListAdapter<LiveGuardPrivalegeBean> =
            GuardPrivilegeBinder(context!!, onPrivilegeCallback)
        privilegeGrid?.adapter = adapter
        guardianData?.guard_privalege_list?.let { list ->
            if (list.isNotEmpty()) {
                adapter.setData(list)
            }
        }

        // Configure the expired container based on the 'has_outOf' flag
        val expiredCount = guardianData?.anchor?.guardian_outOfData_list?.size ?: 0
        if (guardianData?.has_outOf == true && expiredCount > 0) {
            expiredContainer?.visibility = View.VISIBLE
            expiredText?.visibility = View.VISIBLE
            renewButton?.visibility = View.VISIBLE
            expiredTipView?.visibility = View.VISIBLE
            expiredText?.text = "有${expiredCount}位守护过期"
            // The renew listener is attached only in the visible branch, so onRenewClick can only
            // come from a shown button.
            renewButton?.setOnClickListener { onRenewClick(it) }
        } else {
            expiredContainer?.visibility = View.GONE
            expiredText?.visibility = View.GONE
            renewButton?.visibility = View.GONE
            expiredTipView?.visibility = View.GONE
        }
    }

    // Interface click handlers
    private fun onCloseClick(view: View) {
        dismissDialog()
    }

    private fun onBackClick(view: View) {
        onBackCallback?.invoke()
    }

    private fun onAnchorClick(view: View) {
        // The anchor id is passed on through toInt(). When the id or anything before it is null,
        // onAnchorCallback is not invoked.
        val anchorJid = guardianData?.anchor?.anchor_info?.id
        if (anchorJid != null) {
            onAnchorCallback?.invoke(anchorJid.toInt())
        }
    }

    /**
     * The caller's renew callback runs before the renew event is sent.
     */
    private fun onRenewClick(view: View) {
        onRenewCallback?.invoke()
        // 埋点：点击续费按钮
        StatUtil.onEvent(60012022)
    }
}
