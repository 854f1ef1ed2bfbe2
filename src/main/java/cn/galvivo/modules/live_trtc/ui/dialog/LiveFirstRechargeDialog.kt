/*
 * Shows a recharge-offer dialog whose data is handed in through setData before show. The first
 * show runs onCreate, which binds the views and click handlers. show then calls selectDefaultLevel
 * to build one weighted tab per level, pick a starting level and fill the prize rows for it.
 * Tapping a tab sets selectedLevel and refreshes the prizes, so selectedLevel is the state shared
 * by the tabs, the prize list and buy. The pay button either shows a toast, or dismisses the
 * dialog and opens DiamondGoodsActivity for the selected level.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeBean
import cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeLevelBean
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.utilcode.util.CollectionUtils
import cn.galvivo.util.ToastUtils2

internal class LiveFirstRechargeDialog(context: Context) : BaseDialog(context, R.style.common_dialog2) {

    private var closeButton: ImageView? = null

    private var payButton: ImageView? = null

    private var jumpButton: TextView? = null

    private var levelContainer: LinearLayout? = null

    private var prizeContainer: LinearLayout? = null

    private var descText: TextView? = null

    /**
     * Set only by setData; if setData is never called it stays null, and the jump button then
     * passes a null route.
     */
    private var rechargeBean: LiveFirstRechargeBean? = null
    private var selectedLevel: LiveFirstRechargeLevelBean? = null
    /**
     * Tab views in the same order as ret, so index 1 is the second level; createLevelView fills it
     * and setLevels clears it.
     */
    private val levelViews: ArrayList<TextView> = arrayListOf()

    override fun getTitle(): String {
        return "充值拿好礼"
    }

    override fun show() {
        // super.show() runs onCreate on the first display, so the views exist before the tabs and
        // prizes are built; each later show rebuilds them from the current rechargeBean.
        super.show()
        selectDefaultLevel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_live_first_recharge_layout)
        closeButton = findViewById(R.id.close)
        payButton = findViewById(R.id.button_pay)
        jumpButton = findViewById(R.id.button_jump)
        levelContainer = findViewById(R.id.level_list)
        prizeContainer = findViewById(R.id.prize_list)
        descText = findViewById(R.id.desc)
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(R.style.dialog_enter_exit)
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        closeButton?.setOnClickListener {
            dismiss()
        }

        payButton?.setOnClickListener {
            buy()
        }

        jumpButton?.setOnClickListener {
            // The route comes from the bean rather than the selected level, so every tab jumps to
            // the same place.
            UnifyJumpHandler.INS.jump(context, rechargeBean?.route, false)
            dismiss()
        }
    }

    fun setData(data: LiveFirstRechargeBean) {
        rechargeBean = data
    }

    /**
     * Rebuilds the tabs and picks the starting level. For example, with two levels where the first
     * has receive_status 1, selectedLevel is first set to level 0, then
     * levelViews[1].performClick() switches it to level 1 and redraws the prizes.
     */
    private fun selectDefaultLevel() {
        setLevels(rechargeBean?.ret)
        // An empty ret leaves no level selected, and setLevels has already returned without
        // building any tabs.
        selectedLevel = rechargeBean?.ret?.firstOrNull()
        // Fills the prizes for the first level even when no tab exists, as with a single level,
        // since no click will do it then.
        updatePrizeList()
        // 1. 默认选中尚未领取的，默认选中第一档;
        // 2. 用户领取后，再打开一次，默认选中第二档
        if (selectedLevel?.receive_status == 1 && rechargeBean?.ret?.size == 2) {
            // Exactly two entries means setLevels built two tabs, so index 1 is present.
            levelViews[1].performClick()
        } else {
            levelViews.firstOrNull()?.performClick()
        }
    }

    private fun buy() {
        // Only receive_status exactly 0 may buy; 1, any other value, or no selected level all end
        // in the toast.
        if (selectedLevel?.receive_status != 0) {
            ToastUtils2.show("您已领取该好礼，看看其他优惠吧！")
            return
        }
        val productId = (selectedLevel?.goods_id ?: 0).toString()
        // The price is passed both scaled by 100 and unscaled, e.g. price 6 gives "600" and "6"; a
        // missing goods_id or price becomes "0".
        val price = ((selectedLevel?.price ?: 0) * 100).toString()
        val priceValue = (selectedLevel?.price ?: 0).toString()
        val isConsumeRecharge = selectedLevel?.consume_recharge ?: false

        dismiss()
        DiamondGoodsActivity.showActivity(context, productId, price, priceValue,
            "live_diamond", isConsumeRecharge)
    }

    private fun setLevels(list: List<LiveFirstRechargeLevelBean>?) {
        if (CollectionUtils.isEmpty(list)) {
            return
        }

        levelViews.clear()
        levelContainer?.removeAllViews()
        // A single level gets no tab, so levelViews stays empty; the click in selectDefaultLevel
        // then does nothing, and its direct updatePrizeList call is what fills the prizes.
        if (list?.size == 1) {
            // 只有一档的时候，隐藏
            levelContainer?.visibility = View.GONE
            return
        }

        levelContainer?.visibility = View.VISIBLE
        list?.forEach {
            levelContainer?.addView(createLevelView(it))
        }
    }

    private fun createLevelView(levelBean: LiveFirstRechargeLevelBean): TextView {
        val view = TextView(context).apply {
            setBackgroundResource(R.drawable.live_button_gift_stroke)
            // Width 0 with weight 1 splits the row evenly, e.g. three levels each take a third.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1f
            }
            setTextColor(Color.parseColor("#EB302E"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            gravity = Gravity.CENTER
            text = levelBean.title
            // Resets every tab to the outlined red style, then highlights only this one with white
            // text, so a single tab looks selected.
            setOnClickListener {
                levelViews.forEach {
                    it.setBackgroundResource(R.drawable.live_button_gift_stroke)
                    it.setTextColor(Color.parseColor("#EB302E"))
                }
                selectedLevel = levelBean
                updatePrizeList()
                setBackgroundResource(R.drawable.live_button_gift_stroke_flash)
                setTextColor(Color.parseColor("#FFFFFF"))
            }
        }

        levelViews.add(view)
        return view
    }

    /**
     * Rebuilds the prize rows from selectedLevel; it is called on every tab click and once from
     * selectDefaultLevel.
     */
    private fun updatePrizeList() {
        // With no prizes the old prize rows are cleared and the list is left empty.
        prizeContainer?.removeAllViews()
        descText?.text = selectedLevel?.desc
        if (CollectionUtils.isEmpty(selectedLevel?.prize_list)) {
            return
        }
        // Adds one item view per prize, in list order.
        selectedLevel?.prize_list?.forEach {
            val itemView = LiveFirstRechargeDialogItemView(context)
            itemView.bind(it.icon, it.text, it.amount)
            prizeContainer?.addView(itemView)
        }
        descText?.text = selectedLevel?.desc
    }

}
