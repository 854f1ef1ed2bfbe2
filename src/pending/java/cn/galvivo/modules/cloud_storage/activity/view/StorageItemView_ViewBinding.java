/*
 * Looks up four required views by id in the source view and stores them in a StorageItemView's
 * fields. Unbind releases the target and sets those fields back to null.
 */
package cn.galvivo.modules.cloud_storage.activity.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;

public class StorageItemView_ViewBinding implements Unbinder {
  private StorageItemView target;

  public StorageItemView_ViewBinding(StorageItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view has another type, so the
    // source layout must contain all four ids.
    target.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_space_icon, "field 'mIconIv'", ImageView.class);
    target.mSrcTv = Utils.findRequiredViewAsType(source, R.id.tv_space_get_src, "field 'mSrcTv'", TextView.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_space_timeout_date, "field 'mTimeTv'", TextView.class);
    target.mBuyCountIv = Utils.findRequiredViewAsType(source, R.id.tv_buy_count, "field 'mBuyCountIv'", TextView.class);
  }

  @Override
  public void unbind() {
    StorageItemView target = this.target;
    // Calling unbind twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconIv = null;
    target.mSrcTv = null;
    target.mTimeTv = null;
    target.mBuyCountIv = null;
  }
}
