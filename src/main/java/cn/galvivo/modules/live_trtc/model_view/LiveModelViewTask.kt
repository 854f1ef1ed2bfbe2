/*
 * Shows a bottom-anchored dialog that lists a live room's backpack of gift boxes, loaded from the
 * server and split into pages of eight, each page a four-column grid inside a ViewPager with one
 * indicator dot per page. showDialog builds the window, binds the views through initViews and then
 * calls fetchGiftList. Each server result replaces giftItems, and refreshUi regroups them into
 * giftPages and rebuilds the grids and adapters in initGiftViewPager. Tapping a cell runs
 * updateSelection, which records selectedBoxId and selectedItem, and tapping the flag text sends
 * that box with sendBox. sendBox's reply either reloads the list, opens a consume-remind, charge
 * or VIP dialog, or shows an error; the charge and VIP dialogs only open while the backpack dialog
 * is showing.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import api.ApiClient

import app.base.mvp.BaseViewModel

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.BoxResponseBody
import cn.galvivo.modules.live_trtc.bean.GiftInfos
import cn.galvivo.modules.live_trtc.bean.LiveDialogBean
import cn.galvivo.modules.live_trtc.bean.LiveHostBackPagBean
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.ui.activity.VipOrderActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.DividerGridView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * userId is only used to fetch the backpack and roomId only to send a box; both are passed to the
 * server as they stand.
 */
class LiveModelViewTask(var userId: String?, var roomId: String?) : BaseViewModel() {

    private val TAG = LiveModelViewTask::class.java.simpleName

    /**
     * The backpack dialog, set to null by dismissDialog so the next showDialog builds a new one;
     * its showing state gates the charge and VIP dialogs.
     */
    private var dialog: Dialog? = null
    /**
     * Replaced on every showDialog call, before any check, so it follows the latest caller even
     * when the dialog is already open.
     */
    private var activity: Activity? = null

    private var emptyView: View? = null
    private var titleText: TextView? = null
    private var divider: View? = null
    private var giftPager: ViewPager? = null
    private var dotLayout: LinearLayout? = null
    private var flagText: TextView? = null

    /**
     * Items per page; with four columns that is two rows. For example, 17 items give pages 0, 1
     * and 2 holding 8, 8 and 1.
     */
    private val PAGE_SIZE = 8
    // 礼物列表
    private val giftItems = ArrayList<LiveHostBackPagBeanHolder>()
    // 对应的页码
    private val giftPages = LinkedHashMap<Int, ArrayList<LiveHostBackPagBeanHolder>>()
    /**
     * gridViews and gridAdapters are index-aligned with page numbers and are always cleared and
     * refilled together.
     */
    private val gridViews = ArrayList<GridView>()
    private val gridAdapters = ArrayList<LiveHostBackPagAdapter>()

    /**
     * Kept across list reloads and used to mark the matching item as selected again; it stays null
     * until a cell is tapped.
     */
    private var selectedBoxId: String? = null
    private var selectedItem: GiftInfos.GiftItem? = null
    private var vipDialog: CommonDialog? = null
    private var chargeDialog: CommonDialog? = null

