/*
 * Builds a bottom-anchored gift wall dialog for a live room. It reads config and the gift list
 * from GiftWallCache, splits gifts into pages of eight, wraps each page in a four-column grid, and
 * pages through the grids with a ViewPager under a row of tag tabs and a bar-shaped page
 * indicator. Data flows from loadGiftData to distributeGifts to refreshGiftViewPage, which
 * flattens every tab's pages into allGiftPages and hands matching grids to GiftGridPagerAdapter.
 * Selection lives in selectedGift and in each item's isCombo flag; selectGift changes the flags
 * and then redraws every grid. onCreate must bind the view fields before bindClickListeners and
 * initGiftGrid run.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import analytics2.StatUtil

import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.event.EventOpenLiveRoomGiftListDialog
import cn.galvivo.modules.live_trtc.presenter.GiftWallCache
import cn.galvivo.modules.live_trtc.ui.adapter.GiftGridViewAdapter
import cn.galvivo.modules.live_trtc.ui.views.GiftDisplayItem
import cn.galvivo.modules.live_trtc.ui.views.GiftGroupSelectView
import cn.galvivo.modules.live_trtc.ui.views.IntIntCallBack
import cn.galvivo.modules.live_trtc.ui.views.ShineTextView
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.MyGridView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.CollectionUtils
import cn.galvivo.utilcode.util.SpanUtils

import java.util.ConcurrentModificationException

import org.greenrobot.eventbus.Subscribe

class LiveGiftWallDialog protected constructor(context: android.content.Context) : BaseDialog(context) {

    /**
     * Set by updateChargeState; it picks the charge button label, the first-charge container's
     * visibility and the branch taken by the charge click.
     */
    var firstCharge: Boolean = false
    var avatarUrl: String? = null
    /**
     * Refreshed from config on each loadGiftData; the mall button does nothing while it is null.
     */
    var mallRoute: Map<*, *>? = null
    var activity: Activity? = null
    /**
     * Ensures tabs are added to tagContainer only once; it stays false while config is null, so a
     * later load can still build them.
     */
    var tagsInitialized: Boolean = false
    /**
     * Position chosen in the group picker; selectGift resets it to 0 whenever a gift is picked.
     */
    var selectedPosition: Int = 0
    /**
     * Gift id that the next grid rebuild should mark and scroll to; 0 means none. It is cleared on
     * the first match, at the end of each rebuild, on a tab change and on dismiss.
     */
    var pendingGiftId: Int = 0
    /**
     * Passed to every grid adapter; set from the open event and cleared on dismiss.
     */
    var weeklyStarAnimating: Boolean = false
    var gridPagerAdapter: GiftGridPagerAdapter? = null

    /**
     * Insertion order follows tag_config, so allGiftPages holds each tab's pages in that same
     * order; each view's sGiftData holds that tab's pages.
     */
    var tagViews = LinkedHashMap<String, LiveGiftWallDialogItemView>()
    var tagOrder = ArrayList<String>()
    var selectedGift: GiftDisplayItem? = null
    /**
     * Only replaced by distributeGifts when the "gift" tag has no tab view.
     */
    var giftPages = SparseArray<ArrayList<GiftDisplayItem>>()
    /**
     * Keyed by tag; gives the pager index of the tag's first page and its page count.
     */
    var pageConfigs = HashMap<String, PageConfig>()
    /**
     * Flat list of pages across all tabs; an index here is the pager position and matches the same
     * index in gridViews.
     */
    var allGiftPages = ArrayList<ArrayList<GiftDisplayItem>>()
    var gridViews = ArrayList<GridView>()

    var rootLayout: RelativeLayout? = null

    var groupSelectView: GiftGroupSelectView? = null

    var chargeButton: ShineTextView? = null
    var jumpButton: TextView? = null
    var sendButton: TextView? = null
    var toggleContainer: LinearLayout? = null
    var firstChargeContainer: FrameLayout? = null
    var diamondCountText: TextView? = null
    var wealthIcon: ImageView? = null
    var wealthProgress: android.widget.ProgressBar? = null
    var tagContainer: LinearLayout? = null
    var wealthUpgradeText: TextView? = null
    var avatarImage: RoundRectImageView? = null
    var giftCountText: TextView? = null

    var giftPager: ViewPager? = null
    var groupContainer: LinearLayout? = null
    var pageIndicator: LinearLayout? = null
    var arrowImage: ImageView? = null
    var bubbleLayout: RelativeLayout? = null
    var bubbleText: TextView? = null

    /**
     * Marks the tab whose key equals tag as selected and all others as unselected; a null or
     * unknown tag leaves every tab unselected.
     */
    fun setSelectedTag(tag: String?) {
        tagViews.forEach { (k, v) ->
            if (TextUtils.equals(k, tag)) {
                v.setSelectState(true)
            } else {
                v.setSelectState(false)
            }
        }
    }

    /**
     * The arrow and the group toggle are always shown or hidden together.
     */
    fun setGroupVisible(isVisible: Boolean) {
        arrowImage?.visibility = if (isVisible) View.VISIBLE else View.GONE
        toggleContainer?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A startIndex of -1 means unresolved; refreshGiftViewPage fills it in. pageSize counts pages,
     * so 17 gifts give 3.
     */
    data class PageConfig(
        var startIndex: Int = -1,
        val pageSize: Int = -1
    )

    /**
     * Rebuilds one MyGridView per page. With isInit true it reuses allGiftPages as is, which suits
     * selection changes where only item flags moved. Otherwise it first re-flattens every tab's
     * sGiftData.
     */
    fun refreshGiftViewPage(isInit: Boolean = false, tag: String? = null) {
        gridViews.clear()

        // 获取所有礼物并给出index范围
        if (!isInit) {
            allGiftPages.clear()
            tagViews.forEach { (k, v) ->
                allGiftPages.addAll(v.sGiftData ?: emptyList())
            }
        }

        var autoPagerIndex = -1
        /**
         * A page's tag is read from its first item's message, so pages must be non-empty;
         * distributeGifts never creates an empty page.
         */
        allGiftPages.forEachIndexed { index, list ->
            val tmpGrid = MyGridView(context)

            // 首次将gifttag的index赋值
            if (!TextUtils.isEmpty(list[0].message) && (pageConfigs[list[0].message]?.startIndex == -1)) {
                pageConfigs[list[0].message]?.startIndex = index
            }

            // Placeholder pages built for an empty gift list carry isShowing, and their grid is
            // hidden.
            if (list[0].isShowing) tmpGrid.visibility = View.INVISIBLE

            // The page index comes from the pager's current item, so a click maps to
            // allGiftPages[currentItem][position].
            tmpGrid.setOnItemClickListener { parent, view, position, id ->
                selectGift(giftPager?.currentItem!!, position)
            }
            tmpGrid.selector = ColorDrawable(Color.TRANSPARENT)

            // The item whose gift_id matches the pending id is flagged isCombo, and its page is
            // remembered so the pager can jump there afterwards.
            if (pendingGiftId > 0) {
                val detailGiftId = pendingGiftId.toString()
                list.forEachIndexed { i_index, item_i ->
                    if (TextUtils.equals(item_i.gift?.gift_id, detailGiftId)) {
                        pendingGiftId = 0
                        list[i_index].isCombo = true
                        autoPagerIndex = index
                    }
                }
            }

            // The adapter's callback clears the pending id and closes the dialog.
            val adapter = GiftGridViewAdapter(list, activity!!, weeklyStarAnimating) {
                pendingGiftId = 0
                dismiss()
            }
            tmpGrid.adapter = adapter
            // Four columns hold an eight-item page in two rows.
            tmpGrid.numColumns = 4
            gridViews.add(tmpGrid)
        }

        /**
         * The first call creates the adapter. Later calls swap in the list and notify, and
         * POSITION_NONE in the adapter forces every page to be re-instantiated.
         */
        if (gridPagerAdapter == null) {
            initPagerAdapter()
        } else {
            gridPagerAdapter?.setGridViews(gridViews)
            gridPagerAdapter?.notifyDataSetChanged()
            if (!TextUtils.isEmpty(tag)) {
                // The jump to a tag's start runs first, so a matched pending gift's page overrides
                // it.
                giftPager?.currentItem = pageConfigs[tag]?.startIndex ?: 0
            }
            if (autoPagerIndex >= 0) {
                giftPager?.currentItem = autoPagerIndex
            }
        }

        /**
         * Cleared even when nothing matched, so a stale id cannot apply on a later rebuild.
         */
        pendingGiftId = 0
    }

    /**
     * Resets selection on close: clears isCombo on every item, redraws the grids if the adapter
     * exists, and hides the group picker and toggle.
     */
    override fun dismiss() {
        super.dismiss()
        setGroupVisible(false)
        selectedGift = null
        allGiftPages.forEach { page -> page.forEach { it.isCombo = false } }
        if (gridPagerAdapter != null) refreshGiftViewPage(true)
        groupSelectView?.visibility = View.GONE
        pendingGiftId = 0
        weeklyStarAnimating = false
    }

    fun onLoginRequired() {
        throw NullPointerException()
    }

    /**
     * Opens the diamond store with the source key "live_diamond".
     */
    fun openDiamondStore() {
        DiamondGoodsActivity.start(context, "live_diamond")
    }

    /**
     * The picker callback hides the picker, stores the chosen position and shows the count. The
     * picker is created only when rootLayout was found, and gift data loads afterwards.
     */
    fun initGiftGrid() {
        val callBack = IntIntCallBack().apply {
            callback = { count, pos ->
                groupSelectView?.visibility = View.GONE
                selectedPosition = pos
                giftCountText?.text = count.toString()
            }
        }
        groupSelectView = rootLayout?.let {
            GiftGroupSelectView.FACTORY.create(
                context,
                it,
                findViewById<View>(R.id.giftLayout),
                callBack
            )
        }
        loadGiftData()
    }

    /**
     * Called only while gridPagerAdapter is null, so the page listener is registered once.
     */
    fun initPagerAdapter() {
        val adapter = GiftGridPagerAdapter(gridViews)
        gridPagerAdapter = adapter
        giftPager?.adapter = adapter
        giftPager?.currentItem = 0

        giftPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Shows groupContainer only on placeholder pages, then redraws the indicator relative
            // to the tag's first page. For example, a tag starting at page 3 with 2 pages
            // highlights the second bar when position 4 is selected.
            override fun onPageSelected(position: Int) {
                val giftList = allGiftPages[position]
                if (giftList[0].isShowing) {
                    groupContainer?.visibility = View.VISIBLE
                } else {
                    groupContainer?.visibility = View.GONE
                }

                val giftTag = allGiftPages[position][0].message
                // An unknown tag falls back to start 0 and a single page.
                val pageStartIndex = pageConfigs[giftTag]?.startIndex ?: 0
                val pageSize = pageConfigs[giftTag]?.pageSize ?: 1

                updatePageIndicatorView(pageStartIndex, pageSize, position)
                setSelectedTag(giftTag)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    fun bindClickListeners() {
        // When firstCharge is false, opens the store and logs a click event with status "charge".
        chargeButton?.setOnClickListener {
            if (firstCharge) {
                throw NullPointerException()
            } else {
                openDiamondStore()
                StatUtil.trackKeyValueEvent("live_detail_charge_click", KeyValueEvent("status", "charge"))
            }
        }

        jumpButton?.setOnClickListener {
            if (mallRoute != null) {
                UnifyJumpHandler.INS.jump(context, mallRoute, false)
            }
        }

        sendButton?.setOnClickListener { sendGift() }

        // Flips the group picker's visibility; it relies on initGiftGrid having created the
        // picker, which onCreate does before any click can arrive.
        toggleContainer?.setOnClickListener {
            if (groupSelectView!!.visibility == View.GONE) {
                groupSelectView!!.visibility = View.VISIBLE
            } else {
                groupSelectView!!.visibility = View.GONE
            }
        }

        firstChargeContainer?.setOnClickListener { throw NullPointerException() }

        // Applies the current firstCharge value so the labels match it before the dialog shows.
        updateChargeState(firstCharge)
    }

    /**
     * Refreshes the header from config on every call, builds the tabs once, and then turns the
     * gift list into pages under the "gift" tag.
     */
    fun loadGiftData() {
        val giftWallCache = GiftWallCache
        val config = giftWallCache.getConfig()

        mallRoute = config?.mall_route

        // 钻石数
        if (diamondCountText != null) {
            // Shows "0" when config or its count is missing.
            val diamondCount = giftWallCache.getConfig()?.diamond_count ?: "0"
            diamondCountText!!.text = diamondCount
        }

        // 财富
        val wealthInfo = giftWallCache.getConfig()?.wealth_info
        // Prefers the URL field and falls back to wealth_level_icon when the URL is empty.
        if (ValidationUtils.isStringNotEmpty(wealthInfo?.wealth_level_icon_url)) {
            ImageLoader.loadImageWithCrossFade(context, wealthInfo?.wealth_level_icon_url, 0, wealthIcon)
        } else {
            ImageLoader.loadImageWithCrossFade(context, wealthInfo?.wealth_level_icon, 0, wealthIcon)
        }

        // Treats wealth_progress as a fraction scaled to a percent: 0.375 gives 37.
        wealthProgress?.progress = (100 * (wealthInfo?.wealth_progress ?: 0f)).toInt()
        wealthUpgradeText?.text = wealthInfo?.wealth_upgrade_text

        if (!tagsInitialized) {
            // Without config, both tabs and gifts are skipped and tagsInitialized stays false.
            if (giftWallCache.getConfig() == null) return

            tagsInitialized = true

            tagOrder.clear()

            giftWallCache.getConfig()!!.tag_config.forEach { config_i ->
                val liveGiftWallDialogItemView = LiveGiftWallDialogItemView(context)
                liveGiftWallDialogItemView.setData(config_i)
                liveGiftWallDialogItemView.setOnClickListener { setTag(config_i.gift_tag) }

                // The "gift" tab starts selected.
                if (TextUtils.equals(config_i.gift_tag, "gift")) {
                    liveGiftWallDialogItemView.setSelectState(true)
                }

                // A null gift_tag is stored under the empty key.
                tagViews[config_i.gift_tag ?: ""] = liveGiftWallDialogItemView

                tagContainer?.addView(liveGiftWallDialogItemView)

                tagOrder.add(config_i.gift_tag ?: "")
            }
        }

        val gifts = ArrayList<GiftDisplayItem>()

        val giftList = GiftWallCache.getGiftList()
        // An empty list yields one placeholder item with a page count of 1, so the pager has one
        // page with a hidden grid.
        if (CollectionUtils.isEmpty(giftList?.gift_list)) {
            val temp = GiftDisplayItem()
            temp.message = "gift"
            temp.isShowing = true
            gifts.add(temp)

            pageConfigs["gift"] = PageConfig(-1, 1)

            distributeGifts(gifts, "gift", true)
            return
        }

        GiftWallCache.getGiftList()!!.gift_list.forEach { giftItem ->
            val tmp = GiftDisplayItem()
            tmp.gift = giftItem
            tmp.message = "gift"

            // When a "gift" selection survives a reload, the item with the same gift_id is flagged
            // again and the send button shows its flag.
            if (selectedGift != null && TextUtils.equals(selectedGift?.message, "gift")) {
                if (selectedGift?.gift?.gift_id == giftItem.gift_id) {
                    tmp.isCombo = true
                    sendButton?.text = tmp.gift?.flag ?: "发送"
                }
            }
            gifts.add(tmp)
        }

        // Ceiling division by eight: 8 gifts give 1 page, and 9 give 2.
        val pageSize = if (gifts.size % 8 == 0) gifts.size / 8 else gifts.size / 8 + 1
        pageConfigs["gift"] = PageConfig(-1, pageSize)
        if (TextUtils.equals("gift", "gift")) {
            updatePageIndicatorView(0, pageSize, 0)
        }
        // init is true, so the rebuild jumps the pager to the "gift" tag's first page.
        distributeGifts(gifts, "gift", true)
    }

    /**
     * With no selection it shows a hint toast. Otherwise it logs the send click, mapping two flag
     * values to "enable" and "disable" and anything else to "send".
     */
    fun sendGift() {
        if (selectedGift == null) {
            ToastUtils2.showShortToast(context, MyApplication.getToString(R.string.dialog_gift_hint))
            return
        }

        when (selectedGift?.gift?.flag) {
            "启用" -> StatUtil.trackKeyValueEvent("live_detail_send_gift_click",
                KeyValueEvent("gift_id", selectedGift?.gift?.gift_id),
                KeyValueEvent("status", "enable"))
            "停用" -> StatUtil.trackKeyValueEvent("live_detail_send_gift_click",
                KeyValueEvent("gift_id", selectedGift?.gift?.gift_id),
                KeyValueEvent("status", "disable"))
            else -> StatUtil.trackKeyValueEvent("live_detail_send_gift_click",
                KeyValueEvent("gift_id", selectedGift?.gift?.gift_id),
                KeyValueEvent("status", "send"))
        }

        val isBoxGift = TextUtils.equals("box", selectedGift?.message)
    }

    /**
     * "gift" always goes to page 0; other tags go to their recorded start, or 0 when the tag is
     * unknown.
     */
    fun setTag(tag: String?) {
        pendingGiftId = 0

        if (TextUtils.isEmpty(tag)) return

        if (TextUtils.equals(tag, "gift")) {
            giftPager?.currentItem = 0
        } else {
            giftPager?.currentItem = pageConfigs[tag]?.startIndex ?: 0
        }

        setSelectedTag(tag)
    }

    /**
     * Stores the flag and switches the charge label and container; in the first-charge case it
     * also loads avatarUrl into the avatar.
     */
    fun updateChargeState(isFirstCharge: Boolean) {
        firstCharge = isFirstCharge
        if (isFirstCharge) {
            chargeButton?.text = "首充"
            firstChargeContainer?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, avatarUrl, avatarImage)
        } else {
            chargeButton?.text = "充值"
            firstChargeContainer?.visibility = View.GONE
        }
    }

    /**
     * An empty richText hides the bubble as INVISIBLE, which keeps its space. Otherwise the link
     * text is appended after it and colored, and a click jumps through data and logs the gift id.
     */
    fun updateBubble(richText: String?, linkText: String?, data: Map<*, *>?, giftId: String?) {
        if (TextUtils.isEmpty(richText)) {
            bubbleLayout?.visibility = View.INVISIBLE
            return
        }
        bubbleLayout?.visibility = View.VISIBLE

        // SpanUtils applies setForegroundColor to the last appended part, so only the link text is
        // colored.
        val spanBuilder = SpanUtils()
            .append("$richText")
            .append(linkText ?: "")
            .setForegroundColor(Color.parseColor("#EDBE41"))
            .create()
        bubbleText?.text = spanBuilder
        bubbleLayout?.setOnClickListener {
            UnifyJumpHandler.INS.jump(context, data, true)
            // String templating turns a null giftId into the text "null".
            val eventProps = HashMap<String, String>().apply { put("gift_id", "$giftId") }
            StatUtil.onEvent(53008003, eventProps)
        }
    }

    /**
     * Chunks gifts into pages of eight keyed by page number; 20 gifts give keys 0, 1 and 2 holding
     * 8, 8 and 4 items.
     */
    fun distributeGifts(gifts: List<GiftDisplayItem>, tag: String?, init: Boolean) {
        val giftPages = SparseArray<ArrayList<GiftDisplayItem>>()
        val lastIndex = gifts.size
        for (i in 0 until lastIndex) {
            val k = i / 8
            if (giftPages[k] == null) {
                val temp = ArrayList<GiftDisplayItem>()
                temp.add(gifts[i])
                giftPages.put(k, temp)
            } else {
                giftPages[k].add(gifts[i])
            }
        }

        // When the tag has a tab, its sGiftData is replaced with the pages in key order and the
        // grids are rebuilt; init decides whether the pager jumps to the tag's start.
        if (tagViews.containsKey(tag)) {
            tagViews[tag]?.sGiftData = ArrayList()
            val size = giftPages.size()
            for (i in 0 until size) {
                // Stops the copy if the SparseArray's size changes during it.
                if (size != giftPages.size()) throw ConcurrentModificationException()
                val key = giftPages.keyAt(i)
                val listOfGifts = giftPages.valueAt(i)
                tagViews[tag]?.sGiftData?.add(listOfGifts)
            }

            if (init) {
                refreshGiftViewPage(false, tag)
            } else {
                refreshGiftViewPage()
            }
            return
        }

        // Without a tab, the "gift" pages are only kept in the field and nothing is redrawn.
        if (TextUtils.equals(tag, "gift")) {
            this.giftPages = giftPages
        }
    }

    /**
     * pos is the tag's first pager index, count its page count and curPos the current pager index;
     * the highlighted bar is curPos - pos. A count of 0 hides the indicator, and a count of 1
     * draws one rounded bar in the highlight color.
     */
    fun updatePageIndicatorView(pos: Int, count: Int, curPos: Int) {
        if (pageIndicator == null) return

        val indexInCurrPos = curPos - pos
        val indexLastPage = count

        if (count == 0) {
            pageIndicator!!.visibility = View.GONE
            return
        } else {
            pageIndicator!!.visibility = View.VISIBLE
        }

        pageIndicator!!.removeAllViews()
        if (count == 1) {
            val bgSelect = GradientDrawable()
            bgSelect.setColor(Color.parseColor("#86878A"))
            bgSelect.cornerRadius = AppUtil.dp2px(1f).toFloat()
            val imageView = View(context)
            imageView.layoutParams = ViewGroup.LayoutParams(AppUtil.dp2px(17f), AppUtil.dp2px(2f))
            imageView.background = bgSelect
            pageIndicator!!.addView(imageView)
            return
        }

        for (i in 0 until count) {
            val indiView = View(context)
            val bgSelect = GradientDrawable()
            indiView.layoutParams = ViewGroup.LayoutParams(AppUtil.dp2px(17f), AppUtil.dp2px(2f))

            // The first bar is rounded on the left and the last on the right, with square bars
            // between, so the bars form one strip.
            if (i == 0) {
                bgSelect.cornerRadii = buildCornerRadii(
                    AppUtil.dp2pxFloat(1f),
                    0f,
                    AppUtil.dp2pxFloat(1f),
                    0f
                )
            } else if (i == indexLastPage - 1) {
                bgSelect.cornerRadii = buildCornerRadii(
                    0f,
                    AppUtil.dp2pxFloat(1f),
                    0f,
                    AppUtil.dp2pxFloat(1f)
                )
            } else {
                bgSelect.cornerRadii = buildCornerRadii(0f, 0f, 0f, 0f)
            }

            // The first color marks the current page and the second all other pages.
            if (i == indexInCurrPos) {
                bgSelect.setColor(Color.parseColor("#86878A"))
            } else {
                bgSelect.setColor(Color.parseColor("#42444D"))
            }
            indiView.background = bgSelect
            pageIndicator!!.addView(indiView)
        }
    }

    /**
     * GradientDrawable takes x/y radius pairs clockwise from top-left, so the arguments are
     * reordered as top-left, top-right, bottom-right, bottom-left.
     */
    fun buildCornerRadii(tl: Float, tr: Float, bl: Float, br: Float): FloatArray {
        return floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
    }

    /**
     * tabIndex is the pager page index. The logged gift_index is 8 * page + position, so page 2,
     * slot 3 gives 19. The clicked item gets isCombo and every other item is cleared, except that
     * a gift with a lock_icon hides the picker and returns false before any redraw.
     */
    fun selectGift(tabIndex: Int, giftIndex: Int): Boolean {
        val giftDisplayItem = allGiftPages[tabIndex][giftIndex]
        val gift = giftDisplayItem.gift

        StatUtil.trackKeyValueEvent("live_detail_gift_click",
            KeyValueEvent("gift_id", gift?.gift_id),
            KeyValueEvent("gift_tab", giftDisplayItem.message),
            KeyValueEvent("gift_index", 8 * tabIndex + giftIndex))

        for (i in allGiftPages.indices) {
            for (j1 in allGiftPages[i].indices) {
                if (tabIndex == i && j1 == giftIndex) {
                    if (!TextUtils.isEmpty(allGiftPages[i][j1].gift?.lock_icon)) {
                        groupSelectView?.visibility = View.GONE
                        return false
                    }

                    allGiftPages[i][j1].isCombo = true
                    if (allGiftPages[i][j1].gift != null) {
                        selectedGift = this.allGiftPages[i][j1]

                        // Both branches reset the count to 1; "box" gifts show their own flag on
                        // the send button, while other gifts get a fixed label.
                        if (allGiftPages[i][j1].message == "box") {
                            sendButton?.text = allGiftPages[i][j1].gift?.flag ?: "发送"
                            selectedPosition = 0
                            giftCountText?.text = "1"
                            // The group picker appears only when group_send is 1 and group_config
                            // is non-empty.
                            if (allGiftPages[i][j1].gift?.group_send == 1
                                    && !CollectionUtils.isEmpty(allGiftPages[i][j1].gift?.group_config)) {
                                setGroupVisible(true)
                                groupSelectView?.setGroupItems(allGiftPages[i][j1].gift?.group_config)
                                groupSelectView?.visibility = View.VISIBLE
                            } else {
                                setGroupVisible(false)
                                groupSelectView?.visibility = View.GONE
                            }
                        } else {
                            selectedPosition = 0
                            giftCountText?.text = "1"
                            if (allGiftPages[i][j1].gift?.group_send == 1
                                    && !CollectionUtils.isEmpty(allGiftPages[i][j1].gift?.group_config)) {
                                setGroupVisible(true)
                                groupSelectView?.setGroupItems(allGiftPages[i][j1].gift?.group_config)
                                groupSelectView?.visibility = View.VISIBLE
                            } else {
                                setGroupVisible(false)
                                groupSelectView?.visibility = View.GONE
                            }
                            sendButton?.text = "发送"
                        }
                        // An empty bubble_text hides the bubble.
                        updateBubble(
                            allGiftPages[i][j1].gift?.bubble_text,
                            allGiftPages[i][j1].gift?.bubble_link_text,
                            allGiftPages[i][j1].gift?.bubble_route,
                            allGiftPages[i][j1].gift?.gift_id)
                    }
                } else {
                    allGiftPages[i][j1].isCombo = false
                }
            }
        }
        // isInit is true, so allGiftPages is kept and the new flags show in the redrawn grids.
        refreshGiftViewPage(true)
        return true
    }

    fun openGiftByType(type: String?, giftId: Int) {
        throw NullPointerException()
    }

    /**
     * EventBus handler; a missing payload gives a flag of false and an id of 0.
     */
    @Subscribe
    fun onEventOpenLiveRoomGiftListDialog(event: EventOpenLiveRoomGiftListDialog) {
        val data = event.data
        weeklyStarAnimating = data?.weekly_star_animating ?: false
        val tabType = event.data?.type
        val itemId = data?.id ?: 0
        openGiftByType(tabType, itemId)
    }

    /**
     * Binds the view fields first, then anchors the window full width at the bottom and allows
     * cancel on outside touch. Only after super.onCreate does it wire listeners and the grids,
     * which read those fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_wall_live)

        rootLayout = findViewById(R.id.root_layout)
        chargeButton = findViewById(R.id.charge_receive_gift)
        jumpButton = findViewById(R.id.jumpMall)
        sendButton = findViewById(R.id.send_gift)
        toggleContainer = findViewById(R.id.layout_group_send)
        firstChargeContainer = findViewById(R.id.layout_First_charge)
        diamondCountText = findViewById(R.id.text_pign_count)
        wealthIcon = findViewById(R.id.text_level)
        wealthProgress = findViewById(R.id.pb_msg)
        tagContainer = findViewById(R.id.top_layout)
        wealthUpgradeText = findViewById(R.id.tv_msg)
        avatarImage = findViewById(R.id.iv_avatar)
        giftCountText = findViewById(R.id.count_gift)
        giftPager = findViewById(R.id.view_pager_gift)
        groupContainer = findViewById(R.id.ll_cost_list)
        pageIndicator = findViewById(R.id.layout_banner_circle_dot)
        arrowImage = findViewById(R.id.iv_group_select)
        bubbleLayout = findViewById(R.id.bubble_layout)
        bubbleText = findViewById(R.id.tv_bubble_text)

        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setWindowAnimations(R.style.DefaultDialogStyle)
        window?.setBackgroundDrawableResource(R.drawable.dialog_gift_wall_live)

        setCanceledOnTouchOutside(true)

        super.onCreate(savedInstanceState)
        bindClickListeners()
        initGiftGrid()
    }

    override fun getTitle(): String = "送礼弹窗"

    /**
     * When logged out it calls onLoginRequired instead of showing.
     */
    override fun show() {
        if (!ServerHandler.isLoggedIn()) {
            onLoginRequired()
            return
        }
        super.show()
    }

    /**
     * Pages of gift grids shown by the ViewPager.
     */
    class GiftGridPagerAdapter(
        private var gridViews: ArrayList<GridView>
    ) : androidx.viewpager.widget.PagerAdapter() {

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, so
         * rebuilt grids replace the old ones.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun getCount(): Int {
            return gridViews.size
        }

        /**
         * Each page object is the grid view itself.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        fun setGridViews(newViews: ArrayList<GridView>) {
            gridViews = newViews
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * An out-of-range position returns a plain object that matches no view.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            if (position >= 0 && position < gridViews.size) {
                val view = gridViews[position]
                container.addView(view)
                return view as Any
            }
            return Any()
        }
    }

    companion object

}
