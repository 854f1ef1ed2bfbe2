/*
 * Runs the live room's gift panel as a bottom-anchored dialog: tabs of gifts, the diamond balance,
 * wealth level progress and the free luck count, with the selected gift sent through
 * GiftWallPresenter. The presenter reports config, list and send results back through the
 * GiftWallView callbacks, which write them into GiftWallCache. refreshGiftWall then redraws the
 * panel from that cache, but only once the view exists. Gift taps arrive over EventBus as
 * EventClickGiftItemBean and set selectedGift, giftCount and the wealth preview, which the send
 * button and onGiftSent later read. The host is told of certain taps, of view creation and of
 * destruction through the four actions of FourActionCallbacks.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import analytics2.StatUtil
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import app.live.ui.GiftWallPresenter
import app.live.ui.GiftWallView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.SendGiftRes
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.GiftInfos
import cn.galvivo.modules.live_trtc.bean.GiftWallConfig
import cn.galvivo.modules.live_trtc.bean.GiftWallGiftListBean
import cn.galvivo.modules.live_trtc.bean.GiftWallTagConfig
import cn.galvivo.modules.live_trtc.bean.GiftWallWealthInfo
import cn.galvivo.modules.live_trtc.bean.LiveDialogBean
import cn.galvivo.modules.live_trtc.event.EventClickGiftItemBean
import cn.galvivo.modules.live_trtc.presenter.GiftWallCache
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.fragment.LiveTrtcGiftWallFragment
import cn.galvivo.modules.live_trtc.ui.views.GiftGroupSelectView
import cn.galvivo.modules.live_trtc.ui.views.IntIntCallBack
import cn.galvivo.modules.live_trtc.ui.views.ShineTextView
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.ui.activity.VipOrderActivity
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter
import cn.galvivo.modules.short_film.bean.FragmentItem
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.SpanUtils
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts both as the dialog and as the GiftWallView the presenter reports to, so presenter
 * callbacks, EventBus events and click listeners all share the mutable fields below.
 */
@SensorsDataFragmentTitle(title = "送礼页面")
class LiveTrtcGiftWallDialog : DialogFragment(), GiftWallView {
    companion object {
        val TAG = "LiveTrtcGiftWallDialog---"
    }

    /**
     * Parent and root handed to GiftGroupSelectView's factory in setupListeners; onCreateView must
     * bind both before that call.
     */
    var groupSelectParent: RelativeLayout? = null
    var constraintRoot: ConstraintLayout? = null

    var toggleLayout: LinearLayout? = null
    var sendButton: TextView? = null
    var chargeButton: ShineTextView? = null
    var groupSelectView: GiftGroupSelectView? = null
    var nobleIcon: ImageView? = null
    var firstChargeIcon: RoundRectImageView? = null
    var wealthText: TextView? = null
    var wealthIcon: ImageView? = null
    var upgradeText: TextView? = null
    var wealthProgress: ProgressBar? = null
    var diamondCount: TextView? = null
    var luckCountText: TextView? = null
    var luckDrawText: TextView? = null
    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null

    var groupArrow: ImageView? = null // 连击数选择箭头

    //气泡
    var bubbleImage: ImageView? = null
    var bubbleLayout: RelativeLayout? = null
    var bubbleText: TextView? = null

    // 未结束的抽奖动画次数
    var pendingLuckDraws = 0

    /**
     * Replaced by initPresenter, which first detaches the previous instance with clearView.
     */
    var presenter: GiftWallPresenter? = null
    /**
     * Snapshots of GiftWallCache taken in refreshGiftWall; giftList is also set from each loaded
     * tab list in onGiftListLoaded and is what selectGift searches.
     */
    var tagConfigs: List<GiftWallTagConfig>? = null
    var giftList: MutableList<GiftInfos.GiftItem>? = null
    var wealthInfo: GiftWallWealthInfo? = null

    /**
     * The three tab collections are filled together, once, in tag_config order, and cleared
     * together in onDestroy. fragments[0] is the tab that gets the recommended list and the
     * luck-link updates. If two tags share a gift_tag, only the later fragment stays in the map.
     */
    var fragments: ArrayList<LiveTrtcGiftWallFragment> = arrayListOf()
    val fragmentItems: ArrayList<FragmentItem> = arrayListOf()
    var fragmentsByTag: HashMap<String, LiveTrtcGiftWallFragment> = hashMapOf()

