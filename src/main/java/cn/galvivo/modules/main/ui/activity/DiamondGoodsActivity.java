package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import app.business.DiamondGoodsPresenter;
import cn.galvivo.R;
import cn.galvivo.bean.eventbus.RechargeSuccessEvent;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.handler.CommodityHandler;
import cn.galvivo.modules.main.model.bean.DiamondGoods;
import cn.galvivo.modules.main.model.bean.DiamondGoodsInfo;
import cn.galvivo.mvp.base.BaseMvpActivity;
import cn.galvivo.ui.activity.AlipayHelper;
import cn.galvivo.util.ToastUtils2;
import navigation.PushJumpHandler;

/**
 * The diamond recharge page (ARouterUtil's "diamond_recharge"; the gift dialog's 充值): the diamond
 * goods DiamondGoodsPresenter loads, the user's diamonds, and a custom amount. A goods is bought
 * through the app's Alipay payment (AlipayHelper); only an order the server says is paid counts, and
 * then RechargeSuccessEvent tells the pages showing the balance (and closes this one).
 */
public class DiamondGoodsActivity extends BaseMvpActivity<DiamondGoodsActivity, DiamondGoodsPresenter> {
    private TextView balanceText;
    private TextView emptyText;
    private TextView descText;
    private EditText customInput;
    private DiamondExchangeActivity.DiamondGoodsAdapter goodsAdapter;
    private AlipayHelper alipayHelper;

    public static void showActivity(Context context, String place) {
        Intent intent = new Intent(context, DiamondGoodsActivity.class);
        intent.putExtra("place", place);
        PushJumpHandler.startActivity(context, intent, false);
    }

    /** The live room's name for showActivity(context, place). */
    public static void start(Context context, String place) {
        showActivity(context, place);
    }

    /**
     * The page for one goods (the live room's first-recharge and noble dialogs): as the page for
     * place, and the goods with id goodsId, once the goods are loaded, is bought at once. Its
     * price is the one the server gives the goods.
     */
    public static void showActivity(Context context, String goodsId, String price, String priceValue,
                                    String place, boolean consumeRecharge) {
        Intent intent = new Intent(context, DiamondGoodsActivity.class);
        intent.putExtra("place", place);
        intent.putExtra("goods_id", goodsId);
        PushJumpHandler.startActivity(context, intent, false);
    }

    public static void showActivity(Context context, String goodsId, String price, String priceValue,
                                    String place, boolean consumeRecharge, String goodsName) {
        showActivity(context, goodsId, price, priceValue, place, consumeRecharge);
    }

    @Override
    public Class<DiamondGoodsPresenter> getPresenterClass() {
        return DiamondGoodsPresenter.class;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_diamond_goods;
    }

    @Override
    public void initView() {
        balanceText = findViewById(R.id.diamond_goods_balance);
        emptyText = findViewById(R.id.diamond_goods_empty);
        descText = findViewById(R.id.diamond_goods_desc);
        customInput = findViewById(R.id.diamond_goods_custom_input);
        RecyclerView goodsList = findViewById(R.id.diamond_goods_list);
        goodsList.setLayoutManager(new GridLayoutManager(this, 3));
        goodsAdapter = new DiamondExchangeActivity.DiamondGoodsAdapter();
        goodsList.setAdapter(goodsAdapter);
        goodsAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (position < 0 || position >= adapter.getItemCount()) return;
            buy((DiamondGoods) adapter.getItem(position));
        });
        findViewById(R.id.diamond_goods_custom_buy).setOnClickListener(v -> {
            if (getMPresenter() != null) {
                getMPresenter().createCustomDiamond(customInput.getText().toString());
            }
        });
    }

    /** The goods came: the balance, the goods and the note. */
    public void refreshUIHaveData(DiamondGoodsInfo info, String place) {
        balanceText.setText(getString(R.string.diamond_goods_balance, info.diamond_count == null ? "0" : info.diamond_count));
        descText.setText(info.desc);
        if (info.goods == null || info.goods.isEmpty()) {
            refreshUINoData();
            return;
        }
        emptyText.setVisibility(View.GONE);
        goodsAdapter.setList(info.goods);
        String goodsId = getIntent().getStringExtra("goods_id");
        if (goodsId != null) {
            // The goods the opener named is bought once; a later reload only lists the goods.
            getIntent().removeExtra("goods_id");
            for (DiamondGoods goods : info.goods) {
                if (goodsId.equals(goods.id)) {
                    buy(goods);
                    break;
                }
            }
        }
    }

    /** The goods could not be had. */
    public void refreshUINoData() {
        emptyText.setVisibility(View.VISIBLE);
    }

    /** A custom amount the server priced: bought like any goods. */
    public void toDiamondExchange(DiamondGoods goods, String place, boolean custom) {
        buy(goods);
    }

    private void buy(final DiamondGoods goods) {
        if (goods == null || goods.id == null) return;
        final Integer commodityId;
        try {
            commodityId = Integer.valueOf(goods.id);
        } catch (NumberFormatException e) {
            return;
        }
        if (alipayHelper == null) {
            alipayHelper = new AlipayHelper(this);
        }
        String place = getMPresenter() != null ? getMPresenter().getPlace() : null;
        alipayHelper.pay(commodityId, place, null, new ActionCallback() {
            @Override
            public void onResult(Object... params) {
                if ("success".equals(params[0])) {
                    checkPayment(commodityId);
                } else {
                    ToastUtils2.showShortToast(DiamondGoodsActivity.this, getString(R.string.pay_fail));
                }
            }
        });
    }

    /** Alipay said paid: the server is asked whether the order really was, and only then it counts. */
    private void checkPayment(final Integer commodityId) {
        final String tradeNo = alipayHelper.getTradeNo();
        new Thread(() -> {
            final boolean paid = CommodityHandler.verifyOrder("zfb", tradeNo, commodityId, null);
            runOnUiThread(() -> {
                if (paid) {
                    ToastUtils2.showShortToast(DiamondGoodsActivity.this, getString(R.string.pay_success));
                    EventBus.getDefault().post(new RechargeSuccessEvent(""));
                } else {
                    ToastUtils2.showShortToast(DiamondGoodsActivity.this, getString(R.string.pay_fail));
                }
            });
        }).start();
    }
}
