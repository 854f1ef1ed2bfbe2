/*
 * Runs a live-room red-packet popup. showDialog stores the caller's context in fields, inflates a
 * single layout and binds its main panel (cl_content), and binding also requests the packet's
 * more-detail list. Pressing grab posts an open request, and showGrabResult swaps cl_content for a
 * success panel (cl_result) or a failure panel (cl_result_fail). Either result panel can open the
 * shared detail panel (cl_detail), which loads the list of grabbers. All panels live in the one
 * inflated view, so moving between them only toggles visibility, and every click handler and
 * response callback reads the fields set by the latest showDialog. Network calls run through
 * RxJava with RxSchedulers.ioToMainTransformer, and their disposables are passed to addSubscribe.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import api.ApiClient

import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg
import cn.galvivo.modules.live_trtc.bean.LiveOpenRedBagRequest
import cn.galvivo.modules.live_trtc.bean.LiveOpenRedBagResponse
import cn.galvivo.modules.live_trtc.bean.LiveRedBagDetailBody
import cn.galvivo.modules.live_trtc.bean.LiveRedBagDetailBodyItem
import cn.galvivo.modules.live_trtc.bean.LiveRedBagDetailRequest
import cn.galvivo.modules.live_trtc.bean.LiveRedPackageMoreDetailRequest
import cn.galvivo.modules.live_trtc.bean.LiveRedPackageMoreDetailResponse
import cn.galvivo.modules.live_trtc.bean.LiveRedPackageMoreDetailResponseListBean
import cn.galvivo.modules.live_trtc.bean.LiveRedPackageSendHostOneDiamond
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.TimeFormatUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.HashMap

/**
 * activity may be null. It is used to build the dialog, load images, create adapters and start the
 * share screen. showDialog returns early when isActivityDestroyed(activity) is true.
 */
class LiveRedPacketDialog(val activity: Activity?): BaseViewModel() {

    /**
     * Used as the log tag by the outer class. The two nested adapters log under their own fixed
     * string instead.
     */
    val tag = LiveRedPacketDialog::class.java.simpleName

    /**
     * Renders one row of the more-detail list. Each row shows the open time, then the sender name
     * followed by a label for the packet kind, and only the label is tinted.
     */
    class CountAdapter : BaseQuickAdapter<LiveRedPackageMoreDetailResponseListBean, BaseViewHolder>(R.layout.item_more_detail) {

        override fun convert(helper: BaseViewHolder, item: LiveRedPackageMoreDetailResponseListBean) {
            LogUtil.log("LiveModelViewRedPackageReceive", "CountAdapter,onUpdate,item=$item")

            val tv_open_time = helper.getView<TextView>(R.id.tv_time)
            val tv_name = helper.getView<TextView>(R.id.tv_sender)

            tv_open_time?.text = "${item.open_time}"

            // This is a string template, so a null sender_name becomes the four characters "null",
            // and the tint offset below is measured from that.
            val name = "${item.sender_name}"
            // A kind of 2 selects the fan-packet label. Any other value, including null, selects
            // the ordinary-packet label.
            val desc = "派发[${if(item.kind == 2) "粉丝红包" else "普通红包"}]"

            val builder = StringBuilder()
            builder.append(name)
            builder.append(desc)

            val span = SpannableString(builder.toString())
            // The span runs from name.length to builder.length, so it covers only the label. For
            // example, the name "Ann" with the 8-character fan label tints characters 3 to 11 and
            // leaves the name in the default colour.
            span.setSpan(ForegroundColorSpan(Color.parseColor("#99ffffff")), name.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            tv_name?.text = span
        }
    }

    /**
     * Renders one grabber in the detail panel: avatar, name, luck description, amount gained and
     * time. It takes activity only so that ImageLoader has a context.
     */
    class GrabSuccessAdapter(val activity: Activity?): BaseQuickAdapter<LiveRedBagDetailBodyItem, BaseViewHolder>(R.layout.item_grab_success) {

