/*
 * Binds CustomListMineActivity's TopBar and RecyclerView list from a source view using ids top_bar
 * and rv_list. unbind nulls both and throws if the binding was already cleared.
 */
package cn.galvivo.modules.short_film.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.TopBar;

public class CustomListMineActivity_ViewBinding implements Unbinder {
  private CustomListMineActivity target;

  public CustomListMineActivity_ViewBinding(CustomListMineActivity target, View source) {
    this.target = target;

    target.mTopBar = Utils.b(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mRvList = Utils.b(source, R.id.rv_list, "field 'mRvList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CustomListMineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind fails fast at the check above.
    this.target = null;

    target.mTopBar = null;
    target.mRvList = null;
  }
}
