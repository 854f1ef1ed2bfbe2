/*
 * Shows a fixed-size guide dialog in a live room that offers a grid of gifts to send to the
 * current host, with the first gift preselected. showDialog creates the dialog, then
 * initDialogViews binds the views from the inflated layout, then setDialogViews wires the clicks
 * and fills the adapter. Sending posts the selected gift's id to the server, plus its token when
 * the gift is discounted, and closes the dialog at once. The response state later picks a toast, a
 * recharge prompt, a VIP prompt or the server's error message. Button and gift clicks also log
 * stat events tagged with the host id.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.SendGiftRes
import cn.galvivo.modules.live_trtc.bean.LiveIMGuideUserSendGift
import cn.galvivo.modules.live_trtc.bean.LiveIMGuideUserSendGiftBean
import cn.galvivo.modules.live_trtc.event.EventOpenLiveRoomGiftListDialog
import cn.galvivo.modules.live_trtc.event.EventOpenLiveRoomGiftListDialogBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.ui.activity.VipOrderActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.SpanUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.DensityUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

import api.ApiClient

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps at most one guide dialog referenced at a time; the activity and gift info stored by
 * showDialog are read later by click handlers, prompts and the network callback.
 */
class LiveModelViewDialogGuideUserSendGift : BaseViewModel() {

    /**
     * Assigned in showDialog before the giftInfo null check, so it is replaced even when no dialog
     * is then shown.
     */
    private var activity: Activity? = null
    /**
     * Null when no dialog exists; dismissDialog resets it only if the dialog was showing.
     */
    private var dialog: Dialog? = null
    private var rootView: View? = null

    /**
     * Supplies the gift list for the grid and the text_toast shown after a successful send.
     */
    private var giftInfo: LiveIMGuideUserSendGift? = null

    /**
     * Filled by initDialogViews from the inflated layout; every use is null-safe, so a missing
     * view just skips its part.
     */
    private var tvMore: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var tvSend: TextView? = null
    private var ivClose: ImageView? = null

    private val TAG = LiveModelViewDialogGuideUserSendGift::class.java.simpleName

