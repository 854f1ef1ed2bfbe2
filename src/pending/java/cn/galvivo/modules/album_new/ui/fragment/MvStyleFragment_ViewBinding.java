/*
 * Fills MvStyleFragment's top pager view and ViewPager from the given root view, with no
 * listeners, and clears both on unbind.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.v4.V4TopPagerView;

public class MvStyleFragment_ViewBinding implements Unbinder {
  private MvStyleFragment target;

  public MvStyleFragment_ViewBinding(MvStyleFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a mismatched layout
    // fails during binding rather than later.
    target.mTopPagerView = Utils.findRequiredViewAsType(source, R.id.topPagerView, "field 'mTopPagerView'", V4TopPagerView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MvStyleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopPagerView = null;
    target.mViewPager = null;
  }
}
