/*
 * Binds PhotoSelectorBucketActivity's TopBar and container FrameLayout from a source view using
 * ids topbar and mContainerFrameLayout. unbind nulls both fields, and only once.
 */
package cn.galvivo.modules.short_film.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.TopBar;

public class PhotoSelectorBucketActivity_ViewBinding implements Unbinder {
  private PhotoSelectorBucketActivity target;

  public PhotoSelectorBucketActivity_ViewBinding(PhotoSelectorBucketActivity target, View source) {
    this.target = target;

    target.mTopbar = Utils.b(source, R.id.topbar, "field 'mTopbar'", TopBar.class);
    target.mContainerFrameLayout = Utils.b(source, R.id.mContainerFrameLayout, "field 'mContainerFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PhotoSelectorBucketActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind fails fast at the check above.
    this.target = null;

    target.mTopbar = null;
    target.mContainerFrameLayout = null;
  }
}
