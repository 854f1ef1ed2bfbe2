/*
 * Looks up StorageBuyActivity's views inside a given root view, stores them in the activity's
 * fields and attaches click listeners to the hint and VIP images; unbind later reverses all of it.
 * The constructor runs against an already inflated layout, and unbind may be called only once,
 * since a second call finds target null and throws.
 */
package cn.galvivo.modules.cloud_storage.activity;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.TopBar;

public class StorageBuyActivity_ViewBinding implements Unbinder {
  private StorageBuyActivity target;

  private View buyHintView;

  private View vipBtnView;

  public StorageBuyActivity_ViewBinding(final StorageBuyActivity target, View source) {
    this.target = target;

    View view;
    target.mStorageOwnTv = Utils.findRequiredViewAsType(source, R.id.storage_own_tv, "field 'mStorageOwnTv'", TextView.class);
    target.mBuyStorageRlv = Utils.findRequiredViewAsType(source, R.id.buy_storage_rlv, "field 'mBuyStorageRlv'", RecyclerView.class);
    target.mCurrentStorageInfoListLL = Utils.findRequiredViewAsType(source, R.id.current_storage_info_list_ll, "field 'mCurrentStorageInfoListLL'", LinearLayout.class);
    // findRequiredView throws if the id is absent, so a layout missing buy_hint_iv fails here
    // rather than leaving a null field; the view is also kept in buyHintView so unbind can still
    // reach it after the activity field is cleared.
    view = Utils.findRequiredView(source, R.id.buy_hint_iv, "field 'mBuyHintIv' and method 'onViewClicked'");
    target.mBuyHintIv = Utils.castView(view, R.id.buy_hint_iv, "field 'mBuyHintIv'", ImageView.class);
    buyHintView = view;
    view.setOnClickListener(new StorageBuyActivityBuyHintClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.vip_btn_iv, "field 'mVipBtnIv' and method 'onViewClicked'");
    target.mVipBtnIv = Utils.castView(view, R.id.vip_btn_iv, "field 'mVipBtnIv'", ImageView.class);
    vipBtnView = view;
    view.setOnClickListener(new StorageBuyActivityVipBtnClickListener(this, target));
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    StorageBuyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStorageOwnTv = null;
    target.mBuyStorageRlv = null;
    target.mCurrentStorageInfoListLL = null;
    target.mBuyHintIv = null;
    target.mVipBtnIv = null;
    target.mTopBar = null;

    // Listeners are detached through the binding's own references, because the activity fields
    // above are already null by this point.
    buyHintView.setOnClickListener(null);
    buyHintView = null;
    vipBtnView.setOnClickListener(null);
    vipBtnView = null;
  }
}