    //设置弹窗views
    private fun setDialogViews() {
        // Must run after initDialogViews, since every listener and the adapter hookup go through
        // the view fields it sets.
        LogUtil.log(TAG, "setDialogViews")
        ivClose?.setOnClickListener {
            dismissDialog()
            val map = HashMap<String, String>()
            // "" + a null host_id yields the string "null", so the stat value is never null.
            map["anchorId"] = "" + LiveUserInfoCache.liveParam?.host_id//当前主播id
            StatUtil.onEvent(53903007, map) //点击引导弹窗_关闭按钮
        }
        tvMore?.setOnClickListener {
            // The full gift list is opened through an EventBus post, and this dialog closes right
            // after posting.
            val eventOpenLiveRoomGiftListDialogBean = EventOpenLiveRoomGiftListDialogBean()
            EventBus.getDefault().post(
                EventOpenLiveRoomGiftListDialog(eventOpenLiveRoomGiftListDialogBean))
            dismissDialog()
            val map = HashMap<String, String>()
            map["anchorId"] = "" + LiveUserInfoCache.liveParam?.host_id//当前主播id
            StatUtil.onEvent(53903006, map) //点击引导弹窗_查看更多
        }
        //添加图标
        var giftIconDrawable = ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.live_diamond_general))
        giftIconDrawable = ImageUtils.scale(giftIconDrawable, DensityUtils.dp2px(12f), DensityUtils.dp2px(12f))
        val spannableString = SpanUtils()
            .appendImage(giftIconDrawable, 2)
            .append(" 查看更多")
            .create()
        tvMore?.text = spannableString

        // Three columns, matching the three positions for which the adapter logs click events.
        recyclerView?.layoutManager = GridLayoutManager(activity, 3)
        val goodsAdapter = GoodsAdapter(activity)
        recyclerView?.adapter = goodsAdapter
        tvSend?.setOnClickListener {
            //处理发送
            val goods = goodsAdapter.selectedGift
            if (goods == null) {
                ToastUtils2.showShortToast("请选择礼物");
                return@setOnClickListener;
            }

            val queryMap = HashMap<String, String>()
            // Only discounted gifts carry a token; for others the query map is sent empty.
            if (goods.discount) {
                queryMap.put("token", "" + goods.token);
            }
            // The request is asynchronous and the dialog is dismissed without waiting, so any
            // result prompt or toast appears after the dialog is gone.
            sendGiftByGiftId("" + goods.gift_id, giftInfo?.text_toast, queryMap)

            dismissDialog()
            val map = HashMap<String, String>()
            map["anchorId"] = "" + LiveUserInfoCache.liveParam?.host_id//当前主播id
            StatUtil.onEvent(53903005, map) //点击引导弹窗_发送
        }
        // Marking the first gift selected keeps its indicator in step with the adapter's default
        // selectedPosition of 0; with no gifts the grid stays empty.
        val gifts = giftInfo?.gifts
        if (gifts != null && gifts.isNotEmpty()) {
            gifts[0].select = true
            goodsAdapter.setNewInstance(gifts.toMutableList())
        }
    }

    //显示购买会员弹窗
    fun showBuyVipDialog() {
        LogUtil.log(TAG, "showBuyVipDialog")
        // Shown when the send response has state 401005; cancel does nothing, and confirm opens
        // the VIP order page with source "live" and 3 and logs event 10024.
        val dialog = CommonDialog(activity)
        dialog.setMessage("这是星河超级会员专属礼物\n立即开通使用该礼物？")
        dialog.setTitle(MyApplication.getToString(R.string.vip_rate_dialog_title))
        dialog.setCancelText(MyApplication.getToString(R.string.cancel))
        dialog.setConfirmText(MyApplication.getToString(R.string.open_now))
        // Not cancelable, so the user has to choose one of the two buttons.
        dialog.setCancelable(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {}

            override fun onConfirm() {
                VipOrderActivity.showActivity(activity, "live", 3)
                StatUtil.onEvent(10024)
            }
        })
        dialog.show()
    }

    /**
     * Shown when the send response has state 401001; confirm goes through recharge, which checks
     * the activity again.
     */
    fun showChargeDialog() {
        LogUtil.log(TAG, "showChargeDialog")
        val dialog = CommonDialog(activity)
        dialog.setMessage(MyApplication.getToString(R.string.live_dialog_for_charge))
        dialog.setTitle(MyApplication.getToString(R.string.vip_rate_dialog_title))
        dialog.setCancelText(MyApplication.getToString(R.string.cancel))
        dialog.setConfirmText(MyApplication.getToString(R.string.open_now))
        dialog.setCancelable(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
            }

            override fun onConfirm() {
                recharge()
            }
        })
        dialog.show()
    }

    /**
     * Returns early, in this order, for a destroyed activity, a dialog already showing, or null
     * gift info; only then is a new dialog built.
     */
    fun showDialog(activity: Activity?, giftInfo: LiveIMGuideUserSendGift?) {
        LogUtil.log(TAG, "showDialog")
        if (isActivityDestroyed(activity)) {
            return
        }
        if (isDialogShowing(dialog)) {
            return
        }
        this.activity = activity
        if (giftInfo == null) {
            return
        }
        this.giftInfo = giftInfo
        dialog = Dialog(activity!!)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_live_guide_user_send_gift, null)
        dialog?.setContentView(view)
        rootView = view
        // Binding has to come before setDialogViews, which reads the bound fields.
        initDialogViews()
        setDialogViews()
        // Neither an outside tap nor back closes it; it closes only through the close, more and
        // send handlers or onDestroy.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        //set Dialog size
        val window = dialog?.window
        val layoutParams = window?.attributes
        // Fixed size of 301 by 339 dp, converted to pixels for this device.
        layoutParams?.width = DensityUtils.dp2px(301f)
        layoutParams?.height = DensityUtils.dp2px(339f)
        window?.attributes = layoutParams
        //set Dialog background
        window?.attributes?.dimAmount = 0f
        // A transparent window background lets the layout's own drawing show.
        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()
        val map = HashMap<String, String>()
        map["anchorId"] = "" + LiveUserInfoCache.liveParam?.host_id//当前主播id
        // The show event is logged only once the dialog has actually been shown.
        StatUtil.onEvent(53903001, map) //展示引导弹窗
    }

    /**
     * Closes any showing dialog when this view model is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(TAG, "onDestroy")
        dismissDialog()
    }

    /**
     * Clears the field only when the dialog was showing; isDialogShowing(dialog) false also lets
     * showDialog create a new one.
     */
    private fun dismissDialog() {
        LogUtil.log(TAG, "dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Lets the anonymous Callback below log with this class's tag.
     */
    fun getTag(): String {
        return TAG
    }

    private fun initDialogViews() {
        LogUtil.log(TAG, "initDialogViews")
        // Without an inflated root there is nothing to bind, so the view fields keep their old
        // values.
        if (rootView == null) {
            return
        }
        tvMore = rootView?.findViewById(R.id.live_guide_user_send_gift_more)
        recyclerView = rootView?.findViewById(R.id.live_guide_user_send_gift_recycler_view)
        tvSend = rootView?.findViewById(R.id.live_guide_user_send_gift_send)
        ivClose = rootView?.findViewById(R.id.live_guide_user_send_gift_close)
    }

    //充值
    private fun recharge() {
        LogUtil.log(TAG, "recharge")
        // Runs from a prompt button, possibly long after the dialog opened, so the activity is
        // checked again before starting the page.
        if (isActivityDestroyed(activity)) {
            return
        }
        DiamondGoodsActivity.showActivity(activity!!, "live_diamond")
    }

    /**
     * 根据礼物id送礼物
     */
    private fun sendGiftByGiftId(giftId: String?, toastMsg: String?, queryMap: HashMap<String, String>) {
        LogUtil.log(TAG, "sendGiftByGiftId,giftId=$giftId,toastMsg=$toastMsg,queryMap=$queryMap")
        // Callers build the id with "" + gift_id, so a null gift_id arrives as "null" and still
        // reaches the request.
        if (giftId == null) {
            return
        }
        ApiClient.getInstance().getApiService().
        sendLiveGiftWithParams("" + LiveUserInfoCache.liveParam?.room_id, giftId, queryMap)
            .enqueue(object : Callback<BaseResponse<SendGiftRes>> {
                // Network failures are only logged; the user gets no feedback.
                override fun onFailure(call: Call<BaseResponse<SendGiftRes>>, t: Throwable) {
                    t.printStackTrace()
                    LogUtil.log(getTag(), "sendGiftByGiftId,liveSendGift,onFailure,error =" + t.message)
                }

                override fun onResponse(call: Call<BaseResponse<SendGiftRes>>, response: Response<BaseResponse<SendGiftRes>>) {
                    LogUtil.log(getTag(), "sendGiftByGiftId,liveSendGift,onResponse,response.body() =" + response.body())
                    // The reply can come after the activity is gone, so no UI is shown then.
                    if (isActivityDestroyed(activity)) {
                        return
                    }
                    // A null body ends the handling silently.
                    val body = response.body() ?: return
                    val state = body.state
                    // 200 shows the configured toast if it is non-empty, 401001 opens the recharge
                    // prompt, 401005 opens the VIP prompt, and any other state shows the server's
                    // error_msg if present.
                    when (state) {
                        200 -> if (!TextUtils.isEmpty(toastMsg)) {
                            ToastUtils2.showShortToast(toastMsg)
                        }
                        401001 -> showChargeDialog()
                        401005 -> showBuyVipDialog()
                        else -> {
                            val data = body.data
                            if (data != null && ValidationUtils.isStringNotEmpty(data.error_msg)) {
                                ToastUtils2.showToast(activity, data.error_msg)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Single-choice grid: selectedPosition starts at 0, so the first item counts as chosen before
     * any tap, and lastPosition holds the previously chosen index, -1 until the first tap.
     */
    class GoodsAdapter(var activity: Activity? = null) :
        BaseQuickAdapter<LiveIMGuideUserSendGiftBean, BaseViewHolder>(R.layout.item_live_guide_send_gift_goods) {

        private var selectedPosition = 0
        private var lastPosition = -1

        /**
         * Null for an empty list or an index outside the current data.
         */
        val selectedGift: LiveIMGuideUserSendGiftBean?
            get() = if (selectedPosition >= 0 && selectedPosition < this.data.size) {
                data[selectedPosition]
            } else null

        override fun convert(helper: BaseViewHolder, item: LiveIMGuideUserSendGiftBean) {
            // Found with indexOf, so among entries that are equal by equals the first index is
            // used.
            val position = data.indexOf(item)
            val root = helper.getView<View>(R.id.root)
            val select = helper.getView<View>(R.id.live_guide_send_gift_select)
            val ivIcon = helper.getView<ImageView>(R.id.live_guide_send_gift_icon)
            val price = helper.getView<TextView>(R.id.live_guide_send_gift_price)
            val name = helper.getView<TextView>(R.id.live_guide_send_gift_name)
            val nameDiscount = helper.getView<TextView>(R.id.live_guide_send_gift_name_discount)
            val oldPrice = helper.getView<TextView>(R.id.live_guide_send_gift_old_price)

            // Example: with gift 0 preselected, tapping gift 2 skips the first clear because
            // lastPosition is -1, then clears 0 and selects 2; tapping gift 1 next clears 0 again,
            // clears 2 and selects 1.
            root?.setOnClickListener {
                //取消上一次的key
                if (lastPosition >= 0 && lastPosition < data.size) {
                    val bean = data[lastPosition]
                    bean.select = false
                    // setData replaces the entry and refreshes its row, which calls convert again
                    // and updates the indicator.
                    setData(lastPosition, bean)
                }
                lastPosition = selectedPosition
                if (lastPosition >= 0 && lastPosition < data.size) {
                    val bean = data[lastPosition]
                    bean.select = false
                    setData(lastPosition, bean)
                }
                //设置新的key
                selectedPosition = position

                if (selectedPosition >= 0 && selectedPosition < data.size) {
                    val bean = data[selectedPosition]
                    bean.select = true
                    setData(selectedPosition, bean)
                }
                // Only the first three positions log a click event; later ones log nothing.
                when (position) {
                    0 -> {
                        val map = HashMap<String, String>()
                        map["anchorId"] = "" + LiveUserInfoCache.liveParam?.host_id//当前主播id
                        StatUtil.onEvent(53903002, map) //点击引导弹窗_第一个礼物
                    }
                    1 -> {
                        val map = HashMap<String, String>()
                        map["anchorId"] = "" + LiveUserInfoCache.liveParam?.host_id//当前主播id
                        StatUtil.onEvent(53903003, map) //点击引导弹窗_第二个礼物
                    }
                    2 -> {
                        val map = HashMap<String, String>()
                        map["anchorId"] = "" + LiveUserInfoCache.liveParam?.host_id//当前主播id
                        StatUtil.onEvent(53903004, map) //点击引导弹窗_第三个礼物
                    }
                }
            }
            select?.setSelected(item.select)

            name?.text = item.gift_name
            nameDiscount?.text = item.gift_name

            ImageLoader.loadImageWithDefaults(activity, item.gift_icon_url, 0, ivIcon)

            // Missing prices count as 0, which drives the free and old-price branches below.
            val oriPriceValue = item.old_price ?: 0
            val priceValue = item.final_price ?: 0
            //添加图标
            var giftIconDrawable = ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.live_diamond_identify))
            // The price icon is rebuilt and scaled to 17.95dp square on every bind.
            giftIconDrawable = ImageUtils.scale(giftIconDrawable, DensityUtils.dp2px(17.95f), DensityUtils.dp2px(17.95f))
            when {
                // The struck-through old price and the discount name show only for a discounted
                // item with a nonzero old price; a discounted item with old price 0 falls back to
                // the plain name.
                item.discount && oriPriceValue != 0 -> {
                    name?.visibility = View.GONE
                    nameDiscount?.visibility = View.VISIBLE
                    oldPrice?.visibility = View.VISIBLE
                    oldPrice?.text = "原价 ${oriPriceValue}钻石"
                    // Strike-through is added to the existing paint flags, keeping the others.
                    oldPrice?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
                }
                else -> {
                    name?.visibility = View.VISIBLE
                    nameDiscount?.visibility = View.GONE
                    oldPrice?.visibility = View.GONE
                }
            }
            when {
                // A final price of 0 shows the free label even for a discounted item; otherwise
                // discounted items get the limited-time prefix before the number and icon.
                priceValue == 0 -> price?.text = "免费"
                item.discount -> {
                    val spannableString = SpanUtils()
                        .append("限时 $priceValue")
                        .appendImage(giftIconDrawable, 2)
                        .create()
                    price?.text = spannableString
                }
                else -> {
                    val spannableString = SpanUtils()
                        .append(priceValue.toString())
                        .appendImage(giftIconDrawable, 2)
                        .create()
                    price?.text = spannableString
                }
            }
        }
    }
}