    /**
     * Position picked in the group selector, passed as the count when sending; reset to 0 on each
     * new selection.
     */
    var giftCount = 0
    var selectedGift: GiftInfos.GiftItem? = null
    var viewReady = false // View已准备好
    var selectedPage = 0 // 所选中tab
    /**
     * onPageSelected hides the group selector whenever the selected page differs from this; -1
     * means no selector has been opened yet.
     */
    var lastSelectedPage = -1 // 展示连击组时所在的tab
    var experienceRate = 0.00 // 经验加成比例
    /**
     * Last quantity given to updateWealthProgress; onGiftSent reuses it to redraw the preview
     * after a send.
     */
    var sendCount: Int = 1
    /**
     * Free luck credits taken from the config or from the last type 5 send result; calcGiftCost
     * subtracts them from the diamond total.
     */
    var luckCount = 0

    /**
     * Host callbacks: firstAction on a type 300 gift tap, secondAction from either first-recharge
     * entry, thirdAction once the view exists, fourthAction on destroy.
     */
    private var callBack: FourActionCallbacks? = null

    /**
     * Evaluated at construction from the live parameters, 0 when there are none; onViewCreated
     * later overrides it with the room_id argument.
     */
    var roomId = let {
        LiveUserInfoCache.getLiveParam()?.room_id ?: 0
    }
    /**
     * Both first-recharge fields are read from arguments in onViewCreated, before setupListeners
     * applies them to the icon.
     */
    var showFirstRecharge: Boolean = false // 是否需要展示首充入口
    var firstRechargeIconUrl: String = ""

    /**
     * Runs after the fields above but before the first-recharge fields are initialised. The
     * presenter therefore starts fetching the config and the recommended list as soon as the
     * object is created, before any view exists.
     */
    init {
        initPresenter()
    }

    /**
     * 计算礼物还需要支付的钻石
     * = (礼物数量 * 礼物钻石价格 - 福利卡次数) * (1 + 经验加成比率)
     */
    fun calcGiftCost(count: Int): Int {
        // With no selection the price is 0, so the cost is always 0. Example: price 10, count 3,
        // luckCount 5, experienceRate 0.2 gives (30 - 5) * 1.2 = 30. With luckCount of 30 or more
        // the credits cover everything and the result is 0. toInt truncates toward zero.
        val giftPrice = selectedGift?.price ?: 0
        val luckCount = luckCount
        return if (luckCount >= giftPrice * count) {
            0
        } else {
            ((count * giftPrice - luckCount) * (1 + experienceRate)).toInt()
        }
    }

    /** 关闭首充入口 */
    /** Closes the panel when it is showing (the room hides its gift views). */
    fun hidePanel() {
        // isAdded skips calls made while the dialog is not attached. dismissAllowingStateLoss also
        // works after the host has saved its state, where dismiss would throw.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    fun hideFirstRecharge() {
        setFirstRechargeVisible(false)
    }

    fun openDiamondGoods() {
        // Does nothing once detached, because context is then null.
        context?.apply {
            DiamondGoodsActivity.showActivity(this, "live_diamond")
        }
    }

    /**
     * Re-reads the room id only while it is still 0, so a room id set from arguments is kept. The
     * old presenter is detached before the new one replaces it. Each call issues fresh config and
     * recommended-list requests, answered in onGiftWallConfigLoaded and onGiftListLoaded.
     */
    fun initPresenter() {
        if (roomId == 0) roomId =
            LiveUserInfoCache.getLiveParam()?.room_id ?: 0
        presenter?.clearView()
        presenter = GiftWallPresenter(this, roomId).apply {
            fetchGiftWallConfig()
        }
        presenter?.fetchGiftList("recommended")
    }

    /**
     * Delegates to LiveConsumeRemindDialog; without a context nothing is shown.
     */
    override fun showDialog(dialogBean: LiveDialogBean) {
        context?.let {
            LiveConsumeRemindDialog(it)
        }?.showDialog(dialogBean)
    }

