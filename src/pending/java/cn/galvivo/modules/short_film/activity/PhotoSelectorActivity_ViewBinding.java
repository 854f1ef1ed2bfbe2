/*
 * Binds PhotoSelectorActivity's ViewPager and TopBar from a source view using ids viewPager and
 * topbar. unbind nulls both and throws if the binding was already cleared.
 */
package cn.galvivo.modules.short_film.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.TopBar;

public class PhotoSelectorActivity_ViewBinding implements Unbinder {
  private PhotoSelectorActivity target;

  public PhotoSelectorActivity_ViewBinding(PhotoSelectorActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.b(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTopbar = Utils.b(source, R.id.topbar, "field 'mTopbar'", TopBar.class);
  }

  @Override
  public void unbind() {
    PhotoSelectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind fails fast at the check above.
    this.target = null;

    target.mViewPager = null;
    target.mTopbar = null;
  }
}