    private fun initViews(rootView: View?) {
        LogUtil.d(TAG, "initViews")
        if (rootView == null) {
            return
        }
        emptyView = rootView.findViewById(R.id.view_box_empty)
        titleText = rootView.findViewById(R.id.tv_box_title)
        divider = rootView.findViewById(R.id.divider)
        giftPager = rootView.findViewById(R.id.vp_box_pager)
        dotLayout = rootView.findViewById(R.id.dot_layout)
        flagText = rootView.findViewById(R.id.tvFlag)
        // Sending needs a non-empty list and a chosen box; otherwise a toast explains which of the
        // two is missing.
        flagText?.setOnClickListener { v ->
            if (!giftItems.isEmpty()) {
                if (selectedBoxId != null) {
                    sendBox()
                } else {
                    ToastUtils2.showShortToast(activity, "尚未选择礼物，请选择礼物")
                }
            } else {
                ToastUtils2.showShortToast(activity, "您的背包还是空的")
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    private fun refreshUi() {
        LogUtil.d(TAG, "refreshUi," + "giftItemList=" + giftItems)
        // Dots only show when there is more than one page: 8 items hide them, 9 show them.
        dotLayout?.visibility = if (giftItems.size <= PAGE_SIZE) View.GONE else View.VISIBLE
        dotLayout?.removeAllViews()
        // With an empty list the pager, which may still hold earlier pages, is hidden and the
        // empty view shown before the method returns.
        if (giftItems.isEmpty()) {
            giftPager?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
            return
        }
        // The flag text only changes when the selected item has a non-empty flag; otherwise it
        // keeps its previous text.
        for (holder in giftItems) {
            if (holder.item != null) {
                if (holder.item!!.box_id != null && holder.item!!.box_id == selectedBoxId) {
                    if (ValidationUtils.isStringNotEmpty(holder.item!!.flag)) {
                        flagText?.text = holder.item?.flag
                    }
                }
            }
        }
        // Pages are rebuilt from scratch, with item i going to page i / 8 (item 9 lands on page 1
        // at position 1). A dot is added only when a page is first created, so there is one dot
        // per page.
        giftPages.clear()
        var page: Int
        for (i in giftItems.indices) {
            val holder = giftItems[i]
            page = i / PAGE_SIZE
            if (giftPages[page] == null) {
                val tempItems = ArrayList<LiveHostBackPagBeanHolder>()
                tempItems.add(holder)
                giftPages[page] = tempItems
                addGiftDot(page)
            } else {
                giftPages[page]?.add(holder)
            }
        }
        initGiftViewPager()
        // The list is known to be non-empty here, so this always shows the pager and hides the
        // empty view.
        giftPager?.visibility = if (!giftItems.isEmpty()) View.VISIBLE else View.GONE
        emptyView?.visibility = if (giftItems.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Sends the currently selected box to the room. Retrofit's enqueue delivers the callbacks on
     * the Android main thread, so they may touch views directly.
     */
    fun sendBox() {
        ApiClient.getInstance().apiService
                .sendLiveBox(roomId, selectedBoxId, "live", 0)
                .enqueue(object : Callback<BaseResponse<BoxResponseBody?>?> {
                    override fun onFailure(call: Call<BaseResponse<BoxResponseBody?>?>, t: Throwable) {
                        LogUtil.d(getTag(), "sendBox,liveSendBox,onFailure,error =" + t.message)
                        ToastUtils2.showShortToast(activity, "网络错误，请稍后重试")
                        // After a network failure the backpack is reloaded, so the shown list
                        // matches the server again.
                        fetchGiftList()
                    }

                    override fun onResponse(call: Call<BaseResponse<BoxResponseBody?>?>, response: Response<BaseResponse<BoxResponseBody?>?>) {
                        LogUtil.d(getTag(), "sendBox,liveSendBox,onResponse," + "response.body() =" + response.body())
                        // A missing body ends the callback with no message and no refresh.
                        val responseBody = response.body() ?: return
                        if (responseBody.state == 200) {
                            if (ValidationUtils.isStringNotEmpty(responseBody.msg)) {
                                ToastUtils2.showToast(responseBody.msg)
                            }
                            val boxResponseBody = responseBody.data
                            val liveDialogBean = boxResponseBody?.dialog
                            if (liveDialogBean != null) {
                                showConsumeRemindDialog(liveDialogBean)
                                // An "interrupt" dialog stops the flow after it is shown, so the
                                // list is not refreshed.
                                if ("interrupt" == liveDialogBean.type) {
                                    return
                                }
                            }
                            // The list is replaced whenever the server returns a box_list, even an
                            // empty one; without one the current items stay and are just redrawn.
                            if (boxResponseBody?.box_list != null) {
                                giftItems.clear()
                                boxResponseBody.box_list?.forEach {LiveHostBackPagBean ->
                                    val liveHostBackPagBeanHolder = LiveHostBackPagBeanHolder()
                                    liveHostBackPagBeanHolder.item = LiveHostBackPagBean
                                    // The chosen box keeps its selection mark when it is still in
                                    // the returned list.
                                    if (selectedBoxId != null) {
                                        if (LiveHostBackPagBean.box_id == selectedBoxId) {
                                            liveHostBackPagBeanHolder.isSelect = true
                                        }
                                    }
                                    giftItems.add(liveHostBackPagBeanHolder)
                                }
                            }
                            refreshUi()
                        } else if (responseBody.state == 401001) {
                            showChargeDialog()
                        } else if (responseBody.state == 401005) {
                            showBuyVipDialog()
                        } else {
                            // For any other state, a toast is shown only if the server supplied an
                            // error_msg.
                            val boxResponseBody = responseBody.data
                            if (boxResponseBody != null && ValidationUtils.isStringNotEmpty(boxResponseBody.error_msg)) {
                                ToastUtils2.showShortToast(activity, boxResponseBody.error_msg)
                            }
                        }
                    }
                })
    }

    /**
     * Does nothing if the activity is gone, the backpack dialog is closed, or a VIP dialog is
     * already showing, so prompts never stack.
     */
    fun showBuyVipDialog() {
        LogUtil.d(TAG, "showBuyVipDialog")
        if (isActivityDestroyed(activity)) {
            return
        }
        if (!isDialogShowing(dialog)) {
            return
        }
        if (vipDialog != null && vipDialog?.isShowing!!) {
            return
        }
        vipDialog = CommonDialog(activity)
        vipDialog?.setMessage(
                """
                    这是星影超级会员专属礼物
                    立即开通使用该礼物
                    """.trimIndent())
        vipDialog?.setTitle(MyApplication.getToString(R.string.label_open_membership_advice))
        vipDialog?.setCancelText(MyApplication.getToString(R.string.label_cancel))
        vipDialog?.setConfirmText(MyApplication.getToString(R.string.label_buy_now))
        vipDialog?.setCancelable(false)
        vipDialog?.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {}
            override fun onConfirm() {
                // Cancel only closes the prompt; confirm opens the VIP order screen with the
                // source "live" and the value 3.
                VipOrderActivity.showActivity(activity, "live", 3)
            }
        })
        vipDialog?.show()
    }

    /**
     * Follows the same three guards as showBuyVipDialog, so only one charge prompt can show at a
     * time.
     */
    fun showChargeDialog() {
        LogUtil.d(TAG, "showChargeDialog")
        if (isActivityDestroyed(activity)) {
            return
        }
        if (!isDialogShowing(dialog)) {
            return
        }
        if (chargeDialog != null && chargeDialog?.isShowing!!) {
            return
        }
        chargeDialog = CommonDialog(activity)
        chargeDialog?.setMessage(MyApplication.getToString(R.string.live_charge_tips))
        chargeDialog?.setTitle(MyApplication.getToString(R.string.label_open_membership_advice))
        chargeDialog?.setCancelText(MyApplication.getToString(R.string.label_cancel))
        chargeDialog?.setConfirmText(MyApplication.getToString(R.string.label_buy_now))
        chargeDialog?.setCancelable(false)
        chargeDialog?.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {}
            override fun onConfirm() {
                DiamondGoodsActivity.showActivity(activity!!, "live_diamond")
            }
        })
        chargeDialog?.show()
    }

    /**
     * A new remind dialog is created on every call and is not kept in a field, so repeated calls
     * each show their own dialog.
     */
    fun showConsumeRemindDialog(liveDialogBean: LiveDialogBean) {
        if (isActivityDestroyed(activity)) {
            return
        }
        activity?.let {
            val liveConsumeRemindDialog = LiveConsumeRemindDialog(it)
            liveConsumeRemindDialog.showDialog(liveDialogBean)
        }
    }

    /**
     * Entry point. It returns early when the dialog is already open, so a repeated call neither
     * rebuilds the views nor refetches the list.
     */
    fun showDialog(activity: Activity) {
        this.activity = activity
        LogUtil.d(TAG, "showDialog,activity=$activity")
        if (isDialogShowing(dialog)) {
            return
        }
        if (isActivityDestroyed(activity)) {
            return
        }
        dialog = Dialog(activity, R.style.full_screen_dialog)
        val layoutInflater = LayoutInflater.from(activity)
        val rootView = layoutInflater.inflate(R.layout.live_layout_gift_dialog, null)
        dialog?.setContentView(rootView)
        initViews(rootView)
        val windowParams = dialog?.window
        val layoutParams = windowParams?.attributes
        // The window spans the screen width, is 282dp tall, sits at the bottom with no dimming,
        // and closes on an outside touch or back press.
        layoutParams?.width = ScreenUtil.screenWidth(activity)
        layoutParams?.height = ScreenUtil.dp2px(activity, 282f)
        windowParams?.attributes = layoutParams
        windowParams?.attributes?.dimAmount = 0.0f
        windowParams?.setGravity(Gravity.BOTTOM)
        windowParams?.setBackgroundDrawableResource(R.drawable.live_back_pack_background)
        windowParams?.setWindowAnimations(R.style.pop_box_window_in_out_animation)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        dialog?.show()
        // The fetch starts after show, so the dialog first appears with the layout's initial state
        // and fills in when the reply arrives.
        fetchGiftList()
    }

    /**
     * key is the page and index the cell within that page. Every item on every page is visited, so
     * exactly one item ends up selected across all pages; tapping page 1, cell 2 clears a
     * selection that was on page 0.
     */
    private fun updateSelection(key: Int, index: Int) {
        LogUtil.d(TAG, "upDataSet,key=$key,index=$index")
        var page: Int
        for (i in 0 until giftPages.size) {
            page = i
            for (j in giftPages[page]!!.indices) {
                val item = giftPages[page]!![j]
                if (key == page && j == index) {
                    item.isSelect = true
                    // The id is stored as a string built by concatenation; refreshUi and the list
                    // reloads compare box_id against this value.
                    selectedBoxId = "" + item.item?.box_id
                    selectedItem = item.item
                    flagText?.text = item.item?.flag ?: ""
                } else {
                    item.isSelect = false
                }
            }
        }
        // The grid highlight and adapter refresh follow the model change, so the cells redraw with
        // the new isSelect flags.
        highlightGridItem(key, index)
        updateUi()
    }

    private fun updateUi() {
        LogUtil.d(TAG, "upDataUi")
        for (adapter in gridAdapters) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the owner of this view model.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
        dismissDialog()
    }

    fun getTag(): String? {
        return TAG
    }

    private fun addGiftDot(page: Int) {
        LogUtil.d(TAG, "addGiftDot,index=$page")
        // Each dot is 6dp square. Only page 0 gets the selected drawable, which matches the pager
        // being reset to its first page.
        val dot = ImageView(activity)
        dot.layoutParams = ViewGroup.LayoutParams(AppUtil.dp2px(6f), AppUtil.dp2px(6f))
        if (page == 0) {
            dot.setBackgroundResource(R.drawable.live_gift_indicator_selected)
        } else {
            dot.setBackgroundResource(R.drawable.live_gift_indicator_normal)
        }
        dotLayout?.addView(dot)
    }

    /**
     * 改变选中礼物样式
     */
    private fun highlightGridItem(key: Int, index: Int) {
        LogUtil.d(TAG, "changeSelectUI,key=$key,index=$index")
        var gridView: DividerGridView
        for (i in gridViews.indices) {
            gridView = gridViews[i] as DividerGridView
            gridView.highlightItem(-1, false)
        }
        gridView = gridViews[key] as DividerGridView
        gridView.highlightItem(index, true)
    }

    fun dismissDialog() {
        LogUtil.d(TAG, "dismissDialog")
        // The dialog is only dismissed and cleared when it is showing; a hidden but non-null
        // dialog is left as it is.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * 获取礼物背包
     */
    private fun fetchGiftList() {
        // Runs the request off the main thread and delivers the result on the main thread. The
        // subscription is handed to addSubscribe, so the base view model holds it.
        ApiClient.getInstance().orCreateApiService!!
                .getAnchorBackpack(userId ?: "")
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveHostBackPagBean>> {
                    override fun onNext(response: BaseResponse<LiveHostBackPagBean>) {
                        LogUtil.d(getTag(), "getData,onNext,t=$response")
                        val responseBody = response.data
                        val giftInfosList = responseBody?.backpack
                        // With state 200 and a missing backpack, the old items stay and refreshUi
                        // runs on them; an empty one empties the list.
                        if (response.state == 200) {
                            if (giftInfosList != null) {
                                // The new holders are built first and swapped in only after the
                                // loop, so giftItems is never left half-filled.
                                val giftInfoHolders: MutableList<LiveHostBackPagBeanHolder> = ArrayList(10)
                                for (gift in giftInfosList) {
                                    val giftInfoHolder = LiveHostBackPagBeanHolder()
                                    giftInfoHolder.item = gift
                                    giftInfoHolder.isSelect = false
                                    // Reapplies the stored selection, so a reload keeps the chosen
                                    // box marked while it is still in the backpack.
                                    if (gift.box_id == selectedBoxId) {
                                        giftInfoHolder.isSelect = true
                                    }
                                    giftInfoHolder.valueAnimator = null
                                    giftInfoHolders.add(giftInfoHolder)
                                }
                                giftItems.clear()
                                giftItems.addAll(giftInfoHolders)
                            }
                            refreshUi()
                        } else {
                            var msg = response.msg
                            ToastUtils2.showToast(msg ?: "服务器错误")
                            // Any non-200 state shows the server message, or a fallback, and
                            // closes the backpack dialog.
                            dismissDialog()
                        }
                    }

                    // Network errors show a message, and the dialog keeps whatever list it already
                    // shows.
                    override fun onError(e: Throwable) {
                        LogUtil.d(getTag(), "getData,onError,error =" + e.message)
                        ToastUtils2.showToast("网络错误，请稍后重试")
                    }
                    override fun onComplete() {}
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }
                })
    }

