/*
 * Binds the order screen of StorageOrderActivity: product and price labels, payment option rows
 * and icons, a placeholder view, the top bar, and two clickable views. The hint label is stored on
 * the activity and in buyH5HintView, while action_tv is held only by the binding, in actionView.
 * Both listeners are created with this binding and the activity, and both are detached by unbind,
 * which also nulls all seventeen activity fields and throws if called again.
 */
package cn.galvivo.modules.cloud_storage.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.TopBar;

public class StorageOrderActivity_ViewBinding implements Unbinder {
  private StorageOrderActivity target;

  private View buyH5HintView;

  private View actionView;

  public StorageOrderActivity_ViewBinding(final StorageOrderActivity target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mBuyNameTv = Utils.findRequiredViewAsType(source, R.id.buy_name_tv, "field 'mBuyNameTv'", TextView.class);
    target.mBuyInfoTv = Utils.findRequiredViewAsType(source, R.id.buy_info_tv, "field 'mBuyInfoTv'", TextView.class);
    target.mGoodsInfoTv = Utils.findRequiredViewAsType(source, R.id.goods_info_tv, "field 'mGoodsInfoTv'", TextView.class);
    target.mGoodsPriceTv = Utils.findRequiredViewAsType(source, R.id.goods_price_tv, "field 'mGoodsPriceTv'", TextView.class);
    target.mGoodsDurationTv = Utils.findRequiredViewAsType(source, R.id.goods_duration_tv, "field 'mGoodsDurationTv'", TextView.class);
    target.mPricePayTv = Utils.findRequiredViewAsType(source, R.id.price_pay_tv, "field 'mPricePayTv'", TextView.class);
    target.mBlankView = Utils.findRequiredViewAsType(source, R.id.blankView, "field 'mBlankView'", BlankView.class);
    // The main_layout id feeds mContainerLl; the quoted field name appears only in error messages,
    // so it has to be kept in step by hand if the field is renamed.
    target.mContainerLl = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mContainerLl'", LinearLayout.class);
    target.mWechatPayIv = Utils.findRequiredViewAsType(source, R.id.wechatPayIv, "field 'mWechatPayIv'", ImageView.class);
    target.mAlipayIv = Utils.findRequiredViewAsType(source, R.id.alipayIv, "field 'mAlipayIv'", ImageView.class);
    target.iv_union = Utils.findRequiredViewAsType(source, R.id.iv_union, "field 'iv_union'", ImageView.class);
    // The message names onClick as the handler, and the same name appears for action_tv below, so
    // both clickable views here are associated with one handler name.
    view = Utils.findRequiredView(source, R.id.buy_h5_hint, "field 'mBuyH5Hint' and method 'onClick'");
    target.mBuyH5Hint = Utils.castView(view, R.id.buy_h5_hint, "field 'mBuyH5Hint'", TextView.class);
    buyH5HintView = view;
    view.setOnClickListener(new StorageOrderActivityBuyH5HintClickListener(this, target));
    target.mDiscountTv = Utils.findRequiredViewAsType(source, R.id.discount_tv, "field 'mDiscountTv'", TextView.class);
    target.mAlipayLl = Utils.findRequiredViewAsType(source, R.id.alipayLl, "field 'mAlipayLl'", LinearLayout.class);
    target.mWechatLl = Utils.findRequiredViewAsType(source, R.id.wechatLl, "field 'mWechatLl'", LinearLayout.class);
    target.mUnionLL = Utils.findRequiredViewAsType(source, R.id.unionLL, "field 'mUnionLL'", LinearLayout.class);
    // action_tv has no activity field; actionView is the only reference to it, and unbind needs it
    // to remove the listener.
    view = Utils.findRequiredView(source, R.id.action_tv, "method 'onClick'");
    actionView = view;
    view.setOnClickListener(new StorageOrderActivityActionClickListener(this, target));
  }

  @Override
  public void unbind() {
    StorageOrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mBuyNameTv = null;
    target.mBuyInfoTv = null;
    target.mGoodsInfoTv = null;
    target.mGoodsPriceTv = null;
    target.mGoodsDurationTv = null;
    target.mPricePayTv = null;
    target.mBlankView = null;
    target.mContainerLl = null;
    target.mWechatPayIv = null;
    target.mAlipayIv = null;
    target.iv_union = null;
    target.mBuyH5Hint = null;
    target.mDiscountTv = null;
    target.mAlipayLl = null;
    target.mWechatLl = null;
    target.mUnionLL = null;

    // These views must be cleared through the binding's fields because the activity no longer
    // holds them after the nulling above, and action_tv was never held there at all.
    buyH5HintView.setOnClickListener(null);
    buyH5HintView = null;
    actionView.setOnClickListener(null);
    actionView = null;
  }
}
