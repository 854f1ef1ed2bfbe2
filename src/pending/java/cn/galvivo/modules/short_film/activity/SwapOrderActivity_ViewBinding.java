/*
 * Binds SwapOrderActivity's TopBar and RecyclerView from a source view using ids topBar and
 * recyclerView. unbind nulls both and throws if the binding was already cleared.
 */
package cn.galvivo.modules.short_film.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.TopBar;

public class SwapOrderActivity_ViewBinding implements Unbinder {
  private SwapOrderActivity target;

  public SwapOrderActivity_ViewBinding(SwapOrderActivity target, View source) {
    this.target = target;

    target.mTopBar = Utils.b(source, R.id.topBar, "field 'mTopBar'", TopBar.class);
    target.mRecyclerView = Utils.b(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SwapOrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind fails fast at the check above.
    this.target = null;

    target.mTopBar = null;
    target.mRecyclerView = null;
  }
}