        override fun convert(helper: BaseViewHolder, item: LiveRedBagDetailBodyItem) {
            LogUtil.log("LiveModelViewRedPackageReceive", "GrabSuccessAdapter,convert,item=$item")

            val iv_avatar = helper.getView<ImageView>(R.id.iv_avatar)
            val tv_name = helper.getView<TextView>(R.id.tv_name)
            val tv_desc = helper.getView<TextView>(R.id.tv_desc)
            val tv_count = helper.getView<TextView>(R.id.tv_count)
            val tv_time = helper.getView<TextView>(R.id.tv_time)

            // time and gain go through string templates, so null values are shown as the text
            // "null". name and lucky_desc are assigned directly instead.
            tv_time?.text = "${item.time}"

            ImageLoader.loadImageLegacy(activity, item.user?.icon_url, 0, iv_avatar)
            tv_name?.text = item.user?.name
            tv_desc?.text = item.lucky_desc
            tv_count?.text = "${item.gain}"
        }
    }

    /**
     * These fields are written together by showDialog, after its guards pass. They are read later
     * by click handlers and network callbacks, so those always see the values from the most recent
     * accepted call.
     */
    private var isHost: Boolean? = null
    private var followState: Int? = null
    private var msg: IMGiftMsg? = null
    private var roomId: String? = null
    private var shareKind: String? = null
    /**
     * Written only by updateAmount. A null value is treated the same as zero or less when the
     * more-detail response decides whether tv_more may appear.
     */
    private var amount: Long? = null
    /**
     * Assigned only inside the more-detail response, and only when the list is non-empty and
     * amount is already positive. tv_more's click listener is attached in that same branch, so
     * showMoreView can rely on this field being set.
     */
    private var moreList: List<LiveRedPackageMoreDetailResponseListBean>? = null
    /**
     * Invoked after every open-request outcome: success, a non-200 state, or an error. It is not
     * invoked when requestOpenRedBag rejects the room id before sending.
     */
    private var completeCallback: (() -> Unit)? = null
    private var userClickCallback: ((String?) -> Unit)? = null


    /**
     * Cleared by dismissDialog only when isDialogShowing reports that the dialog is showing.
     */
    private var dialog: Dialog? = null
    /**
     * Root of the inflated layout. Every panel and button is looked up from it. It is replaced on
     * each accepted showDialog call and is not cleared on dismiss.
     */
    private var dialogView: View? = null

    override fun initView() {
        LogUtil.log(tag,"initView")
    }

    /**
     * The order matters here. The fields must be assigned before bindDialogViews runs, because
     * binding reads msg, followState and isHost, and requestMoreDetails reads msg and roomId.
     */
    fun showDialog(
        isHost: Boolean?,
        followState: Int?,
        msg: IMGiftMsg?,
        roomId: String?,
        shareKind: String?,
        completeCallback: (() -> Unit)?,
        userClickCallback: ((String?) -> Unit)?
    ) {
        LogUtil.log(tag,"showDialog" +
                ",isHost=$isHost" +
                ",followState=$followState" +
                ",roomId=$roomId" +
                ",msg=$msg")

        if (isActivityDestroyed(activity)) return
        // A second call while the popup is up returns before any field is written, so the first
        // call's message and callbacks stay in effect.
        if (isDialogShowing(dialog)) return

        this.isHost = isHost
        this.followState = followState
        this.msg = msg
        this.roomId = roomId
        this.shareKind = shareKind
        this.completeCallback = completeCallback
        this.userClickCallback = userClickCallback

        dialog = Dialog(activity!!)
        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_red_package, null)
        dialog?.setContentView(inflate)
        // dialogView has to be set before initDialogViews and bindDialogViews, because all of
        // their lookups go through it.
        dialogView = inflate

        initDialogViews()
        bindDialogViews()

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        val window = dialog?.window
        val attributes = window?.attributes
        // Fixes the window at 295 by 406 dp, converted to pixels by ScreenUtil, and writes the
        // attributes back to the window before it is shown.
        attributes?.width = ScreenUtil.dpToPx(activity, 295f)
        attributes?.height = ScreenUtil.dpToPx(activity, 406f)
        window?.attributes = attributes
        window?.attributes?.dimAmount = 0f
        // The window background is set to transparent, so only the inflated layout's own drawing
        // is visible.
        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()
    }

