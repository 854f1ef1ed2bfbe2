/*
 * Lists exchangeable goods in a three-column grid and submits an exchange for the tapped item. The
 * activity builds on BaseMvpActivity with DiamondExchangePresenter as its presenter class, and
 * initView binds the views and an empty DiamondGoodsAdapter. refreshUI fills in the balance, the
 * footer text and the goods list. It also wires taps on each cell's limit_click_view to the
 * presenter's submitExchange with that item's id. exchangeSuccess then shows the returned message
 * and the new balance.
 */
package cn.galvivo.modules.main.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.DiamondExchangeInfo
import cn.galvivo.modules.main.model.bean.DiamondExchangeResponse
import cn.galvivo.modules.main.model.bean.DiamondGoods
import cn.galvivo.mvp.base.BaseMvpActivity
import cn.galvivo.util.ToastUtils2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.business.DiamondExchangePresenter
import app.util2.ImageLoader
import navigation.PushJumpHandler

class DiamondExchangeActivity : BaseMvpActivity<DiamondExchangeActivity, DiamondExchangePresenter>() {
    lateinit var rvGoods: RecyclerView
    lateinit var tvUserBalance: TextView
    lateinit var tvBottom: TextView
    /**
     * Falls back to a fixed message when desc is null. The balance shown is the count returned
     * with the exchange result and is not computed locally.
     */
    fun exchangeSuccess(data: DiamondExchangeResponse) {
        ToastUtils2.show(data.desc ?: "兑换成功")
        tvUserBalance.text = "${data.cai_coin_count}"
    }
    private var goodsAdapter: DiamondGoodsAdapter? = null

    override fun getPresenterClass(): Class<DiamondExchangePresenter> {
        return DiamondExchangePresenter::class.java
    }

    override fun initView() {
        rvGoods = findViewById(R.id.rvGoods)
        tvUserBalance = findViewById(R.id.tvUserBalance)
        tvBottom = findViewById(R.id.tvBottom)
        rvGoods.layoutManager = GridLayoutManager(this, 3)
        goodsAdapter = DiamondGoodsAdapter()
        rvGoods.adapter = goodsAdapter
    }

    override fun layoutId(): Int {
        return R.layout.activity_diamond_exchange
    }

    var dialog: Dialog? = null

    /**
     * Balance and footer text are written first, so they update even when the goods list is null
     * or empty. In those cases the method returns before setList, and any earlier rows stay in
     * place.
     */
    fun refreshUI(diamondExchangeInfo: DiamondExchangeInfo) {
        tvUserBalance.text = "${diamondExchangeInfo.cai_coin_count}"
        tvBottom.text = "${diamondExchangeInfo.desc}"
        val goods = diamondExchangeInfo.goods?:return
        if (goods.isEmpty()) {
           return
        }
        goodsAdapter?.setList(goods.toMutableList())
        // The listener is set again on each refresh and replaces the previous one. Only views
        // registered in the adapter's init block trigger it.
        goodsAdapter?.setOnItemChildClickListener() { adapter, _, position ->
            if (position < 0 || position >= adapter.itemCount) return@setOnItemChildClickListener
            val item = adapter.getItem(position) as DiamondGoods
            mPresenter?.let {
                // Requires the tapped goods to have an id. Nothing is sent when no presenter is
                // attached.
                it.submitExchange(item.id!!)
            }
        }
    }

    companion object {
        @JvmStatic
        fun showActivity(context: Context, place: String?, isForward: Boolean) {
            val intent = Intent(context, DiamondExchangeActivity::class.java)
            // A null place is stored as an empty string, so this extra is always present. The
            // other overload adds no place extra at all.
            intent.putExtra("place", place?.let { place } ?: "")
            PushJumpHandler.startActivity(context, intent, isForward)
        }

        @JvmStatic
        fun showActivity(context: Context, isForward: Boolean) {
            PushJumpHandler.startActivity(
                context,
                Intent(
                    context,
                    DiamondExchangeActivity::class.java
                ),
                isForward
            )
        }
    }


    class DiamondGoodsAdapter :
        BaseQuickAdapter<DiamondGoods, BaseViewHolder>(R.layout.item_diamond_goods) {
        /**
         * Registering limit_click_view is what lets the activity's item-child click listener
         * receive taps on that view.
         */
        init {
            //注册click事件
            addChildClickViewIds(R.id.limit_click_view)
        }

        override fun convert(helper: BaseViewHolder, item: DiamondGoods) {
            val view = helper.getView<TextView>(R.id.tv_diamond_count)
            // isDefault equal to 1 selects the highlighted backgrounds with white count text, and
            // any other value gets the normal style. Both branches set the same properties, so a
            // recycled cell is fully restyled.
            if (item.isDefault == 1) {
                //显示主题色
                helper.setBackgroundResource(
                    R.id.fl_diamond_count,
                    R.drawable.bg_exchange_diamond_goods_default
                )
                helper.setBackgroundResource(
                    R.id.tv_diamond_count,
                    R.drawable.bg_exchange_diamond_count_default
                )
                if (view != null) {
                    view.setTextColor(Color.parseColor("#ffffffff"))
                }
            } else {
                //默认样式
                helper.setBackgroundResource(
                    R.id.fl_diamond_count,
                    R.drawable.bg_exchange_diamond_goods_normal
                )
                helper.setBackgroundResource(
                    R.id.tv_diamond_count,
                    R.drawable.bg_exchange_diamond_count_default_normal
                )
                if (view != null) {
                    view.setTextColor(Color.parseColor("#ff454b58"))
                }
            }
            //标签
            val ivHot = helper.getView<ImageView>(R.id.iv_goods_tag)
            // When tag_url is empty the tag image is hidden, so a recycled cell does not show an
            // earlier item's tag.
            if (!TextUtils.isEmpty(item.tag_url)) {
                helper.setGone(R.id.iv_goods_tag, false)
                ImageLoader.loadImage(
                    context,
                    item.tag_url,
                    2131232898,
                    ivHot
                )
            } else {
                helper.setGone(R.id.iv_goods_tag, true)
            }
            //钻石商品标题
            helper.setText(R.id.tv_diamond_count_desc, item.name)
            //钻石商品标签
            if (TextUtils.isEmpty(item.desc)) {
                helper.setGone(R.id.tv_diamond_count_label, true)
            } else {
                helper.setGone(R.id.tv_diamond_count_label, false)
                helper.setText(R.id.tv_diamond_count_label, item.desc)
            }
            helper.setText(R.id.tv_diamond_count_label, item.desc)
            //设置价格
            if (view != null) {
                view.text = "${item.display_price}"
            }
        }
    }
}
