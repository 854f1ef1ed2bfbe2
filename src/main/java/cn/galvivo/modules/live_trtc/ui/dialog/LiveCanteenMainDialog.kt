/*
 * Shows a bottom-sheet shop dialog with two tabs, a goods grid and a list of exchangeable boxes,
 * plus buttons for an introduction, a bill and closing. onCreate finds the views, binds the
 * clicks, then creates a CanteenPresenter and asks it for the canteen data. Results come back
 * through the CanteenView overrides showCanteen, showBoxes and showBill, which fill the adapters,
 * the coin text and the bill dialog. Tapping a grid item or a box row opens a reused child dialog
 * whose callback sends the exchange request back to the presenter. canteenBean and hasResult carry
 * the latest goods data and box emptiness between these callbacks.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.ui.CanteenPresenter
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBean
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBillBean
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBoxBean
import cn.galvivo.modules.live_trtc.bean.LiveCanteenGoodsBean
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.utilcode.util.CollectionUtils
import app.live.ui.CanteenView

class LiveCanteenMainDialog(context: Context, private val type: Int) : BaseDialog(context, R.style.bottom_show_dialog), CanteenView {
    private var presenter: CanteenPresenter? = null
    private var tabGoods: TextView? = null
    private var tabExchange: TextView? = null
    private var introButton: TextView? = null
    private var billButton: TextView? = null
    private var closeButton: ImageView? = null
    private var goodsGrid: GridView? = null
    private var exchangeList: RecyclerView? = null
    private var emptyView: LinearLayout? = null
    private var coinsText: TextView? = null
    private var gridAdapter: LiveCanteenGoodsAdapter? = null
    private var exchangeAdapter: LiveCanteenMainExchangeAdapter? = null
    /**
     * Child dialogs such as this one are created on first use and reused afterwards, so each later
     * opening rebinds data on the same instance instead of building a new one.
     */
    private var getGoodsDialog: LiveCanteenGetGoodsDialog? = null
    /**
     * Holds the latest goods response. showGoodsDialog reads its result list by grid position, so
     * it must change together with the adapter's goods.
     */
    private var canteenBean: LiveCanteenBean? = null
    private var introductionDialog: LiveCanteenIntroductionDialog? = null
    private var billDialog: LiveCanteenBillDialog? = null
    /**
     * Set to true when the most recent showBoxes got an empty result list. showTab reads it to
     * choose between the empty view and the list.
     */
    private var hasResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.live_layout_canteen)
        tabGoods = findViewById(R.id.deanery_goods)
        tabExchange = findViewById(R.id.deanery_exchange)
        introButton = findViewById(R.id.deanery_introduction)
        billButton = findViewById(R.id.deanery_bill)
        closeButton = findViewById(R.id.iv_close)
        goodsGrid = findViewById(R.id.deanery_gridview)
        exchangeList = findViewById(R.id.deanery_exchange_list)
        emptyView = findViewById(R.id.deanery_empty)
        coinsText = findViewById(R.id.deanery_number)
        // Window settings are applied before super.onCreate. They place the dialog at the bottom,
        // full width, as tall as its content, on a transparent background.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setWindowAnimations(R.style.bottom_menu_animation)
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        // Clicks are bound only after every findViewById above, since the listeners act on these
        // fields. initPresenter comes last, so its first response finds the views and listeners in
        // place.
        bindClicks()
        initPresenter()
    }

    override fun getTitle(): String {
        return "小卖部弹窗"
    }

    private fun bindClicks() {
        tabGoods?.setOnClickListener { showTab(true) }
        tabExchange?.setOnClickListener { showTab(false) }
        introButton?.setOnClickListener {
            if (introductionDialog == null) {
                introductionDialog = LiveCanteenIntroductionDialog(context)
            }
            introductionDialog?.show()
        }
        // The bill is not opened directly: the presenter loads it, and showBill then opens the
        // bill dialog.
        billButton?.setOnClickListener { presenter?.loadBill() }
        closeButton?.setOnClickListener { dismiss() }
    }

    private fun initPresenter() {
        // Passes this dialog as the view and the current user id as an Int, then requests the
        // canteen data at once when the dialog is created.
        presenter = CanteenPresenter(this, ServerHandler.getCurrentUserId().toInt())
        presenter!!.loadCanteen()
    }

    /**
     * Switching to the exchange tab asks the presenter for boxes every time, while the goods tab
     * reuses the grid already filled by showCanteen.
     */
    private fun showTab(isGoodsTab: Boolean) {
        if (isGoodsTab) {
            tabGoods?.background = ContextCompat.getDrawable(context, R.drawable.canteen_left_active)
            tabGoods?.setTextColor(Color.parseColor("#AF2328"))
            tabExchange?.background = ContextCompat.getDrawable(context, R.drawable.canteen_right_unactive)
            tabExchange?.setTextColor(Color.parseColor("#9E4F57"))
            goodsGrid?.visibility = View.VISIBLE
            exchangeList?.visibility = View.GONE
            emptyView?.visibility = View.GONE
        } else {
            presenter?.loadBoxes()
            tabExchange?.background = ContextCompat.getDrawable(context, R.drawable.canteen_left_active)
            tabExchange?.setTextColor(Color.parseColor("#AF2328"))
            tabGoods?.background = ContextCompat.getDrawable(context, R.drawable.canteen_right_unactive)
            tabGoods?.setTextColor(Color.parseColor("#9E4F57"))
            goodsGrid?.visibility = View.GONE
            exchangeList?.visibility = View.VISIBLE
            // Unless loadBoxes called back at once, hasResult still holds what the previous
            // showBoxes set. It starts false, so on first open the list is shown until showBoxes
            // decides.
            if (hasResult) {
                emptyView?.visibility = View.VISIBLE
                exchangeList?.visibility = View.GONE
            } else {
                emptyView?.visibility = View.GONE
                exchangeList?.visibility = View.VISIBLE
            }
        }
    }

    private fun showGoodsDialog(position: Int) {
        if (getGoodsDialog == null) {
            // The callback reads presenter at the moment the goods dialog fires and passes the
            // chosen goods id to exchangeItem.
            getGoodsDialog = LiveCanteenGetGoodsDialog(context) { goodsId -> presenter?.exchangeItem(goodsId) }
        }
        // position indexes canteenBean, which is assigned on every showCanteen. A null result
        // yields a null bean.
        val bean: LiveCanteenGoodsBean? = canteenBean?.result?.get(position)
        getGoodsDialog?.bindGoods(bean)
        getGoodsDialog?.show()
    }

    override fun showCanteen(isSuccess: Boolean, bean: LiveCanteenBean?) {
        // A null bean leaves the coins, the grid and canteenBean from the previous response
        // untouched.
        if (bean == null) {
            return
        }
        // Example: a current_coins of 250 shows 我的金币:250, and a null value shows 我的金币:0.
        coinsText?.text = StringBuilder().append("我的金币:").append(bean.current_coins ?: 0).toString()
        // The adapter, selector and item listener are set up only on the first response. Later
        // responses replace the adapter's goods and refresh in place, and canteenBean is set in
        // both branches so grid positions keep matching showGoodsDialog's lookup.
        if (gridAdapter == null) {
            gridAdapter = LiveCanteenGoodsAdapter(bean.result, context)
            // 去掉GridView默认的点击背景
            goodsGrid?.selector = ColorDrawable(0)
            goodsGrid?.adapter = gridAdapter
            canteenBean = bean
            goodsGrid?.setOnItemClickListener { _, _, position, _ ->
                showGoodsDialog(position)
            }

        } else {
            gridAdapter?.goods = bean.result
            canteenBean = bean
            gridAdapter?.notifyDataSetChanged()
        }
    }


    override fun showBoxes(isSuccess: Boolean, bean: LiveCanteenBoxBean?) {
        if (bean == null) {
            return
        }
        coinsText?.text = StringBuilder().append("我的金币:").append(bean.current_coins ?: 0).toString()
        if (exchangeAdapter == null) {
            // The adapter is created once. Each row's exchange dialog reports a box id and a
            // count, and these go to presenter.exchangeBox.
            exchangeAdapter = LiveCanteenMainExchangeAdapter { boxId, count -> presenter?.exchangeBox(boxId, count) }
            exchangeList?.layoutManager = LinearLayoutManager(context)
            exchangeList?.adapter = exchangeAdapter
        }
        // For an empty list, for example zero boxes, hasResult becomes true and the empty view
        // shows. This lets showTab repeat the same choice later.
        if (CollectionUtils.isEmpty(bean.result)) {
            hasResult = true
            emptyView?.visibility = View.VISIBLE
            exchangeList?.visibility = View.GONE
        } else {
            hasResult = false
            emptyView?.visibility = View.GONE
            exchangeList?.visibility = View.VISIBLE
        }
        // Runs after the empty check. A null result is passed on as an empty list.
        exchangeAdapter?.setNewInstance(bean.result.orEmpty().toMutableList())
    }

    override fun showBill(isSuccess: Boolean, bean: LiveCanteenBillBean?) {
        // The bill dialog is created once and reused. The bean is passed on even when null,
        // leaving that case to showBills.
        if (billDialog == null) {
            billDialog = LiveCanteenBillDialog(context)
        }
        billDialog?.showBills(bean)
        billDialog?.show()
    }
}
