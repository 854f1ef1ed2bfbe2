/*
 * Builds and shows a bottom dialog of a live room's guardians from a LiveGuardianListV600, with an
 * extra panel that depends on whether the viewer is the anchor or an audience member. showDialog
 * stores the data, the role and four callbacks in fields, then inflates the layout. It then calls
 * bindViews to look up each child view and bindData to fill those views and attach click handlers,
 * and bindData relies on both earlier steps having run. The click handlers forward to the stored
 * callbacks, and some also record stat events. dismissDialog, which onDestroy also calls, closes a
 * showing dialog and clears its reference, so the next showDialog builds a new one.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveGuardCurrentAudienceStatus
import cn.galvivo.modules.live_trtc.bean.LiveGuardGuardianBean
import cn.galvivo.modules.live_trtc.bean.LiveGuardianListV600
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ScreenUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.util2.ImageLoader

class LiveGuardDialog : BaseViewModel() {
    private val tag: String = LiveGuardDialog::class.java.simpleName

    /**
     * While this holds a showing dialog, showDialog returns early without building another.
     */
    private var dialog: Dialog? = null
    private var rootView: View? = null
    private var context: Context? = null

    private var guardianData: LiveGuardianListV600? = null
    /**
     * Nullable; bindData treats null like false and shows the audience panels.
     */
    private var isAnchor: Boolean? = null
    private var onDetailCallback: (() -> Unit)? = null
    private var onRenewCallback: (() -> Unit)? = null
    private var onAnchorCallback: ((Int) -> Unit)? = null
    private var onCloseCallback: (() -> Unit)? = null

    private var closeIcon: ImageView? = null
    private var closeButton: ImageView? = null
    private var anchorAvatar: ImageView? = null
    private var titleText: TextView? = null
    private var guardRecycler: RecyclerView? = null
    private var renewPanel: View? = null
    private var renewPanelButton: TextView? = null
    private var restPanel: View? = null
    private var restAvatar: ImageView? = null
    private var restNameText: TextView? = null
    private var levelIcon: ImageView? = null
    private var restButton: TextView? = null
    private var restDaysText: TextView? = null
    private var monthlyGuardText: TextView? = null
    private var expiredPanel: View? = null
    private var expiredAvatar: ImageView? = null
    private var expiredNameText: TextView? = null
    private var renewDescText: TextView? = null
    private var renewButton: TextView? = null
    private var expiredGuardPanel: View? = null
    private var expiredCountText: TextView? = null
    private var expiredDetailButton: TextView? = null

    fun showDialog(
        context: Context?,
        isAnchor: Boolean?,
        data: LiveGuardianListV600,
        onDetailCallback: (() -> Unit)?,
        onRenewCallback: (() -> Unit)?,
        onAnchorCallback: ((Int) -> Unit)?,
        onCloseCallback: (() -> Unit)?
    ) {
        LogUtil.d(tag, "showDialog,context=$context,data=$data")

        if (!ActivityUtils.isContextAlive(context)) {
            return
        }
        // A dialog that is already on screen keeps its old data and callbacks, and the new
        // arguments are dropped.
        if (isDialogShowing(dialog)) {
            return
        }
        guardianData = data
        this.context = context
        this.isAnchor = isAnchor
        this.onDetailCallback = onDetailCallback
        this.onRenewCallback = onRenewCallback
        this.onAnchorCallback = onAnchorCallback
        this.onCloseCallback = onCloseCallback

        // Each accepted call builds a new Dialog and view tree, so bindViews replaces every view
        // field left over from an earlier call.
        dialog = Dialog(context!!)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_guard, null)
        dialog?.setContentView(view)
        rootView = view

        bindViews()
        bindData()

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        dialog?.setOnKeyListener { _, keyCode, _ -> onDialogKey(keyCode) }

        val window = dialog?.window
        val lp = window?.attributes
        // Full screen width and a fixed 483 dp height, pinned to the bottom over a transparent
        // background.
        lp?.width = ScreenUtils.getScreenWidth()
        lp?.height = DensityUtils.dp2px(483f)
        window?.attributes = lp
        window?.attributes?.dimAmount = 0.0f
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()

        // A stat event is recorded each time the dialog is actually shown.
        StatUtil.onEvent(60012010)
    }

    private fun onDialogKey(keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissDialog()
        }
        // Returning false leaves the key unconsumed, so the dialog's own back handling still runs
        // after dismissDialog.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
        dismissDialog()
    }

    fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")
        // Only a showing dialog is dismissed and cleared; a dialog that exists but is not showing
        // keeps its reference.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    private fun bindViews() {
        LogUtil.d(tag, "initDialogViews")

        // Nothing is bound when showDialog has not inflated a view.
        val view = rootView ?: return

        closeIcon = view.findViewById(R.id.iv_close_icon)
        closeButton = view.findViewById(R.id.iv_close)
        anchorAvatar = view.findViewById(R.id.iv_anchor)
        titleText = view.findViewById(R.id.tv_guard_title)
        guardRecycler = view.findViewById(R.id.rv_guard_list)
        renewPanel = view.findViewById(R.id.guard_status_renew)
        renewPanelButton = view.findViewById(R.id.btn_guard_renew)
        restPanel = view.findViewById(R.id.guard_status_rest)
        restAvatar = view.findViewById(R.id.iv_guard_rest_avatar)
        restNameText = view.findViewById(R.id.tv_guard_rest_name)
        levelIcon = view.findViewById(R.id.iv_guard_rest_level)
        restButton = view.findViewById(R.id.btn_guard_rest)
        restDaysText = view.findViewById(R.id.tv_guard_rest_days)
        monthlyGuardText = view.findViewById(R.id.tv_guard_gold_cnt)
        expiredPanel = view.findViewById(R.id.guard_status_expired)
        expiredAvatar = view.findViewById(R.id.iv_guard_expired_avatar)
        expiredNameText = view.findViewById(R.id.tv_guard_expired_name)
        renewDescText = view.findViewById(R.id.tv_guard_expired_desc)
        renewButton = view.findViewById(R.id.btn_guard_expired)
        expiredGuardPanel = view.findViewById(R.id.guard_status_guard_expired)
        expiredCountText = view.findViewById(R.id.tv_guard_expired_cnt)
        expiredDetailButton = view.findViewById(R.id.btn_guard_expired_detail)
    }

    private fun bindData() {
        LogUtil.d(tag, "setDialogViews")

        // The two close views differ: closeIcon dismisses the dialog itself, while closeButton
        // only invokes onCloseCallback and leaves dismissal to the caller.
        closeIcon?.setOnClickListener { onDismissClick(it) }
        closeButton?.setOnClickListener { onCloseClick(it) }

        val guardUrl = guardianData?.anchor?.anchor_info?.icon_url
        ImageLoader.loadImageLegacy(context, guardUrl, 0, anchorAvatar)
        anchorAvatar?.setOnClickListener { onAnchorClick(it) }

        titleText?.text = "守护贵宾席"
        val guardList = guardianData?.anchor?.guardian_list
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = OrientationHelper.VERTICAL
        guardRecycler?.layoutManager = layoutManager
        // The adapter receives the stored onAnchorCallback, and context!! requires showDialog to
        // have set context first.
        val adapter: BaseQuickAdapter<LiveGuardGuardianBean, BaseViewHolder> =
            HostGuardListAdapter(context!!, onAnchorCallback)
        guardRecycler?.adapter = adapter
        // A null or empty guardian_list leaves the adapter with no items.
        if (guardList != null && guardList.isNotEmpty()) {
            adapter.addData(guardList)
        }

        if (isAnchor == true) {
            val expiredGuards = guardianData?.anchor?.guardian_outOfData_list
            val count = expiredGuards?.size ?: 0
            // For example, three entries in guardian_outOfData_list show "有3位守护过期".
            if (count == 0) {
                // With no expired entries, including a null list, the panel is hidden and the
                // detail button gets no listener.
                expiredGuardPanel?.visibility = View.GONE
            } else {
                expiredGuardPanel?.visibility = View.VISIBLE
                expiredCountText?.text = "有" + count + "位守护过期"
                expiredDetailButton?.setOnClickListener { onDetailClick(it) }
            }
        } else {
            val status = guardianData?.audience?.current_audience_status
            // Status 1 shows the renew panel, 2 shows the rest panel with its duration details and
            // 3 shows the expired panel; a null status or any other value shows none of them.
            when (status?.status) {
                1 -> {
                    renewPanel?.visibility = View.VISIBLE
                    renewPanelButton?.setOnClickListener { onRenewClick(it) }
                }
                2 -> {
                    restPanel?.visibility = View.VISIBLE
                    restButton?.setOnClickListener { onRestClick(status, it) }
                    ImageLoader.loadImageLegacy(context, status?.my_info?.icon_url, 0, restAvatar)
                    restNameText?.text = status?.my_info?.name
                    ImageLoader.loadImageWithDefaults(context, status?.level, 0, levelIcon)
                    // Kotlin's Any?.toString() turns a null status or rest_duration into the text
                    // "null"; a value of 5 shows as 5天.
                    restDaysText?.text = status?.rest_duration.toString() + '天'
                    monthlyGuardText?.text = status?.guard_monthly.toString()
                }
                3 -> {
                    expiredPanel?.visibility = View.VISIBLE
                    renewButton?.setOnClickListener { onOverDateClick(status, it) }
                    ImageLoader.loadImageLegacy(context, status?.my_info?.icon_url, 0, expiredAvatar)
                    expiredNameText?.text = status?.my_info?.name
                    // renew_desc also goes through toString(), so a missing value shows as "null".
                    renewDescText?.text = status?.renew_desc.toString()
                }
            }
        }
    }

    private fun onCloseClick(view: View) {
        onCloseCallback?.invoke()
    }

    private fun onAnchorClick(view: View) {
        // The anchor id is converted with toInt(), and a null anywhere along the chain skips the
        // callback.
        guardianData?.anchor?.anchor_info?.id?.toInt()?.let { onAnchorCallback?.invoke(it) }
    }

    private fun onDetailClick(view: View) {
        onDetailCallback?.invoke()
    }

    private fun onRenewClick(view: View) {
        onRenewCallback?.invoke()
        // The renew, rest and expired buttons all call onRenewCallback; they differ only in the
        // stat event and the attribute sent with it.
        StatUtil.onEvent(60012012)
    }

    private fun onRestClick(status: LiveGuardCurrentAudienceStatus?, view: View) {
        onRenewCallback?.invoke()
        val attrs = LinkedHashMap<String, String>()
        // The duration is sent as a string, so a null status is recorded as "null".
        attrs["rest_duration"] = "" + status?.rest_duration.toString()
        StatUtil.onEvent(60012013, attrs)
    }

    private fun onOverDateClick(status: LiveGuardCurrentAudienceStatus?, view: View) {
        onRenewCallback?.invoke()
        val attrs = LinkedHashMap<String, String>()
        attrs["over_date_duration"] = "" + status?.over_date_duration.toString()
        StatUtil.onEvent(60012014, attrs)
    }

    private fun onDismissClick(view: View) {
        dismissDialog()
    }
}