    /**
     * 初始化礼物ViewPager
     */
    private fun initGiftViewPager() {
        LogUtil.d(TAG, "initGiftViewPager")
        gridViews.clear()
        gridAdapters.clear()
        for (page in giftPages.keys) {
            val gridView = DividerGridView(activity)
            val adapter = LiveHostBackPagAdapter(activity!!)
            val giftList = giftPages[page]!!
            adapter.setItems(giftList)
            gridView.setAdapter(adapter)
            adapter.notifyDataSetChanged()
            gridView.setNumColumns(4)
            // position is the cell within this grid, while the page comes from the pager's current
            // item, so the pair points to one item in giftPages.
            gridView.setOnItemClickListener { parent, view, position, id ->
                if (position >= 0 && position < giftItems.size) {
                    updateSelection(giftPager?.getCurrentItem() ?: 0, position)
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position)
            }
            gridViews.add(gridView)
            gridAdapters.add(adapter)
            // Restores the highlight for the first selected item on each page after the rebuild.
            for (index in giftList.indices) {
                if (giftList[index].isSelect) {
                    gridView.highlightItem(index, true)
                    break
                }
            }
        }
        val pagerAdapter = LiveModelViewHostBagPackDialogViewPagerAdapter(gridViews)
        if (giftPager != null) {
            giftPager?.adapter = pagerAdapter
            // The pager always returns to the first page after a rebuild, in line with the first
            // dot being drawn as selected.
            giftPager?.currentItem = 0
        }
    }

}
