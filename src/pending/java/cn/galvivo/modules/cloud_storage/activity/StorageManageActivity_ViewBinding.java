/*
 * Binds StorageManageActivity's count labels, storage totals, progress bar and top bar from a root
 * view, and makes three of the labels clickable. Each clickable label is both stored on the
 * activity and kept in a private field of the binding, so unbind can remove its listener after the
 * activity's fields are nulled. Calling unbind a second time throws.
 */
package cn.galvivo.modules.cloud_storage.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.modules.main.ui.views.CloudProgressBar;
import cn.galvivo.ui.view.TopBar;

public class StorageManageActivity_ViewBinding implements Unbinder {
  private StorageManageActivity target;

  private View cloudDraftCountView;

  private View cloudVideoCountView;

  private View buyMoreStorageView;

  public StorageManageActivity_ViewBinding(final StorageManageActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the onViewClicked method, so a failure
    // message from findRequiredView or castView points at both uses of this id.
    view = Utils.findRequiredView(source, R.id.cloud_draft_count_tv, "field 'mCloudDraftCountTv' and method 'onViewClicked'");
    // castView rechecks the type, so the layout must declare cloud_draft_count_tv as a TextView or
    // a subclass of it.
    target.mCloudDraftCountTv = Utils.castView(view, R.id.cloud_draft_count_tv, "field 'mCloudDraftCountTv'", TextView.class);
    cloudDraftCountView = view;
    // Each listener is built with this binding and the activity; the draft, video and buy-more
    // views each get their own listener class.
    view.setOnClickListener(new StorageManageActivityCloudDraftClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.cloud_video_count_tv, "field 'mCloudVideoCountTv' and method 'onViewClicked'");
    target.mCloudVideoCountTv = Utils.castView(view, R.id.cloud_video_count_tv, "field 'mCloudVideoCountTv'", TextView.class);
    cloudVideoCountView = view;
    view.setOnClickListener(new StorageManageActivityCloudVideoClickListener(this, target));
    target.mStorageAllTv = Utils.findRequiredViewAsType(source, R.id.storage_all_tv, "field 'mStorageAllTv'", TextView.class);
    target.mStorageUsedTv = Utils.findRequiredViewAsType(source, R.id.storage_used_tv, "field 'mStorageUsedTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buy_more_storage_tv, "field 'mBuyMoreStorageTv' and method 'onViewClicked'");
    target.mBuyMoreStorageTv = Utils.castView(view, R.id.buy_more_storage_tv, "field 'mBuyMoreStorageTv'", TextView.class);
    buyMoreStorageView = view;
    view.setOnClickListener(new StorageManageActivityBuyMoreStorageClickListener(this, target));
    target.mCloudProgressBar = Utils.findRequiredViewAsType(source, R.id.cloudPrgBar, "field 'mCloudProgressBar'", CloudProgressBar.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    StorageManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloudDraftCountTv = null;
    target.mCloudVideoCountTv = null;
    target.mStorageAllTv = null;
    target.mStorageUsedTv = null;
    target.mBuyMoreStorageTv = null;
    target.mCloudProgressBar = null;
    target.mTopBar = null;

    cloudDraftCountView.setOnClickListener(null);
    cloudDraftCountView = null;
    cloudVideoCountView.setOnClickListener(null);
    cloudVideoCountView = null;
    buyMoreStorageView.setOnClickListener(null);
    buyMoreStorageView = null;
  }
}
