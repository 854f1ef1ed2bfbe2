/*
 * Shows a bottom-anchored dialog listing a room's online viewers, and the caller feeds it the
 * data. show() stores the activity and three callbacks, then builds the dialog and binds its
 * views. After that the caller pushes pages in through refreshList, either replacing or appending
 * rows, and drops single viewers through removeUser. Both keep audienceCount and the adapter's
 * totalMemberCount in step, then call updateFooter. Pull-to-refresh only forwards to onRefresh, so
 * the spinner keeps turning until the caller answers with refreshList. onDestroy dismisses any
 * open dialog.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import analytics2.StatUtil

import app.base.mvp.BaseViewModel

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.DensityUtils

class AudienceListDialog : BaseViewModel() {

    private val tag = AudienceListDialog::class.java.simpleName
    private var dialog: Dialog? = null
    private var activity: Activity? = null
    /**
     * Viewer count shown in the title and compared against loaded rows. refreshList sets it to the
     * member count minus one, floored at zero, and removeUser lowers it by one.
     */
    private var audienceCount = 0
    /**
     * The two click callbacks reach the adapter only when bindViews creates it. Values stored
     * later do not change an adapter that already exists.
     */
    private var onUserClick: ((LiveUserInfo) -> Unit)? = null
    private var onMemberClick: ((Int) -> Unit)? = null
    private var onRefresh:(() -> Unit)? =null
    private var title: TextView? = null
    private var close: ImageView? = null
    private var adapter: LiveTopMemberAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var listView: ListView? = null
    private var footerView:View? = null

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(tag, "onDestroy")
        dismissDialog()
    }

    /**
     * Only a dialog that is still showing gets dismissed and has its reference cleared. A dialog
     * closed some other way, such as a touch outside, stays referenced.
     */
    private fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Must run after show has stored the activity, because the adapter is built with activity!!
     * and would throw on null. The footer is attached hidden and only appears once updateFooter
     * finds the list full.
     */
    private fun bindViews(view: View) {
        title = view.findViewById(R.id.title)
        close = view.findViewById(R.id.close)
        listView = view.findViewById(R.id.listView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        adapter = LiveTopMemberAdapter(activity!!, onUserClick, onMemberClick)
        listView?.adapter = adapter
        footerView = activity?.layoutInflater?.inflate(R.layout.layout_live_audience_footer,null)
        listView?.addFooterView(footerView)
        footerView?.visibility = View.GONE
        // Closing dismisses the dialog and then reports a stat event carrying the current user id
        // as a string.
        close?.setOnClickListener {
            dismissDialog()
            val map = HashMap<String, String>()
            map["current_user_id"] = "" + ServerHandler.getCurrentUserId()
            StatUtil.onEvent(53701006, map)
        }
        // The refresh listener only forwards the request. isRefreshing is cleared in refreshList,
        // not here.
        refreshLayout?.setOnRefreshListener {
            onRefresh?.invoke()
        }
    }

    /**
     * Back dismisses the dialog yet returns false, like every other key, so the event is not
     * consumed and the dialog's own key handling still runs.
     */
    private fun onBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dismissDialog()
                false
            }
            else -> false
        }
    }

    /**
     * Scans every loaded row and keeps the position of the last row whose id matches. If none
     * matches, nothing is removed, but the count still drops. Example: with 5 viewers, removing
     * one leaves audienceCount at 4 and rechecks the footer.
     */
    fun removeUser(user:LiveUserInfo){
        var position = -1
        val list = adapter?.data
        list?.forEach {
            if (it.id == user.id)
                position = list.indexOf(it)
        }
        if (position != -1) {
            adapter?.removeItem(position)
        }
        // The count is lowered whether or not the user was among the loaded rows.
        audienceCount--
        adapter?.totalMemberCount = audienceCount
        updateFooter()
    }

    /**
     * loadMore false replaces the adapter's rows with users, and true appends them. Either way,
     * the spinner stops and the count is recomputed from memberCount.
     */
    fun refreshList(
        loadMore: Boolean,
        users: List<LiveUserInfo>,
        memberCount: Int,
        contributionType: Int,
        sendUnit: String
    ) {
        LogUtil.debug(tag, "refreshList,loadMore=$loadMore,memberCount=$memberCount")
        if (!loadMore) {
            adapter?.setData(users)
        } else {
            adapter?.addData(users)
        }
        refreshLayout?.isRefreshing = false

        // Contribution mode and unit suffix are pushed to the adapter on every page, so rows
        // follow the latest values.
        adapter?.contribMode = contributionType
        adapter?.diamondSuffix = sendUnit
        // A memberCount of 0 or 1 gives no viewers, e.g. 5 members give 4 viewers, while 1
        // member gives 0.
        audienceCount = maxOf(memberCount - 1, 0)
        adapter?.totalMemberCount = audienceCount
        title?.text = "在线观众(" + audienceCount + ")"

        updateFooter()
    }

    /**
     * The footer is visible only when the loaded row count equals audienceCount. For example, 20
     * rows of 20 viewers show it, and 20 of 35 hide it. With no adapter data and a count of 0, it
     * also shows.
     */
    private fun updateFooter(){
        var isFull = (adapter?.data?.size ?: 0) == audienceCount
        footerView?.visibility = if (isFull) View.VISIBLE else View.GONE
        footerView?.layoutParams?.height = DensityUtils.dp2px(88f)
        // Assigning the params back makes the view lay out again with the 88dp height.
        footerView?.layoutParams?.let {
            footerView?.layoutParams = it
        }
    }

    fun show(
        activity: Activity,
        onUserClick: ((LiveUserInfo) -> Unit)?,
        onMemberClick: ((Int) -> Unit)?,
        onRefresh:(() -> Unit)?
    ) {
        this.activity = activity
        this.onUserClick = onUserClick
        this.onMemberClick = onMemberClick
        this.onRefresh = onRefresh

        LogUtil.debug(tag, "showDialog,activity=$activity")
        // The callbacks are stored before this early return, but an adapter that is already bound
        // keeps the ones it was built with.
        if (isDialogShowing(dialog)) return

        if (isActivityDestroyed(activity)) return

        dialog = Dialog(activity, R.style.TransparentDialog)
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.dialog_audience_list,null)
        dialog?.setContentView(contentView)
        bindViews(contentView)

        // The window spans the full screen width, is 335dp tall, sits at the bottom and has no
        // dim.
        val window = dialog?.window
        val params = window?.attributes
        params?.width = ScreenUtil.getScreenWidth(activity)
        params?.height = ScreenUtil.dp2px(activity, 335f)
        window?.attributes = params
        window?.attributes?.dimAmount = 0.0f
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.drawable.bg_ffffff_top_2c_live_activity_share)
        window?.setWindowAnimations(R.style.card_dialog_animstyle)

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            onBackKey(dialog,keyCode,event)
        }

        dialog?.show()


    }


}