    /**
     * Shows a non-cancelable confirm dialog. Only confirm acts: it opens VipOrderActivity with the
     * arguments shown and logs stat event 10024.
     */
    override fun onLoginExpired() {
        val commonDialog = CommonDialog(context).apply {
            message =
                "这是星影超级会员专属礼物\n 立即开通使用该礼物？"
            title = MyApplication.getToString(R.string.prompt)
            cancelText = MyApplication.getToString(R.string.dialog_cancel)
            confirmText = MyApplication.getToString(R.string.open_now)
            setCancelable(false)
            listener = object : CommonDialog.ActionListener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    VipOrderActivity.showActivity(this@LiveTrtcGiftWallDialog.context, "live", 3)
                    StatUtil.onEvent(10024)
                }
            }
        }
        commonDialog.show()
    }

    /**
     * Called from onViewCreated after the arguments are read. It wires the clicks, builds the
     * group selector and ends with a full refreshGiftWall, which needs viewReady to be true
     * already.
     */
    fun setupListeners() {
        // 充值
        chargeButton?.setOnClickListener {
            // showFirstRecharge picks the path; both paths log the same event with a different
            // status value.
            if (showFirstRecharge) {
                callBack?.secondAction?.invoke()
                //埋点-直播间首充入口
                StatUtil.trackKeyValueEvent(
                    "live_detail_charge_click",
                    KeyValueEvent("status", "first_charge")
                )
            } else {
                openDiamondGoods()
                //埋点-直播间充值入口
                StatUtil.trackKeyValueEvent(
                    "live_detail_charge_click",
                    KeyValueEvent("status", "charge")
                )
            }

        }

        // 连击数选择组
        toggleLayout?.setOnClickListener {
            // The selector is created further down in this method, so it is assigned by the time a
            // click arrives whenever a context was present.
            if (groupSelectView!!.visibility == View.GONE) {
                groupSelectView!!.visibility = View.VISIBLE
            } else {
                groupSelectView!!.visibility = View.GONE
            }
        }

        // 发送
        sendButton?.setOnClickListener { sendSelectedGift() }

        // 是否显示首充入口
        setFirstRechargeVisible(showFirstRecharge)

        // 贵族
        nobleIcon?.setOnClickListener {
            // Jumps to the route from the cached config, then closes the panel.
            UnifyJumpHandler.INS.jump(context, GiftWallCache.getConfig()?.noble_route, false)
            dismiss()

        }

        // 首充
        firstChargeIcon?.setOnClickListener {
            callBack?.secondAction?.invoke()
        }

        // 连击数组选择组 外部lambda
        val intIntCallBack = IntIntCallBack().apply {
            // giftNumber is the quantity shown in wealthText and used for the preview, while
            // groupPosition becomes giftCount, the value later sent. The fallbacks apply when no
            // wealth info is cached.
            callback = { giftNumber, groupPosition ->
                groupSelectView?.visibility = View.GONE
                giftCount = groupPosition

                wealthText?.text = "$giftNumber"
                updateWealthProgress(
                    giftNumber,
                    wealthInfo?.wealth_total_value ?: 1,
                    wealthInfo?.wealth_upgrade_value ?: 0
                )
            }
        }

        // Needs groupSelectParent and constraintRoot from onCreateView; stays null when there is
        // no context.
        groupSelectView = context?.let {
            GiftGroupSelectView.FACTORY.create(it, groupSelectParent!!, constraintRoot!!, intIntCallBack)
        }
        refreshGiftWall()
    }

    /**
     * Called only for type 5 results from onGiftSent. luckCount takes the new free count at once,
     * so the next calcGiftCost uses it, while the visible count text may wait for the animation.
     */
    fun handleLuckResult(sendGiftResult: SendGiftRes?) {
        luckCount = sendGiftResult?.incr_free_luck ?: 0

        // 幸运值链接非空时更新福袋数据
        if (ValidationUtils.isStringNotEmpty(sendGiftResult?.luck_rate_url) && fragments.size == 3) {
            val popularGifts = fragments[0].giftList

            // Stays 0 when the selected gift is not in that list, so the first item is refreshed
            // instead.
            var notifyItemIndex = 0 // 刷新哪个item
            if (ValidationUtils.isCollectionNotEmpty(popularGifts)) {
                for (i in 0 until popularGifts!!.size) {
                    val gift = popularGifts[i]
                    if (TextUtils.equals(
                            gift.gift_id,
                            selectedGift?.gift_id
                        )
                    ) {
                        gift.isSelect = true
                        notifyItemIndex = i
                        gift.luck_rate_url = sendGiftResult?.luck_rate_url
                        break
                    }
                }
            }
            popularGifts?.let { fragments[0].updateGiftItem(it, notifyItemIndex) }
        }

        // Timeline per result: at 50 ms the +N label fades in. At 1950 ms the pending counter
        // drops, and the label fades out only if no later draw is still pending. At 2050 ms the
        // count text shows this result's string. Example: two draws 1 s apart raise the counter to
        // 2; the first 1950 ms timer leaves 1, so the label stays, and the second brings it to 0
        // and fades it.
        if ((sendGiftResult?.draw_luck_total ?: 0) > 0) {
            // 获得福袋，不刷新luckCountText，先展示动画
            MyApplication.getUiHandler().postDelayed({
                luckDrawText?.visibility = View.VISIBLE
                luckDrawText?.text = '+'.toString() + (sendGiftResult?.draw_luck_total ?: 0)
                luckDrawText?.animate()?.alpha(1F)?.setDuration(100)?.start()
            }, 50)

            pendingLuckDraws++
            MyApplication.getUiHandler().postDelayed({
                pendingLuckDraws--
                if (pendingLuckDraws <= 0) {
                    luckDrawText?.animate()?.alpha(0F)?.setDuration(100)?.start()
                }
            }, 1950)
            MyApplication.getUiHandler().postDelayed({
                luckCountText?.text =
                    sendGiftResult?.incr_free_luck_str //隐藏动画结束后再更新 luckCount
            }, 2050)

        } else {
            // No draw: the count text updates at once and the label is hidden.
            luckCountText?.text = sendGiftResult?.incr_free_luck_str
            luckDrawText?.visibility = View.GONE
        }
    }

    /**
     * Redraws the panel only from GiftWallCache, so presenter results must be cached before
     * calling. Does nothing until onViewCreated sets viewReady. A giftTag of "box" skips the
     * wealth and luck section. Each full pass also resets giftList to the cached recommended list.
     */
    fun refreshGiftWall(giftTag: String = "") {
        if (!viewReady) {
            return
        }
        tagConfigs = GiftWallCache.getConfig()?.tag_config
        wealthInfo = GiftWallCache.getConfig()?.wealth_info
        giftList = GiftWallCache.getGiftList()?.gift_list
        diamondCount?.text = GiftWallCache.getConfig()?.diamond_count ?: "0"
        if (!TextUtils.equals(giftTag, "box")) {
            // The URL field wins over the plain icon field when it is non-empty; onGiftSent
            // follows the same rule.
            if (ValidationUtils.isStringNotEmpty(wealthInfo?.wealth_level_icon_url)) {
                ImageLoader.loadImageSimple(
                    context, wealthInfo?.wealth_level_icon_url,
                    wealthIcon
                )
            } else {
                ImageLoader.loadImageSimple(context, wealthInfo?.wealth_level_icon, wealthIcon)
            }
            upgradeText?.text = wealthInfo?.wealth_upgrade_text
            // 财富值进度
            wealthProgress?.progress = ((wealthInfo?.wealth_progress ?: 0F) * 100).toInt()
            wealthProgress?.secondaryProgress = 0
            // 幸运值次数
            luckCountText?.text = GiftWallCache.getConfig()?.luck_count_str
        }
        // 贵族开关
        if (GiftWallCache.getConfig()?.noble_switch == true) {
            nobleIcon?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, GiftWallCache.getConfig()?.noble_url, nobleIcon)
        } else {
            nobleIcon?.visibility = View.GONE
        }

        // tab资源准备不充分/不存在，无法初始化fragments
        if (ValidationUtils.isCollectionEmpty(tagConfigs) ||
            ValidationUtils.isCollectionEmpty(giftList)
        ) {
            // Without tags or the recommended list the tabs stay unbuilt; a later refresh tries
            // again.
            return
        }

        // Tabs are built only while fragmentItems is empty, so later calls only refresh their
        // content.
        if (ValidationUtils.isCollectionEmpty(fragmentItems)) {
            for (index in tagConfigs!!.indices) {
                val tagConfig = tagConfigs!![index]
                val fragment = LiveTrtcGiftWallFragment()
                val bundle = Bundle()
                // Each tab fragment receives its room, tag and index through its arguments.
                bundle.putInt("room_id", roomId)
                bundle.putString("gift_tag", tagConfig.gift_tag)
                bundle.putInt("position", index)
                fragment.arguments = bundle
                fragments.add(fragment)
                fragmentItems.add(FragmentItem(fragment, tagConfig.name))
                // A null gift_tag is keyed as an empty string, the same fallback onGiftSent uses
                // to look a tab up.
                fragmentsByTag[tagConfig.gift_tag ?: ""] = fragment
            }

            val adapter = TabFragmentPageAdapter(childFragmentManager, fragmentItems, 1)
            viewPager?.adapter = adapter
        }
        // On every pass that reaches here, the first tab receives the cached recommended list.
        giftList?.let { fragments[0].updateGifts(it) } // 更新第一个tag的giftList
        // Read before the tabs are rebuilt, so the highlighted tab matches the pager's current
        // page.
        val tabIndex = viewPager?.currentItem ?: 0
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            @SuppressLint("Range")
            override fun onPageSelected(position: Int) {
                // Hides the group selector once the user leaves the tab on which it was opened.
                selectedPage = position
                if (lastSelectedPage != selectedPage) {
                    groupSelectView?.visibility = View.GONE
                }
            }
        })
        // setupWithViewPager recreates the tabs from the adapter, so the custom tab views below
        // are inflated again on each pass.
        tabLayout?.setupWithViewPager(viewPager)
        val tabCount = tabLayout?.tabCount ?: 0
        for (i in 0 until tabCount) {
            val tab = tabLayout?.getTabAt(i)
            if (tab != null) {
                val view: View =
                    LayoutInflater.from(context).inflate(R.layout.item_tab_children, null)
                val title = view.findViewById<TextView>(R.id.tv_title)
                val under = view.findViewById<RoundRectImageView>(R.id.iv_lineImg)
                // The current page's colour and underline are set by hand here; the selection
                // listener below keeps them in step afterwards.
                title.setTextColor(
                    resources.getColor(if (i == tabIndex) R.color.color_e6316e else R.color.color_999999
                    )
                )
                title.text = fragmentItems[i].name
                tab.customView = view
                if (i == tabIndex) {
                    under.visibility = View.VISIBLE
                } else {
                    under.visibility = View.GONE
                }
            }
        }

        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.let {
                    val title = it.findViewById<TextView>(R.id.tv_title)
                    val under = it.findViewById<RoundRectImageView>(R.id.iv_lineImg)
                    title.setTextColor(resources.getColor(R.color.color_e6316e))
                    under.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.let {
                    val title = it.findViewById<TextView>(R.id.tv_title)
                    val under = it.findViewById<RoundRectImageView>(R.id.iv_lineImg)
                    title.setTextColor(resources.getColor(R.color.color_999999))
                    under.visibility = View.GONE
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * type only picks the presenter call: "box" opens a box with id, anything else sends id as a
     * gift. The presenter is rebuilt first if it is missing or was made with room 0.
     */
    fun loadGifts(type: String = "recommended", id: String?) {
        if (presenter == null || roomId == 0) {
            initPresenter()
        }

        if (type == "box") {
            presenter?.openBox(id)
        } else {
            presenter?.sendGift(id)
        }
    }

    /**
     * Sends the current selection with giftCount, the selector position, which is 0 unless a group
     * was picked. The result comes back in onGiftSent.
     */
    fun sendSelectedGift() {
        if (selectedGift == null) {
            ToastUtils2.showShortToast(
                context,
                MyApplication.getToString(R.string.please_select_goods)
            )
            return
        }

        if (presenter == null || roomId == 0) {
            initPresenter()
        }
        //埋点-直播间送礼发送（启用/停用/发送)
        when (selectedGift?.flag) {
            "启用" -> {
                StatUtil.trackKeyValueEvent(
                    "live_detail_send_gift_click",
                    KeyValueEvent("gift_id", selectedGift?.gift_id),
                    KeyValueEvent("status", "enable")
                )
            }
            "停用" -> {
                StatUtil.trackKeyValueEvent(
                    "live_detail_send_gift_click",
                    KeyValueEvent("gift_id", selectedGift?.gift_id),
                    KeyValueEvent("status", "disable")
                )
            }
            else -> {
                StatUtil.trackKeyValueEvent(
                    "live_detail_send_gift_click",
                    KeyValueEvent("gift_id", selectedGift?.gift_id),
                    KeyValueEvent("status", "send")
                )
            }
        }

        // Boxes are sent by box_id; other gifts by gift_id together with their type, which
        // defaults to 0.
        if (TextUtils.equals("box", selectedGift?.gift_tag)) {
            presenter?.openBox(
                selectedGift?.box_id,
                giftCount
            )
        } else {
            presenter?.sendGift(
                selectedGift?.gift_id,
                giftCount,
                selectedGift?.type ?: 0
            )
        }
    }

    fun setCallBack(callBack: FourActionCallbacks) {
        this.callBack = callBack
    }

    /**
     * Stores the flag that the charge button reads and shows or hides the icon. The icon URL must
     * already be set, as it is from arguments in onViewCreated.
     */
    fun setFirstRechargeVisible(visible: Boolean) {
        showFirstRecharge = visible
        if (visible) {
            firstChargeIcon?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, firstRechargeIconUrl, firstChargeIcon)
        } else {
            firstChargeIcon?.visibility = View.GONE
        }
    }

    // 礼物发送结果
    override fun onGiftSent(
        isSuccess: Boolean,
        sendGiftResult: SendGiftRes?,
        type: Int
    ) {
        // The result is copied into the cached config first, so any later refreshGiftWall, which
        // reads only the cache, shows the new balance and wealth state. Missing values fall back
        // to "0", 0 and a total of 1.
        GiftWallCache.getConfig()?.also { it.diamond_count = sendGiftResult?.diamond_count ?: "0" }
        // type==5 特殊处理
        if (type == 5) {
            GiftWallCache.getConfig()?.also {
                it.luck_rate_url = sendGiftResult?.luck_rate_url
                it.luck_count_str = sendGiftResult?.incr_free_luck_str
                it.luck_count = sendGiftResult?.incr_free_luck ?: 0
                it.draw_luck_total = sendGiftResult?.draw_luck_total ?: 0
            }
        }
        GiftWallCache.getConfig()?.wealth_info?.let { wealth_info ->
            wealth_info.wealth_level_icon = sendGiftResult?.wealth_level_icon
            wealth_info.wealth_level_icon_url = sendGiftResult?.wealth_level_icon_url
            wealth_info.wealth_upgrade_text = sendGiftResult?.wealth_upgrade_text
            wealth_info.wealth_progress = sendGiftResult?.wealth_progress
            wealth_info.wealth_upgrade_value = sendGiftResult?.wealth_upgrade_value ?: 0
            wealth_info.wealth_total_value = sendGiftResult?.wealth_total_value ?: 1
        }
        // 可用免费礼物数量更新
        val needUpdateGift = selectedGift?.gift_id == sendGiftResult?.gift_id
        // The ids are compared as nullable strings, so two missing ids also count as a match. Only
        // the tab holding the selected gift is refreshed.
        if (needUpdateGift) {
            selectedGift?.also {
                it.available_free_count = sendGiftResult?.available_free_count ?: 0 // 可用免费礼物数量
            }
            val fragment = fragmentsByTag[(selectedGift?.gift_tag ?: "")]
            fragment?.refreshAdapter()
        }

        // Runs after the cache update, so the cached luck fields already match what the animation
        // shows.
        if (type == 5) handleLuckResult(sendGiftResult)

        diamondCount?.text = sendGiftResult?.diamond_count ?: "0"
        // 更新财富值图标
        if (ValidationUtils.isStringNotEmpty(sendGiftResult?.wealth_level_icon_url)) {
            ImageLoader.loadImageSimple(
                context, sendGiftResult?.wealth_level_icon_url,
                wealthIcon
            )
        } else {
            ImageLoader.loadImageSimple(context, sendGiftResult?.wealth_level_icon, wealthIcon)
        }
        // 更新底部展示文案
        upgradeText?.text = sendGiftResult?.wealth_upgrade_text
        // 更新等级进度条
        wealthProgress?.progress = ((sendGiftResult?.wealth_progress ?: 0F) * 100).toInt()

        // Redraws the preview for the last chosen quantity against the new totals.
        updateWealthProgress(
            sendCount,
            sendGiftResult?.wealth_total_value ?: 1,
            sendGiftResult?.wealth_upgrade_value ?: 0
        )

        // The server can ask for the selected gift's tab to be reloaded; the reply arrives in
        // onGiftListLoaded.
        if (sendGiftResult?.force_refresh_gift_list == 1) {
            presenter?.fetchGiftList(selectedGift?.gift_tag ?: "")
        }
    }


    /**
     * Empty text makes the bubble INVISIBLE, so it keeps its space. Otherwise the text and link
     * text are joined, with the colour set after appending the link so it styles that segment. A
     * tap follows route and logs event 53008003 with the gift id; a null id is logged as the
     * string "null".
     */
    fun showBubble(
        text: String?,
        textLink: String?,
        route: Map<*, *>?,
        giftID: String?
    ) {
        if (TextUtils.isEmpty(text)) {
            bubbleLayout?.visibility = View.INVISIBLE
        } else {
            bubbleLayout?.visibility = View.VISIBLE
            val content = "" + text
            val pinkText = textLink ?: ""
            val sb = SpanUtils()
                    .append(content)
                    .append(pinkText)
                    .setForegroundColor(Color.parseColor("#546c98"))
                    .create()
            bubbleText?.text = sb
            bubbleLayout?.setOnClickListener {
                UnifyJumpHandler.INS.jump(context, route, true)

                //记录跳转埋点
                val map = HashMap<String, String>()
                map["gift_id"] = "" + giftID
                StatUtil.onEvent(53008003, map)
            }
        }
    }

    /**
     * Refetches only the config, not the list; the reply redraws the panel through
     * onGiftWallConfigLoaded.
     */
    fun refreshGiftList() {
        if (presenter == null || roomId == 0) {
            initPresenter()
        }

        presenter?.fetchGiftWallConfig()
    }

    /**
     * Shows or hides the arrow and the toggle that opens the selector, not the selector itself.
     */
    fun setGroupSelectVisible(visible: Boolean) {
        groupArrow?.visibility = if (visible) View.VISIBLE else View.GONE
        toggleLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Draws the wealth a pending send would add as the bar's secondary layer, on top of the
     * current progress. Type 5 gifts use calcGiftCost, so luck credits lower the preview; other
     * gifts use count * price * (1 + rate). Example: price 10, count 3, rate 0, total 1000 gives
     * value 30 and 3000 / 1000 = 3, so a bar at 40 shows 43. With total 5000 the integer share is
     * 0, yet a non-zero value still adds 1.
     */
    fun updateWealthProgress(count: Int, totalValue: Int, upgradeValue: Int) {
        // Returns when nothing is selected or the total is 0; the second check also keeps the
        // division below from dividing by zero.
        if (selectedGift == null || totalValue == 0) {
            return
        }
        sendCount = count
        val currentValue = if (selectedGift?.type == 5) {
            calcGiftCost(sendCount)
        } else {
            (count * (selectedGift?.price ?: 0) * (1 + experienceRate)).toInt()
        }
        var currentProgress = wealthProgress?.progress ?: 0
        val currentSupPro = (currentValue * 100) / totalValue
        if (currentValue == 0) {
            currentProgress += 0
        } else if (currentSupPro < 1) {
            currentProgress += 1
        } else {
            currentProgress += currentSupPro
        }
        if (upgradeValue < currentValue) {
            upgradeText?.text = "+${currentValue}财富值, 升级到下一财富等级"
            currentProgress = 100
        } else {
            upgradeText?.text = "+${currentValue}财富值"
        }
        wealthProgress?.secondaryProgress = currentProgress
    }

    /**
     * Caches the config before refreshing, because refreshGiftWall reads only the cache; luckCount
     * and experienceRate are reset from it.
     */
    override fun onGiftWallConfigLoaded(isSuccess: Boolean, result: GiftWallConfig?) {
        experienceRate = result!!.experience_rate
        GiftWallCache.setConfig(result)
        luckCount = result.luck_count
        refreshGiftWall()
    }

    // 礼物列表加载完成，刷新对应tab
    override fun onGiftListLoaded(
        isSuccess: Boolean,
        result: GiftWallGiftListBean?,
        giftTag: String
    ) {
        // Only the recommended list is cached; other tabs' lists go straight to their fragments.
        if (giftTag == "recommended") {
            GiftWallCache.setGiftList(result)
        }

        giftList = result?.gift_list
        if (ValidationUtils.isCollectionNotEmpty(giftList)) {
            // Restores the selection mark on reloaded items. Box tabs match by box_id and also
            // reset the send button label; other tabs match by gift_id.
            for (gift in giftList!!) {
                if (giftTag == "box") {
                    if (TextUtils.equals(
                            gift.box_id,
                            selectedGift?.box_id
                        )
                    ) {
                        gift.isSelect = true
                        sendButton?.text = gift.flag ?: "发送"
                    }
                } else {
                    if (TextUtils.equals(
                            gift.gift_id,
                            selectedGift?.gift_id
                        )
                    ) {
                        gift.isSelect = true
                    }
                }
            }
        }
        // An unknown tag finds no fragment, so that list is not shown.
        val fragment = fragmentsByTag[giftTag]
        giftList?.let { fragment?.updateGifts(it) }

        // With viewReady set, this also resets giftList to the cached recommended list.
        refreshGiftWall(giftTag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LiveDialog)
        // Paired with the unregister in onDestroy; gift taps reach onEventClickGiftItemBean only
        // while registered.
        EventBus.getDefault().register(this)
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Binds every view field; setupListeners and refreshGiftWall, run later from
        // onViewCreated, rely on these.
        val view = inflater.inflate(R.layout.dialog_live_trtc_gift_wall, container, false)
        groupSelectParent = view.findViewById(R.id.group_select_parent)
        constraintRoot = view.findViewById(R.id.constraintRoot)
        chargeButton = view.findViewById(R.id.charge_text)
        toggleLayout = view.findViewById(R.id.toggle_layout)
        sendButton = view.findViewById(R.id.send_text)
        nobleIcon = view.findViewById(R.id.noble_icon)
        firstChargeIcon = view.findViewById(R.id.first_recharge_icon)
        wealthText = view.findViewById(R.id.wealth_text)
        wealthIcon = view.findViewById(R.id.wealth_icon)
        upgradeText = view.findViewById(R.id.upgrade_text)
        wealthProgress = view.findViewById(R.id.wealth_progress)
        diamondCount = view.findViewById(R.id.diamond_count)
        luckCountText = view.findViewById(R.id.luck_count_text)
        luckDrawText = view.findViewById(R.id.luck_draw_text)
        viewPager = view.findViewById(R.id.view_pager)
        tabLayout = view.findViewById(R.id.tab_layout)
        groupArrow = view.findViewById(R.id.group_arrow)
        bubbleImage = view.findViewById(R.id.bubble_img)
        bubbleLayout = view.findViewById(R.id.bubble_layout)
        bubbleText = view.findViewById(R.id.bubble_text)

        return view
    }

    /**
     * Clearing the tab collections leaves fragmentItems empty, so any later refreshGiftWall would
     * build the tabs anew. viewReady false stops refreshGiftWall from touching views. The
     * presenter is detached, the host is told through fourthAction, and the registration from
     * onCreate is removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        fragments.clear()
        fragmentItems.clear()
        fragmentsByTag.clear()
        groupSelectView = null
        viewReady = false
        selectedGift = null
        presenter?.clearView()
        giftList = null
        callBack?.fourthAction?.invoke()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Selects the gift with this id in the loaded list as a tap on it would (the lucky bag dialog's
     * choice); a gift not in the list selects nothing.
     */
    fun selectGift(giftId: String) {
        val gift = giftList?.firstOrNull { it.gift_id == giftId } ?: return
        onEventClickGiftItemBean(EventClickGiftItemBean(giftItem = gift))
    }

    /**
     * Handles a gift tap from any tab and from selectGift. Types 300 and 10 hand off, through
     * firstAction or a jump to bubble_route, and close the dialog without updating the panel;
     * selectedGift is still assigned before that.
     */
    @Subscribe
    fun onEventClickGiftItemBean(event: EventClickGiftItemBean) {
        selectedGift = event.giftItem
        // 点击首充礼物：回调并关闭弹窗
        selectedGift?.apply {
            if (type == 300) {
                callBack?.firstAction?.invoke()
                dismiss()
                return
            } else if (type == 10) {
                UnifyJumpHandler.INS.jump(context, bubble_route, false)
                dismiss()
                return
            }
        }
        // A new selection starts at quantity 1 and group position 0.
        wealthText?.text = "1"
        giftCount = 0

        // The selector opens only for group-sendable gifts with a non-empty group config. The
        // current tab is remembered, so leaving it hides the selector.
        if (selectedGift?.group_send == 1 && ValidationUtils.isCollectionNotEmpty(selectedGift?.group_config)) {
            setGroupSelectVisible(true)
            groupSelectView?.setGroupItems(selectedGift?.group_config)
            lastSelectedPage = selectedPage
            groupSelectView?.visibility = View.VISIBLE
        } else {
            setGroupSelectVisible(false)
            groupSelectView?.visibility = View.GONE
        }

        // 气泡条展示
        showBubble(
            selectedGift?.bubble_text,
            selectedGift?.bubble_link_text,
            selectedGift?.bubble_route,
            selectedGift?.gift_id
        )

        // sendButton文案
        sendButton?.text = selectedGift?.flag ?: "发送"

        // 气泡单条展示,image不为空时候优先展示image
        if (ValidationUtils.isStringNotEmpty(selectedGift?.bubble_image)) {
            // Runs after showBubble, so an image bubble hides the text bubble that call may just
            // have shown.
            bubbleImage?.visibility = View.VISIBLE
            bubbleLayout?.visibility = View.INVISIBLE
            ImageLoader.loadImageSimple(context, selectedGift?.bubble_image, bubbleImage)
            bubbleImage?.setOnClickListener {
                UnifyJumpHandler.INS.jump(context, selectedGift?.bubble_route, false)
            }
        } else {
            bubbleImage?.visibility = View.GONE
        }

        // Previews quantity 1 against the cached wealth totals.
        updateWealthProgress(
            1,
            wealthInfo?.wealth_total_value ?: 1,
            wealthInfo?.wealth_upgrade_value ?: 0
        )

    }

    /**
     * Forwards hidden changes to the analytics fragment tracker; onPause, onResume and
     * setUserVisibleHint forward their events the same way.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart. The panel spans the full width, wraps its content
        // at the bottom of the screen and closes on an outside tap.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setWindowAnimations(R.style.LiveDialogAnimation)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set first so refreshGiftWall, called from setupListeners, does not return early.
        viewReady = true
        val defaultRoomId = LiveUserInfoCache.getLiveParam()?.room_id ?: 0
        // The room_id argument wins, then the live parameters, then 0.
        roomId = arguments?.getInt("room_id", defaultRoomId) ?: defaultRoomId
        showFirstRecharge = arguments?.getBoolean("show_first_recharge", false) ?: false
        firstRechargeIconUrl = arguments?.getString("first_recharge_icon_url", "") ?: ""
        // Arguments are read before this and before setupListeners, which applies
        // showFirstRecharge.
        callBack?.thirdAction?.invoke()
        setupListeners()
        // Rebuilt after roomId is final, so requests use the argument's room; this detaches the
        // presenter made at construction.
        initPresenter()

        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Same non-cancelable confirm pattern as onLoginExpired, but the message comes from resources
     * and confirm opens the diamond goods page.
     */
    override fun onLoginRequired() {
        val commonDialog = CommonDialog(context).apply {
            message =
                MyApplication.getToString(R.string.live_gift_need_vip_message)
            title =
                MyApplication.getToString(R.string.prompt)
            cancelText =
                MyApplication.getToString(R.string.dialog_cancel)
            confirmText =
                MyApplication.getToString(R.string.open_now)
            setCancelable(false)
            listener = object : CommonDialog.ActionListener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    openDiamondGoods()
                }
            }
        }
        commonDialog.show()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