    /**
     * Also called from many click handlers and response paths. When isDialogShowing is false it
     * does nothing, and the field keeps its value.
     */
    fun dismissDialog() {
        LogUtil.log(tag,"dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }


    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.log(tag,"onCreate")
    }

    override fun onDestroy() {
        // The popup is dismissed before the base class teardown runs, so no dialog is left showing
        // after this view model is destroyed.
        dismissDialog()
        super.onDestroy()
        LogUtil.log(tag,"onDestroy")
    }

    fun initDialogViews() {
        LogUtil.log(tag,"initDialogViews")
    }

    /**
     * Sets up the main panel. tv_more starts out GONE and only becomes visible later, through the
     * more-detail response or updateAmount.
     */
    fun bindDialogViews() {
        LogUtil.log(tag,"setDialogViews")

        dialogView?.findViewById<View>(R.id.cl_content)
        val moreBtn = dialogView?.findViewById<View>(R.id.tv_more)
        moreBtn?.visibility = View.GONE
        val closeBtn = dialogView?.findViewById<View>(R.id.iv_close)
        val headIcon = dialogView?.findViewById<RoundRectImageView>(R.id.iv_head)
        val nickname = dialogView?.findViewById<TextView>(R.id.tv_nickname)
        val grabBtn = dialogView?.findViewById<View>(R.id.iv_grab)
        val packageDesc = dialogView?.findViewById<TextView>(R.id.tv_package_desc)
        val subTitle = dialogView?.findViewById<TextView>(R.id.sub_title)
        dialogView?.findViewById<TextView>(R.id.tv_countdown)
        dialogView?.findViewById<TextView>(R.id.tv_countdown_tip)

        // Passes msg.u's id to userClickCallback, records the event, then closes the popup.
        headIcon?.setOnClickListener {
            userClickCallback?.invoke(msg?.u?.id)
            StatUtil.onEvent(53206006)
            dismissDialog()
        }

        // An rp_kind of 2 marks a fan packet. followState values 1 and 2 set the same thank-you
        // subtitle, and 0 sets the follow-required subtitle. Any other value, including null,
        // leaves the subtitle text from the layout.
        if(msg?.rp_kind == 2) {
            when(followState) {
                1 -> {
                    subTitle?.text = "感谢关注主播，红包先到先得哦"
                }
                2 -> {
                    subTitle?.text = "感谢关注主播，红包先到先得哦"
                }
                0 -> {
                    subTitle?.text = "关注主播，才可以抢哦"
                }
            }
            packageDesc?.text = "发了一个粉丝红包"
        } else {
            packageDesc?.text = "发了一个普通红包"
        }

        // 主播自己打开
        if(isHost == true) {
            subTitle?.visibility = View.GONE
        } else {
            // 只有粉丝红包才显示副标题
            subTitle?.visibility =
                if(msg?.rp_kind == 2) View.VISIBLE else View.GONE
        }

        closeBtn?.setOnClickListener {
            dismissDialog()
            StatUtil.onEvent(53206011)
        }

        ImageLoader.loadImageNoPlaceholder(activity, msg?.u?.icon_url, 0, headIcon)

        nickname?.text = msg?.u?.name

        // The open request is sent before the event is recorded. The map always holds grab_user_id
        // and adds host_user_id only for fan packets. Both values are string templates, so a
        // missing liveParam records "null".
        grabBtn?.setOnClickListener {
            requestOpenRedBag()
            val map = HashMap<String, String>()
            if (msg?.rp_kind == 2) {
                map["grab_user_id"] = "${LiveUserInfoCache.liveParam?.selfUserId()}"
                map["host_user_id"] = "${LiveUserInfoCache.liveParam?.host_id}"
            } else {
                map["grab_user_id"] = "${LiveUserInfoCache.liveParam?.selfUserId()}"
            }
            StatUtil.onEvent(53206007, map)
        }

        // This request starts at bind time, so its response may arrive before or after
        // updateAmount. That order decides whether moreList is kept.
        requestMoreDetails()
    }

    /**
     * A positive amount switches the panel to countdown mode: tv_countdown and its tip become
     * visible and the grab button is hidden. Zero or less does the reverse. The value is shown
     * through TimeFormatUtil.formatDuration.
     */
    fun updateAmount(diamond: Long) {
        this.amount = diamond

        val amountMoreBtn = dialogView?.findViewById<TextView>(R.id.tv_more)
        val amountView = dialogView?.findViewById<TextView>(R.id.tv_countdown)
        val tipView = dialogView?.findViewById<TextView>(R.id.tv_countdown_tip)
        val grabView = dialogView?.findViewById<ImageView>(R.id.iv_grab)

        // A null amount counts as 0. For example, updateAmount(0) shows the grab button, hides the
        // countdown and tip, and also hides tv_more if a list is already stored.
        val p = amount ?: 0L

        // tv_more is changed here only when moreList is already stored. Otherwise its visibility
        // is left to the more-detail response.
        if(!moreList.isNullOrEmpty()) {
            amountMoreBtn?.visibility = if(p > 0) View.VISIBLE else View.GONE
        }

        amountView?.visibility = if(p > 0) View.VISIBLE else View.GONE
        tipView?.visibility = if(p > 0) View.VISIBLE else View.GONE
        grabView?.visibility = if(p > 0) View.GONE else View.VISIBLE

        amountView?.text = TimeFormatUtil.formatDuration(p)
    }

    /**
     * Swaps cl_content for cl_more. Each open builds a new CountAdapter filled from moreList, so
     * opening the panel again does not repeat rows. The back button calls this method with false,
     * which restores cl_content.
     */
    private fun showMoreView(show: Boolean) {
        LogUtil.log(tag,"showHideMoreView,show=$show")

        val rootView = dialogView?.findViewById<View>(R.id.cl_content)
        val detail = dialogView?.findViewById<View>(R.id.cl_more)

        if(show) {
            detail?.visibility = View.VISIBLE
            rootView?.visibility = View.GONE

            val backBtn = detail?.findViewById<ImageView>(R.id.iv_back)
            backBtn?.setOnClickListener {
                showMoreView(false)
            }

            val rv = detail?.findViewById<RecyclerView>(R.id.recycler_view)
            rv?.layoutManager =
                LinearLayoutManager(activity)

            val adapter = CountAdapter()
            rv?.adapter = adapter

            // This depends on moreList being set, which holds because only tv_more's click calls
            // showMoreView(true), and that listener is attached only after moreList is assigned.
            adapter.addData(this.moreList!!)
        } else {
            detail?.visibility = View.GONE
            rootView?.visibility = View.VISIBLE
        }
    }

    /**
     * Closes any open CommonShareActivity before starting a new one. It passes roomId as a string
     * and shareKind, then closes the popup.
     */
    fun shareRedPacket() {
        LogUtil.log(tag, "share")
        ActivityUtils.finishActivities(CommonShareActivity::class.java)
        CommonShareActivity.start(
            activity!!, RequestShareBody().apply {
                // Because this is a template, a null roomId is sent as the text "null".
                this.id = "$roomId"
                this.kind = shareKind
            })

        dismissDialog()
    }

    /**
     * Asks the server to send the host one diamond for roomId. Every outcome closes the popup
     * except one case: a 200 response whose dialog type is "interrupt".
     */
    fun sendOneDiamond() {
        LogUtil.log(tag, "senOneDiamond")

        ApiClient.getInstance().orCreateApiService.sendHostOneDiamond(roomId)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(
                object : Observer<BaseResponse<LiveRedPackageSendHostOneDiamond>> {
                    override fun onNext(t: BaseResponse<LiveRedPackageSendHostOneDiamond>) {
                        // On state 200, the server message is shown as a toast only when it is
                        // non-empty.
                        if(t.state == 200) {
                            if(ValidationUtils.isStringNotEmpty(t.msg))
                                ToastUtils2.showShortToast(t.msg)

                            // When the response carries a dialog, it is shown in a new
                            // LiveConsumeRemindDialog. An "interrupt" type returns before
                            // dismissDialog, so the red-packet popup stays open underneath.
                            if (t.data?.dialog != null) {
                                LiveConsumeRemindDialog(
                                    activity!!
                                ).showDialog(t.data?.dialog)

                                if ("interrupt" == t.data?.dialog?.type) return
                            }
                        } else {
                            ToastUtils2.showShortToast(t.msg ?: "server error")
                        }

                        dismissDialog()
                    }

                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils2.showShortToast("server error")

                        dismissDialog()
                    }

                    override fun onComplete() {
                    }
                }
            )
    }

