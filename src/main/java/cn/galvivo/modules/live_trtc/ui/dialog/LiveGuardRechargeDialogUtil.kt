/*
 * Shows a full-width, bottom-anchored dialog where a viewer picks one of several guard packages
 * for a live room's anchor and pays for it, with all state held in this singleton object. show
 * stores the host activity, response and flags, inflates the layout, then runs bindViews,
 * initGoodViews and setViews in that order, because each later step reads view fields and state
 * set by the earlier ones. Selection runs on two tracks that share the same GuardGoods objects:
 * three fixed item views driven by GoodClickListener and refreshGoodsState, and a horizontal
 * adapter list driven by selectedPos and preSelectedPos. The recharge button sends the
 * selectedModel goods to GuardRequestManager, and a lifecycle callback drops the held views when
 * the host activity is destroyed.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.GetGuardListResponse
import cn.galvivo.modules.live_trtc.bean.GuardGoods
import cn.galvivo.modules.live_trtc.bean.LiveDialogBean
import cn.galvivo.modules.live_trtc.bean.Privilege
import cn.galvivo.modules.live_trtc.presenter.GuardRequestManager
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.util.LogUtil
import cn.galvivo.util.TextWidthUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.im.view.CircleImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.LinkedHashMap

object LiveGuardRechargeDialogUtil {

    /**
     * Log tag shared by this object and its nested adapters.
     */
    val tag = javaClass.simpleName

    /**
     * Only one dialog exists at a time; show returns early while it is showing.
     */
    private var dialog: Dialog? = null
    private var activity: Activity? = null
    private var guardListResponse: GetGuardListResponse? = null
    /**
     * Null counts as "not my live" everywhere, since every check is written as != true.
     */
    private var isMyLive: Boolean? = null
    private var roomId: String? = null

    private var dialogView: View? = null

    private var closeView: ImageView? = null //关闭
    private var anchorAvatarView: CircleImageView? = null //主播头像
    private var anchorNameView: TextView? = null //主播昵称

    private var expireView: TextView? = null //有效期至

    private var goodsRecyclerView: RecyclerView? = null//开通规则
    private var privilegeRecyclerView: RecyclerView? = null//守护特权
    private var rechargeView: TextView? = null//充值按钮

    /**
     * After initGoodViews this holds exactly three entries, in the same order as the positions
     * passed to GoodClickListener.
     */
    private var goodViewModels: ArrayList<GoodViewModel>? = null

    private var goodsAdapter: GoodsAdapter? = null

    /**
     * Index into the goods adapter of the current selection, or -1 for none; preSelectedPos keeps
     * the one before it.
     */
    private var selectedPos = -1
    var preSelectedPos = -1

    /**
     * Written only by initGoodViews and refreshGoodsState, and read by onRechargeClick to choose
     * what to buy.
     */
    private var selectedModel: GoodViewModel? = null


    /**
     * Must run after dialogView is set and before initGoodViews and setViews; otherwise their view
     * fields stay null and every ?. call on them does nothing.
     */
    private fun bindViews() {
        if (dialogView == null) {
            return
        }

        closeView = dialogView?.findViewById(R.id.iv_close)
        anchorAvatarView = dialogView?.findViewById(R.id.iv_room_anchor_avatar)
        anchorNameView = dialogView?.findViewById(R.id.tv_anchor_name)
        expireView = dialogView?.findViewById(R.id.tv_expire)
        goodsRecyclerView = dialogView?.findViewById(R.id.rv_guard_rule)
        privilegeRecyclerView = dialogView?.findViewById(R.id.rv_guard_privilege)
        closeView = dialogView?.findViewById(R.id.iv_close)
        rechargeView = dialogView?.findViewById(R.id.btn_confirm)
    }

    private fun initGoodViews() {
        if (dialogView == null) {
            return
        }
        //goods
        goodViewModels = ArrayList()

        var good1 = GoodViewModel()
        var good2 = GoodViewModel()
        var good3 = GoodViewModel()
        var goods = guardListResponse?.goods_list
        // The goods are bound only when the list has at least three entries, and only the first
        // three are used. With two entries, no model gets a goods, so refreshGoodsState skips all
        // three and the views keep their layout defaults.
        if (goods != null && goods.size >= 3) {
            good1.good = goods[0]
            good2.good = goods[1]
            good3.good = goods[2]
        }
        good1.itemRoot = dialogView?.findViewById(R.id.rl_item_good_1)
        good1.ivGood = dialogView?.findViewById(R.id.iv_good_1)
        good1.tvPrice = dialogView?.findViewById(R.id.tv_price_good_1)
        good1.tvPriceOri = dialogView?.findViewById(R.id.tv_price_good_ori_1)
        good1.tvDiamondDesc = dialogView?.findViewById(R.id.tv_good_desc_1)
        // Each listener's index matches the model's position in goodViewModels.
        good1.itemRoot?.setOnClickListener(GoodClickListener(0))
        goodViewModels?.add(good1)

        good2.itemRoot = dialogView?.findViewById(R.id.rl_item_good_2)
        good2.ivGood = dialogView?.findViewById(R.id.iv_good_2)
        good2.tvPrice = dialogView?.findViewById(R.id.tv_price_good_2)
        good2.tvPriceOri = dialogView?.findViewById(R.id.tv_price_good_ori_2)
        good2.tvDiamondDesc = dialogView?.findViewById(R.id.tv_good_desc_2)
        good2.itemRoot?.setOnClickListener(GoodClickListener(1))
        goodViewModels?.add(good2)

        good3.itemRoot = dialogView?.findViewById(R.id.rl_item_good_3)
        good3.ivGood = dialogView?.findViewById(R.id.iv_good_3)
        good3.tvPrice = dialogView?.findViewById(R.id.tv_price_good_3)
        good3.tvPriceOri = dialogView?.findViewById(R.id.tv_price_good_ori_3)
        good3.tvDiamondDesc = dialogView?.findViewById(R.id.tv_good_desc_3)
        good3.itemRoot?.setOnClickListener(GoodClickListener(2))
        goodViewModels?.add(good3)

        // Marks the first goods as selected by default. The adapter list built in setViews holds
        // these same GuardGoods objects, so adapter row 0 also draws as selected.
        goodViewModels?.get(0)?.good?.isSelected = true
        selectedModel = goodViewModels?.get(0)
        // The adapter selection index starts at 0 only when a first goods was bound, which keeps
        // both tracks in step.
        selectedPos = if (selectedModel?.good != null) 0 else -1
        preSelectedPos = -1

        refreshGoodsState()
    }

    /**
     * Redraws the three fixed items from their goods' isSelected flags. It needs initGoodViews to
     * have run, because goodViewModels is read with !! and is nulled when the host activity is
     * destroyed.
     */
    private fun refreshGoodsState() {
        for (holder in goodViewModels!!) {
            holder?.let {
                val good = it.good
                good?.let {
                    val selected = holder.good?.isSelected!!
                    if (selected) {
                        holder.ivGood?.setImageResource(R.drawable.icon_select_pay)
                    } else {
                        holder.ivGood?.setImageResource(R.drawable.icon_select_nopay)
                    }
                    //是否首充
                    holder.tvPrice?.text = if ("1" == it.isfirst) it.profit else it.profit_ori
                    holder.tvPriceOri?.text = it.profit_ori
                    // OR-ing in the strike-through flag keeps the paint's other flags, and running
                    // it again on each refresh changes nothing.
                    holder.tvPriceOri?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
                    holder.tvDiamondDesc?.text = it.days
                    holder.tvPriceOri?.visibility = if ("1" == it.isfirst) View.VISIBLE else View.GONE

                    // The last selected item wins both selectedModel and the expiry text.
                    // GoodClickListener leaves exactly one flag true, so that is the clicked item.
                    val selected2 = holder.good?.isSelected!!
                    if (selected2) {
                        selectedModel = holder
                        expireView?.text = "有效期至:${holder.good?.expire}"
                    }

                }
            }
        }


    }

    /**
     * Wires the close and recharge buttons, fills the anchor header, and builds both horizontal
     * lists. The activity!! calls need show to have stored the activity first.
     */
    private fun setViews() {
        closeView?.setOnClickListener {
            onCloseClick(it)
        }
        if (rechargeView != null) {
            rechargeView?.setOnClickListener {
                onRechargeClick(it)
            }
        }
        if (rechargeView != null) {
            // The anchor watching their own live cannot buy a guard, so the recharge button is
            // hidden.
            rechargeView?.visibility = if (isMyLive != null && isMyLive == true) View.GONE else View.VISIBLE
        }

        //anchor_info
        guardListResponse?.apply {
            val anchorInfo = guardListResponse?.anchor_info
            anchorInfo?.apply {
                ImageLoader.loadImageDefault(MyApplication.getAppContext(), icon_url,
                    R.drawable.avator_default, anchorAvatarView)
                // Cuts the name to a width of 9 and adds an ellipsis only when the full name is
                // wider. A name of width 12 becomes its truncated part plus "...", while one of
                // width 9 is left unchanged.
                var anchorName = TextWidthUtil.truncateByWidth(name, 9)
                if (TextWidthUtil.getTextWidth(name) > 9) {
                    anchorName = "$anchorName..."
                }
                anchorNameView?.text = anchorName
            }
        }

        // 开通规则
        var layoutManager: LinearLayoutManager? = LinearLayoutManager(activity);
        layoutManager?.setOrientation(LinearLayoutManager.HORIZONTAL);
        goodsRecyclerView?.setLayoutManager(layoutManager);
        goodsAdapter = GoodsAdapter(activity!!)
        // toMutableList copies the list but not its elements, so isSelected changes made through
        // either selection track land on the same objects.
        goodsAdapter?.setNewInstance(guardListResponse?.goods_list?.toMutableList())
        goodsAdapter?.setOnItemChildClickListener { adapter, view, position ->
            onGoodsItemChildClick(adapter, view, position)
        }
        goodsRecyclerView?.setAdapter(goodsAdapter)


        // 特权描述
        val privilegeAdapter = PrivilegeAdapter(activity!!)
        privilegeAdapter.setNewInstance(guardListResponse?.privilege?.toMutableList())
        // A fresh LayoutManager is created because RecyclerView does not allow one LayoutManager
        // to be attached to two lists.
        layoutManager = LinearLayoutManager(activity)
        layoutManager?.setOrientation(LinearLayoutManager.HORIZONTAL);
        privilegeRecyclerView?.setLayoutManager(layoutManager);
        privilegeRecyclerView?.setAdapter(privilegeAdapter)

    }

    /**
     * Moves the adapter selection to the tapped row, clears the previous ones, updates the expiry
     * text and records a stat event.
     */
    private fun onGoodsItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (position < 0 || position >= goodsAdapter?.itemCount as Int) {
            return
        }
        //清除选择状态
        if (selectedPos != -1 && selectedPos != position
            ) {
            val select = goodsAdapter?.getItem(selectedPos) as GuardGoods
            select.isSelected = false
            goodsAdapter?.setData(selectedPos, select)
        }
        // Also clears the older selection. For example, going from 0 to 2 and then tapping 1
        // clears row 2 through selectedPos and row 0 again through preSelectedPos, leaving pre=2
        // and selected=1.
        if (preSelectedPos != -1 && preSelectedPos != position
            ) {
            val select = goodsAdapter?.getItem(preSelectedPos) as GuardGoods
            select.isSelected = false
            goodsAdapter?.setData(preSelectedPos, select)
        }
        //set selected
        preSelectedPos = selectedPos
        selectedPos = position
        val select = goodsAdapter?.getItem(selectedPos) as GuardGoods
        select.isSelected = true

        goodsAdapter?.setData(selectedPos, select)

        LogUtil.debug(
            tag,
            "setViews,goodsAdapter,setOnItemChildClickListener," + "select=$select,preSelectedPos=$preSelectedPos,selectedPos=$selectedPos"
            )
        // The expiry text follows the adapter selection here and the fixed items in
        // refreshGoodsState.
        expireView?.text = "有效期至:${select?.expire}"

        // Records a stat event per selected index, only for viewers. Indexes above 2 record
        // nothing.
        if ((isMyLive != true)) {
            val countData: MutableMap<String, String> = LinkedHashMap()
            countData.put("userId", "" + LiveUserInfoCache.instance.liveParam?.selfUserId())
            when (selectedPos) {
                0 -> {
                    StatUtil.onEvent(53505005, countData)
                }
                1 -> {
                    StatUtil.onEvent(53405006, countData)
                }
                2 -> {
                    StatUtil.onEvent(53505007, countData)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Returns without doing anything if the activity is finishing or a dialog is already showing,
     * so a second call with new data is dropped while the first dialog is still up.
     */
    fun show(
        activity: Activity, data: GetGuardListResponse, isMyLive: Boolean,roomId: String,payFirst: Boolean
    ) {
        if (activity.isFinishing ) {
            return
        }
        if (dialog != null && dialog!!.isShowing) {
            return
        }

        // The singleton state must be written before the views are built, because bindViews,
        // initGoodViews and setViews read it.
        LiveGuardRechargeDialogUtil.activity = activity
        guardListResponse = data
        LiveGuardRechargeDialogUtil.isMyLive = isMyLive
        LiveGuardRechargeDialogUtil.roomId = roomId
        // Each successful show registers its own callback, and each callback removes itself when
        // its host activity is destroyed.
        watchActivity(activity)

        dialog = Dialog(activity, R.style.Dialog_Full_Screen)
        val content = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_live_guard_recharge, null)
        dialog?.setContentView(content)
        dialogView = content
        bindViews()
        initGoodViews()
        setViews()

        // Forces the content width to the screen width in pixels, so the bottom sheet spans the
        // full width.
        val layoutParams: ViewGroup.LayoutParams = content.getLayoutParams()
        layoutParams.width = activity.resources.displayMetrics.widthPixels
        content.setLayoutParams(layoutParams)

        dialog?.window?.setGravity(Gravity.BOTTOM)
        // 设置窗口弹出动画
        dialog?.window?.setWindowAnimations(R.style.BottomDialog_Animation)
        // 设置点击外部关闭弹窗
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()

    }

    /**
     * Dismisses first, then records the close event for viewers only.
     */
    private fun onCloseClick(view: View) {
        dismissDialog()
        if ((isMyLive != true)) {
            val countData: MutableMap<String, String> = LinkedHashMap()
            countData.put("userId", "" + LiveUserInfoCache.instance.liveParam?.selfUserId())
            StatUtil.onEvent(53505002, countData)
        }
    }


    /**
     * A request goes out only when selectedModel holds a goods, but the stat event below fires on
     * every tap, even when no request is sent.
     */
    private fun onRechargeClick(v: View) {
        if (selectedModel?.good != null) {
            GuardRequestManager.rechargeGuardGood(
                "$roomId",
                "${selectedModel?.good?.good_id}",
                { tipsData ->
                    if (tipsData.state == 200) {
                        if (ValidationUtils.isStringNotEmpty(tipsData.msg)) {
                            ToastUtil.showShortToast(activity, tipsData.msg)
                        }
                        if (tipsData.data?.dialog != null) {
                            showConsumeRemindDialog(tipsData.data!!.dialog!!)
                            if (tipsData.data!!.dialog!!.type == "interrupt") {
                            } else {
                                dismissDialog()
                            }
                        } else {
                            dismissDialog()
                        }
                    } else {
                        // On any other state, error_msg is shown, or a fixed "request failed,
                        // please try again later" text when it is empty.
                        var errorMsg = tipsData.data?.error_msg
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "请求失败,请稍后再试"
                        }
                        ToastUtil.showShortToast(activity, errorMsg)
                    }
                },
                { error -> ToastUtil.showShortToast(activity, error) })
        }
        if ((isMyLive != true)) {
            val countData: MutableMap<String, String> = LinkedHashMap()
            countData.put(
                "userId", "" + LiveUserInfoCache.instance.liveParam?.selfUserId()
            )
            StatUtil.onEvent(53505008, countData)
        }
    }

    /**
     * Builds a new reminder dialog on the stored activity each time. It does nothing once the
     * activity has been cleared after the host was destroyed.
     */
    fun showConsumeRemindDialog(dialogBean: LiveDialogBean) {
        val dialog = if (activity != null) {
            LiveConsumeRemindDialog(activity!!)
        } else {
            null
        }
        dialog?.showDialog(dialogBean)
    }

    /**
     * The reference is cleared only when the dialog was showing. A dialog that is not showing
     * stays referenced until the next show replaces it.
     */
    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Ties cleanup to the host's destruction, so the singleton does not keep that activity's
     * views.
     */
    private fun watchActivity(host: Activity) {
        val app = host.application
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {
                // Callbacks from other activities are ignored, and the callback unregisters itself
                // only for its own host.
                if (a !== host) return
                app.unregisterActivityLifecycleCallbacks(this)
                // If a later show has switched to another activity, that newer state is left
                // alone.
                if (LiveGuardRechargeDialogUtil.activity !== a) return
                // Drops the dialog and every view reference. guardListResponse, isMyLive and
                // roomId stay set until the next show overwrites them.
                dialog?.dismiss()
                dialog = null
                LiveGuardRechargeDialogUtil.activity = null
                dialogView = null
                closeView = null
                anchorAvatarView = null
                anchorNameView = null
                expireView = null
                goodsRecyclerView = null
                privilegeRecyclerView = null
                rechargeView = null
                goodViewModels = null
                goodsAdapter = null
                selectedModel = null
            }
        })
    }

    /**
     * Pairs one goods entry with the fixed views that display it.
     */
    class GoodViewModel(
        var good: GuardGoods? = null,
        var itemRoot: View? = null,
        var ivGood: ImageView? = null,
        var tvPrice: TextView? = null,
        var tvPriceOri: TextView? = null,
        var tvDiamondDesc: TextView? = null
    )


    /**
     * Row layout for the goods list. Taps on rl_guard_rule are reported as child clicks and reach
     * onGoodsItemChildClick through the listener set in setViews.
     */
    class GoodsAdapter : BaseQuickAdapter<GuardGoods, BaseViewHolder> {
        val activity: Activity?

        constructor(activity: Activity) : super(R.layout.item_dialog_live_guard_recharge) {
            this.activity = activity
            addChildClickViewIds(R.id.rl_guard_rule)
        }

        override fun convert(helper: BaseViewHolder,item: GuardGoods) {
            LogUtil.debug(LiveGuardRechargeDialogUtil.tag, "GoodsAdapter,convert,item= $item")
            val rlItemRule =
                helper.getView<View>(R.id.rl_guard_rule)
            val tvPrice =
                helper.getView<TextView>(R.id.tv_price_good)
            val tvOriPrice =
                helper.getView<TextView>(R.id.tv_price_good_ori)
            val tvGoodDesc =
                helper.getView<TextView>(R.id.tv_good_desc)
            // The selection is drawn as the row background. This row always shows profit, unlike
            // refreshGoodsState, which chooses between profit and profit_ori by isfirst.
            rlItemRule?.background = activity?.getDrawable(
                if (item?.isSelected == true) R.drawable.icon_select_pay else R.drawable.icon_select_nopay
            )
            tvPrice?.text = item.profit
            tvOriPrice?.text = item.profit_ori
            tvOriPrice?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
            tvGoodDesc?.text = item.days
            tvOriPrice?.visibility = if ("1" == item.isfirst) View.VISIBLE else View.GONE

        }
    }

    /**
     * Positions 0 to 2 set exactly one of the three flags. Any other value changes no flag but
     * still refreshes, and null returns at once.
     */
    class GoodClickListener(var position: Int?) : View.OnClickListener {

        override fun onClick(v: View?) {
            if (position == null) {
                return
            }
            when (position) {
                0 -> {
                    // With fewer than three goods, the goods entries are null and the ?. calls
                    // skip them.
                    LiveGuardRechargeDialogUtil.goodViewModels?.get(0)?.good?.isSelected = true
                    LiveGuardRechargeDialogUtil.goodViewModels?.get(1)?.good?.isSelected = false
                    LiveGuardRechargeDialogUtil.goodViewModels?.get(2)?.good?.isSelected = false
                }
                1 -> {
                    LiveGuardRechargeDialogUtil.goodViewModels?.get(0)?.good?.isSelected = false
                    LiveGuardRechargeDialogUtil.goodViewModels?.get(1)?.good?.isSelected = true
                    LiveGuardRechargeDialogUtil.goodViewModels?.get(2)?.good?.isSelected = false
                }
                2 -> {
                    LiveGuardRechargeDialogUtil.goodViewModels?.get(0)?.good?.isSelected = false
                    LiveGuardRechargeDialogUtil.goodViewModels?.get(1)?.good?.isSelected = false
                    LiveGuardRechargeDialogUtil.goodViewModels?.get(2)?.good?.isSelected = true
                }
                else -> {
                }
            }
            // Redraws the items and moves selectedModel and the expiry text to the newly selected
            // goods.
            LiveGuardRechargeDialogUtil.refreshGoodsState()
        }
    }

    /**
     * Shows each privilege's name and icon in a horizontal row.
     */
    class PrivilegeAdapter : BaseQuickAdapter<Privilege, BaseViewHolder> {
        val activity: Activity?

        constructor(
            activity: Activity
        ) : super(R.layout.item_dialog_live_guard_privilege) {
            this.activity = activity
        }

        override fun convert(
            helper: BaseViewHolder,
            item: Privilege
        ) {
            LogUtil.debug(LiveGuardRechargeDialogUtil.tag, "PrivilegeAdapter,convert,item= $item")
            val ivIcon =
                helper.getView<CircleImageView>(R.id.iv_privilege)
            val tvPrivilegeName =
                helper.getView<TextView>(R.id.tv_privilege)
            // A null name renders as the text "null" through the string template.
            tvPrivilegeName?.text = "${item.name}"
            // With a null icon, no load happens and the image view keeps whatever it last showed.
            item.icon?.let {
                ImageLoader.loadImageDefault(
                    MyApplication.getAppContext(),
                    it, R.drawable.avator_default, ivIcon)
            }
        }

    }

}
