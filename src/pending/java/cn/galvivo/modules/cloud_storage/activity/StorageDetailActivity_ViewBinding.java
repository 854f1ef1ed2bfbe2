/*
 * Populates the ten view fields of StorageDetailActivity from a root view and clears them on
 * unbind; no click handlers are attached, so unbind only resets fields. Binding must come before
 * the activity uses any of these fields, and after unbind they are all null again.
 */
package cn.galvivo.modules.cloud_storage.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.TopBar;

public class StorageDetailActivity_ViewBinding implements Unbinder {
  private StorageDetailActivity target;

  public StorageDetailActivity_ViewBinding(StorageDetailActivity target, View source) {
    this.target = target;

    target.mPriceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'mPriceTv'", TextView.class);
    target.mUserNameTv = Utils.findRequiredViewAsType(source, R.id.user_name_tv, "field 'mUserNameTv'", TextView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
    target.mUserIdTv = Utils.findRequiredViewAsType(source, R.id.user_id_tv, "field 'mUserIdTv'", TextView.class);
    target.mOrderIdTv = Utils.findRequiredViewAsType(source, R.id.order_id_tv, "field 'mOrderIdTv'", TextView.class);
    target.mDealTimeTv = Utils.findRequiredViewAsType(source, R.id.deal_time_tv, "field 'mDealTimeTv'", TextView.class);
    target.mStorageDurationTv = Utils.findRequiredViewAsType(source, R.id.storage_duration_tv, "field 'mStorageDurationTv'", TextView.class);
    target.mBlankView = Utils.findRequiredViewAsType(source, R.id.blankView, "field 'mBlankView'", BlankView.class);
    // The id main_layout is bound to mMainLayout here, while the order screen's binding stores the
    // same id in mContainerLl, so a shared id does not imply a shared field name.
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mMainLayout'", LinearLayout.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    StorageDetailActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException rather than
    // touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPriceTv = null;
    target.mUserNameTv = null;
    target.mTitleTv = null;
    target.mUserIdTv = null;
    target.mOrderIdTv = null;
    target.mDealTimeTv = null;
    target.mStorageDurationTv = null;
    target.mBlankView = null;
    target.mMainLayout = null;
    target.mTopBar = null;
  }
}