    /**
     * Sends the packet's box_id as the code. A null roomId is first filled from the cached live
     * parameters. The field keeps that value, so later detail and share calls reuse it.
     */
    fun requestOpenRedBag() {
        val body = LiveOpenRedBagRequest().apply {
            this.code = msg?.box_id
        }

        if(roomId == null) {
            val liveParam = LiveUserInfoCache.liveParam
            // With no liveParam this yields "0". A null room_id turns into "null" through
            // toString. Both values are rejected by the check below.
            roomId = (if (liveParam != null) liveParam.room_id else 0).toString()
        }

        // Rejection happens before any request is sent. For example, a missing liveParam gives
        // roomId "0": the error toast appears, nothing is sent, and completeCallback is not
        // invoked.
        if(TextUtils.equals(roomId, "0") || TextUtils.equals(roomId, "null")) {
            ToastUtils2.showShortToast("参数错误，请退出直播间重试")
            return
        }

        ApiClient.getInstance().orCreateApiService.openRedBag(
            roomId, body
        )
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(
                object : Observer<BaseResponse<LiveOpenRedBagResponse>> {
                    override fun onNext(t: BaseResponse<LiveOpenRedBagResponse>) {
                        // A state of 200 with data goes to showGrabResult whatever red_status is,
                        // and the popup stays open to show the result panel. Any other state shows
                        // a toast and closes the popup.
                        if(t.state == 200 && t.data != null) {
                            showGrabResult(t.data!!)

                            completeCallback?.invoke()
                        } else {
                            ToastUtils2.showShortToast(t.msg ?: "server error")

                            completeCallback?.invoke()

                            dismissDialog()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils2.showShortToast("server error")

                        completeCallback?.invoke()

                        dismissDialog()
                    }

                    override fun onComplete() {
                    }
                }
            )
    }

    /**
     * Turns red_status into a panel. Only 409006 counts as a win. Every other code, including ones
     * not listed, leads to the failure panel, where statusMsg is the text shown.
     */
    private fun showGrabResult(data: LiveOpenRedBagResponse) {
        LogUtil.log(tag, "onGrabResult,data=$data")

        // Codes missing from this table map to an empty string. For example, 409007 shows the
        // packet-already-gone text, while an unlisted code leaves tv_amount_f blank.
        val statusMsg = when(data.red_status) {
            409006 -> "领取成功"
            409007 -> "手慢了，红包已抢完"
            409003 -> "尚未开抢"
            409005 -> "未领取"
            409004 -> "红包过期"
            409002 -> "您已抢过红包"
            409000 -> "未找到红包"
            409001 -> "钻石数需大于红包个数"
            401001 -> "钻石余额不足"
            else -> ""
        }

        val contentView = dialogView?.findViewById<View>(R.id.cl_content)
        // In both branches cl_content is hidden and one result panel is shown, so the grab button
        // cannot be pressed a second time from this view.
        if(data.red_status == 409006) {
            contentView?.visibility = View.GONE
            val clResult = dialogView?.findViewById<View>(R.id.cl_result)
            clResult?.visibility = View.VISIBLE

            val closeResBtn = dialogView?.findViewById<View>(R.id.iv_close_r)
            closeResBtn?.setOnClickListener {
                dismissDialog()
                StatUtil.onEvent(53206011)
            }

            val diamondView = dialogView?.findViewById<TextView>(R.id.tv_amount_r)
            diamondView?.text = "${data.gain}"

            val detailBtn = dialogView?.findViewById<TextView>(R.id.tv_detail_r)
            detailBtn?.setOnClickListener {
                showSuccessDetailView(true)
                StatUtil.onEvent(53206008)
            }

            val countView = dialogView?.findViewById<TextView>(R.id.tv_count_r)
            // The success panel shows the name from the response's user. The failure panel instead
            // shows msg.u's name from the original message.
            countView?.text = "${data.user?.name}"

            val shareBtn = dialogView?.findViewById<TextView>(R.id.tv_share_r)
            // Setting flags this way draws the share text underlined.
            shareBtn?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
            shareBtn?.setOnClickListener {
                shareRedPacket()
                StatUtil.onEvent(53206010)
            }

            val sendOneBtn = dialogView?.findViewById<TextView>(R.id.tv_send_one_diamond)
            sendOneBtn?.setOnClickListener {
                sendOneDiamond()
                val map = HashMap<String, String>()
                map["send_user_id"] = "${LiveUserInfoCache.liveParam?.selfUserId()}"
                map["host_user_id"] = "${LiveUserInfoCache.liveParam?.host_id}"
                StatUtil.onEvent(53206009, map)
            }

            // The host never sees the send-one-diamond button. A null isHost counts as not host,
            // so the button is shown.
            sendOneBtn?.visibility = if(isHost == true) View.GONE else View.VISIBLE
        } else {
            contentView?.visibility = View.GONE
            val clResult = dialogView?.findViewById<View>(R.id.cl_result_fail)
            clResult?.visibility = View.VISIBLE

            val closeResBtn = dialogView?.findViewById<View>(R.id.iv_close_f)
            closeResBtn?.setOnClickListener {
                dismissDialog()
                StatUtil.onEvent(53206011)
            }

            val diamondView = dialogView?.findViewById<TextView>(R.id.tv_amount_f)
            diamondView?.text = statusMsg

            val shareBtn = dialogView?.findViewById<TextView>(R.id.tv_share_f)
            shareBtn?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
            shareBtn?.setOnClickListener {
                shareRedPacket()
                StatUtil.onEvent(53206010)
            }

            val countView = dialogView?.findViewById<TextView>(R.id.tv_count_f)
            // These values come from msg instead of the open response, so this panel can still
            // fill in when the response carries no user.
            countView?.text = "${msg?.u?.name}"

            val headIcon = dialogView?.findViewById<ImageView>(R.id.iv_avatar_f)
            headIcon?.setOnClickListener {
                userClickCallback?.invoke(msg?.u?.id)
                StatUtil.onEvent(53206006)
                dismissDialog()
            }
            ImageLoader.loadImageLegacy(activity, msg?.u?.icon_url, 0, headIcon)

            // From the failure panel, the follow-reward row opens the same detail panel that the
            // success panel opens.
            val followReward = dialogView?.findViewById<RelativeLayout>(R.id.rl_follow_reward)
            followReward?.setOnClickListener {
                showFailDetailView(true)
                StatUtil.onEvent(53206008)
            }
        }
    }

    /**
     * Fetches the more-detail list for the packet. There is no error handling here, so on failure
     * tv_more stays in whatever state it already had.
     */
    fun requestMoreDetails() {
        LogUtil.log(tag,"requestMore")

        val body = LiveRedPackageMoreDetailRequest().apply {
            this.code = msg?.box_id
        }

        ApiClient
            .getInstance()
            .orCreateApiService
            .getRedPackageMoreDetail(roomId, body)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveRedPackageMoreDetailResponse>> {

                override fun onSubscribe(d: Disposable) {addSubscribe(d) }

                override fun onNext(t: BaseResponse<LiveRedPackageMoreDetailResponse>) {
                    LogUtil.log(tag, "")
                    LogUtil.log(tag,"requestMore,onNext,t=$t")

                    val amountView = dialogView?.findViewById<TextView>(R.id.tv_more)
                    val list = t.data?.red_pack_list
                    // This branch hides tv_more and does not store the list. For example, when the
                    // list has two entries and amount is still null, tv_more is hidden and
                    // moreList stays unset, so a positive amount arriving later will not show
                    // tv_more.
                    if(list.isNullOrEmpty() || amount == null || amount!! <= 0) {

                        amountView?.visibility = View.GONE

                        return
                    }

                    // Reached only when the list is non-empty and amount is positive. For example,
                    // with amount 30 and two entries, tv_more is shown and its click opens the
                    // more panel.
                    moreList = list
                    amountView?.visibility = View.VISIBLE
                    amountView?.setOnClickListener {
                        showMoreView(true)
                        StatUtil.onEvent(53206005)
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Swaps cl_result for cl_detail and fetches the detail list again on every open, using a new
     * adapter each time. On a non-200 state or an error, it shows a toast and calls itself with
     * false to return to cl_result.
     */
    private fun showSuccessDetailView(show: Boolean) {
        LogUtil.log(tag,"showHideSuccessDetailView,show=$show")
        val clResult = dialogView?.findViewById<View>(R.id.cl_result)
        val detailView = dialogView?.findViewById<View>(R.id.cl_detail)

        if(show) {
            detailView?.visibility = View.VISIBLE
            clResult?.visibility = View.GONE

            // The close button on the detail panel closes the whole popup, not just the detail
            // panel.
            val closeBtn = dialogView?.findViewById<View>(R.id.iv_close_detail)
            closeBtn?.setOnClickListener {
                dismissDialog()
            }

            val backBtn = dialogView?.findViewById<View>(R.id.iv_back_detail)
            // The cl_detail buttons are shared with the failure path. Rebinding the back button on
            // each open makes it return to whichever result panel opened the detail panel.
            backBtn?.setOnClickListener {
                showSuccessDetailView(false)
            }

            val diamondView = dialogView?.findViewById<TextView>(R.id.tv_diamond)

            val rv = dialogView?.findViewById<RecyclerView>(R.id.rv_detail)
            rv?.layoutManager =
                LinearLayoutManager(activity)

            val adapter = GrabSuccessAdapter(activity)
            rv?.adapter = adapter

            val requestBody = LiveRedBagDetailRequest().apply { this.code = msg?.box_id }
            ApiClient.getInstance().orCreateApiService.getRedBagDetail(roomId, requestBody)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveRedBagDetailBody>> {
                    override fun onNext(t: BaseResponse<LiveRedBagDetailBody>) {

                        if(t.state == 200 && t.data != null) {
                            diamondView?.text = "${t.data?.gain_desc_live}"

                            val ugList = t.data?.ug_list
                            // A null or empty ug_list leaves the list empty while still showing
                            // gain_desc_live.
                            if(!ugList.isNullOrEmpty()) {
                                adapter.addData(ugList)
                            }
                        } else {
                            ToastUtils2.showShortToast(t.msg ?: "server error")

                            showSuccessDetailView(false)
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils2.showShortToast("server error")

                        showSuccessDetailView(false)
                    }
                })
        } else {
            detailView?.visibility = View.GONE
            clResult?.visibility = View.VISIBLE
        }
    }

    /**
     * Works like showSuccessDetailView, but pairs cl_detail with cl_result_fail. Its failure path
     * therefore falls back to the failure panel instead of the success panel.
     */
    private fun showFailDetailView(show: Boolean) {
        LogUtil.log(tag,"showHideFailDetailView,show=$show")
        val clResultFail = dialogView?.findViewById<View>(R.id.cl_result_fail)
        val detailView = dialogView?.findViewById<View>(R.id.cl_detail)

        if(show) {
            detailView?.visibility = View.VISIBLE
            clResultFail?.visibility = View.GONE

            val closeBtn = dialogView?.findViewById<View>(R.id.iv_close_detail)
            closeBtn?.setOnClickListener {
                dismissDialog()
            }

            val backBtn = dialogView?.findViewById<View>(R.id.iv_back_detail)
            backBtn?.setOnClickListener {
                // This rebinding replaces any back listener set by the success path, so back
                // returns to cl_result_fail.
                showFailDetailView(false)
            }

            val diamondView = dialogView?.findViewById<TextView>(R.id.tv_diamond)

            val rv = dialogView?.findViewById<RecyclerView>(R.id.rv_detail)
            rv?.layoutManager =
                LinearLayoutManager(activity)

            val adapter = GrabSuccessAdapter(activity)
            rv?.adapter = adapter

            val requestBody = LiveRedBagDetailRequest().apply { this.code = msg?.box_id }
            ApiClient.getInstance().orCreateApiService.getRedBagDetail(roomId, requestBody)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveRedBagDetailBody>> {
                    override fun onNext(t: BaseResponse<LiveRedBagDetailBody>) {

                        if(t.state == 200 && t.data != null) {
                            diamondView?.text = "${t.data?.gain_desc_live}"

                            val ugList = t.data?.ug_list
                            // As in the success path, each open fills a new adapter, so reopening
                            // this panel does not add duplicate rows.
                            if(!ugList.isNullOrEmpty()) {
                                adapter.addData(ugList)
                            }
                        } else {
                            ToastUtils2.showShortToast(t.msg ?: "server error")

                            showFailDetailView(false)
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils2.showShortToast("server error")

                        showFailDetailView(false)
                    }
                })
        } else {
            detailView?.visibility = View.GONE
            clResultFail?.visibility = View.VISIBLE
        }
    }
}
