/*
 * Shows a bottom-anchored, full-width dialog with a viewer's fan privileges: a badge, a
 * description, a progress bar and a list of privileges. showDialog inflates the layout and sets it
 * as the dialog content. It then runs initDialogViews to look up the child views and
 * setDialogViews to fill them from param.data and wire the click handlers, in that order. The list
 * joins the held privileges and the ones still to unlock into one adapter. ListAdapter inserts
 * section headings wherever the item state changes. The dialog is dismissed from the close or
 * confirm buttons and from onDestroy.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerPrivilegeBean
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.SpanUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * <pre>
 *     desc   : 直播间_V650_粉丝_观众端_特权弹窗
 * </pre>
 */
class LiveModelViewFansV650ViewerPrivilege(
    private val param: LiveV650FansViewerParams
) : BaseViewModel() {
    private val tag: String = LiveModelViewFansV650ViewerPrivilege::class.java.simpleName

    /**
     * Created by showDialog and set back to null by dismissDialog when it was showing; a non-null
     * showing dialog blocks a second showDialog.
     */
    private var dialog: Dialog? = null
    /**
     * Inflated root of the dialog layout; the view fields below are looked up from it and stay
     * null until showDialog has run.
     */
    private var dialogView: View? = null
    private var closeView: View? = null
    private var detailView: View? = null
    private var badgeIconView: ImageView? = null
    private var badgeTextView: TextView? = null
    private var descTextView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var confirmView: View? = null

    /**
     * Unlike the close button, confirm also notifies the owner through param.onDismiss after
     * dismissing.
     */
    private fun onConfirmClick(view: View) {
        dismissDialog()
        param.onDismiss?.invoke()
    }

    private fun onCloseClick(view: View) {
        dismissDialog()
    }

    /**
     * Leaves the dialog open and hands the current data back through param.onDataChanged.
     */
    private fun onDetailClick(view: View) {
        param.onDataChanged?.invoke(param.data)
    }

    override fun initView() {
        super.initView()
        LogUtil.d(tag, "onCreate")
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.d(tag, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
        dismissDialog()
    }

    /**
     * dialog is cleared only when it was showing, so the reference is kept otherwise.
     */
    fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun getParam(): LiveV650FansViewerParams {
        return param
    }

    fun initDialogViews() {
        LogUtil.d(tag, "initDialogViews")
        // Without an inflated layout nothing is looked up, and the null-safe calls in
        // setDialogViews then do nothing.
        val view = this.dialogView ?: return
        recyclerView = view.findViewById(R.id.recyclerView)
        closeView = view.findViewById(R.id.clsBtnRl)
        detailView = view.findViewById(R.id.tvCluDetail)
        badgeIconView = view.findViewById(R.id.ivPrivilegeMedalIc)
        badgeTextView = view.findViewById(R.id.tvPrivilegeMedalName)
        descTextView = view.findViewById(R.id.tvPrivilegeDescription)
        progressBar = view.findViewById(R.id.seekBar)
        confirmView = view.findViewById(R.id.tvCluConfirm)
    }

    fun setDialogViews() {
        LogUtil.d(tag, "setDialogViews")
        confirmView?.setOnClickListener(this::onConfirmClick)
        closeView?.setOnClickListener(this::onCloseClick)
        detailView?.setOnClickListener(this::onDetailClick)

        val data = param.data
        // With badge info the icon and text are shown and filled in; without it both are hidden
        // through the run branch.
        data?.audience_info?.badge_info?.also { badgeInfo ->
            badgeIconView?.visibility = View.VISIBLE
            badgeTextView?.visibility = View.VISIBLE
            ImageLoader.loadImageWithDefaults(param.activity,
                badgeInfo.bg_icon, 0, badgeIconView)
            var name = badgeInfo.name ?: ""
            if (name.length > 3) {
                name = name.substring(0, 2)
            }
            // The text is the level followed by a space and the name, for example "5 abc".
            badgeTextView?.text = "${badgeInfo.level} $name"
        } ?: run {
            badgeIconView?.visibility = View.GONE
            badgeTextView?.visibility = View.GONE
        }
        descTextView?.text = data?.audience_info?.desc ?: ""
        // Missing current or total counts as 0, and a zero total leaves the progress bar untouched
        // so the division cannot fail.
        val current = data?.audience_info?.current ?: 0
        val total = data?.audience_info?.total ?: 0
        if (total != 0) {
            // Integer percentage truncates, for example current 3 and total 8 give 300 / 8 = 37.
            progressBar?.progress = (current * 100 / total)
        }
        recyclerView?.also {
            val layoutManager = LinearLayoutManager(param.activity, RecyclerView.VERTICAL, false)
            it.layoutManager = layoutManager
            val hasPrivilege = data?.audience_info?.has_privilege
            val needUnlockPrivilege = data?.audience_info?.need_unlock_privilege
            // Held privileges go first and the ones needing unlock follow, which the adapter's
            // heading logic relies on.
            val allList = ArrayList<LiveV650FansViewerPrivilegeBean>()
            if (!hasPrivilege.isNullOrEmpty()) {
                allList.addAll(hasPrivilege)
            }
            if (!needUnlockPrivilege.isNullOrEmpty()) {
                allList.addAll(needUnlockPrivilege)
            }
            // The two list sizes become the counts shown in the section headings; a null list
            // gives a null count, which the adapter shows as 0.
            it.adapter = ListAdapter(ListAdapterParam(param.activity, hasPrivilege?.size, needUnlockPrivilege?.size)).also { it.setNewData(allList) }
        }
    }

    fun showDialog() {
        LogUtil.d(tag, "showDialog")
        // Nothing is shown for a dead activity or while a dialog is already showing.
        if (!ActivityUtils.isActivityAlive(param.activity)) return
        if (isDialogShowing(dialog)) return

        dialog = Dialog(param.activity!!).also {
            val dialog = it
            // The view must be inflated and set as content before initDialogViews, which reads
            // dialogView.
            dialogView = LayoutInflater.from(param.activity!!).inflate(
                R.layout.layout_live_v650_privilege_dialog, null, false)
            dialog.setContentView(dialogView!!)

            initDialogViews()
            setDialogViews()

            //设置显示样式
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            val window = dialog.window
            val lp = window?.attributes
            // The window spans the full screen width, sits at the bottom, has no dimming and has a
            // transparent background so the layout's own shape shows.
            lp?.width = ScreenUtils.getScreenWidth()
            window?.attributes = lp
            window?.attributes?.dimAmount = 0f
            window?.setGravity(Gravity.BOTTOM)
            window?.setBackgroundDrawableResource(R.color.transparentColor)
            dialog.show()
        }
    }

    /**
     * Binds one privilege row and decides from the neighbouring item states whether the row
     * carries a section heading.
     */
    class ListAdapter(
        private val param: ListAdapterParam
    ) : BaseQuickAdapter<LiveV650FansViewerPrivilegeBean, BaseViewHolder>(R.layout.item_live_v650_privilege) {

        private val tag: String = ListAdapter::class.java.simpleName

        override fun convert(holder: BaseViewHolder, item: LiveV650FansViewerPrivilegeBean) {
            LogUtil.d(tag, "convert,item=$item")
            // The row's own position in the data list, excluding any adapter header views.
            val position = holder.layoutPosition - headerLayoutCount
            val levelTextView = holder.getView<TextView>(R.id.tvCliLevel)
            val privilegeNameView = holder.getView<TextView>(R.id.tvCliPrivilegeName)
            val iconImageView = holder.getView<ImageView>(R.id.ivCliIconImage)
            val descView = holder.getView<TextView>(R.id.tvCliPrivilegeDescription)
            val stateTextView = holder.getView<TextView>(R.id.tvCliPrivilegeState)
            // The first row opens the list with the held-count heading when its state is 2,
            // otherwise with the to-unlock heading.
            if (position == 0) {
                if (item.state == 2) {
                    levelTextView?.visibility = View.VISIBLE
                    levelTextView?.text = "已获取${param.unLockedNum ?: 0}项特权"
                } else {
                    levelTextView?.visibility = View.VISIBLE
                    levelTextView?.text = "即将获取${param.lockedNum ?: 0}项特权"
                }
            } else {
                // Later rows get the to-unlock heading only where a state-2 row is followed by a
                // non-2 row. With 2 held and 3 locked rows, row 0 shows the held count of 2, row 2
                // shows the to-unlock count of 3, and the rest hide it.
                val lastState = data[position - 1].state
                if (lastState == 2 && item.state != 2) {
                    levelTextView?.visibility = View.VISIBLE
                    levelTextView?.text = "即将获取${param.lockedNum ?: 0}项特权"
                } else {
                    levelTextView?.visibility = View.GONE
                }
            }
            // A null level yields just "Lv".
            privilegeNameView?.text = "Lv${item.level ?: ""}"
            descView?.text = "" + item.name

            val context = param.activity
            // State 2 shows an orange unlocked label and state 1 an orange about-to-unlock label.
            // Any other state shows a 24dp lock icon before a grey not-unlocked label.
            if (item.state == 2) {
                val span = SpanUtils()
                span.append("")
                span.append("已解锁").setForegroundColor(Color.parseColor("#FF611F"))
                stateTextView?.text = span.create()
            } else if (item.state == 1) {
                val span = SpanUtils()
                span.append("")
                span.append("即将解锁").setForegroundColor(Color.parseColor("#FF611F"))
                stateTextView?.text = span.create()
            } else {
                val span = SpanUtils()
                val bitmap = ImageUtils.getBitmap(R.drawable.live_v650_privilege_fans_lock_icon2)
                val iconBitmap = ImageUtils.scale(bitmap,
                    DensityUtils.dp2px(24f),
                    DensityUtils.dp2px(24f), true)
                // The icon is appended only when scaling produced a usable bitmap; otherwise the
                // label shows alone.
                if (iconBitmap != null && !iconBitmap.isRecycled) {
                    // 2: center alignment
                    span.appendImage(iconBitmap, 2)
                }
                span.append("")
                span.append("未解锁").setForegroundColor(Color.parseColor("#8E9197"))
                stateTextView?.text = span.create()
            }
            // The row icon loads with the activity from ListAdapterParam as context.
            ImageLoader.loadImageWithDefaults(context, item.icon, 0, iconImageView)
        }
    }

    /**
     * Carries the activity used for image loading and the held and locked counts shown in the
     * adapter's headings.
     */
    data class ListAdapterParam(
        var activity: Activity? = null,
        var unLockedNum: Int? = null,
        var lockedNum: Int? = null
    )
}
