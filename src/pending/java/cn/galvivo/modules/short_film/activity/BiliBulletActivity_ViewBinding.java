/*
 * Binds BiliBulletActivity's RecyclerView and TopBar fields from a source view at construction,
 * passing Utils.b each view id, a field description and the expected class. unbind nulls both
 * fields.
 */
package cn.galvivo.modules.short_film.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.TopBar;

public class BiliBulletActivity_ViewBinding implements Unbinder {
  private BiliBulletActivity target;

  public BiliBulletActivity_ViewBinding(BiliBulletActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.b(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mTopBar = Utils.b(source, R.id.topBar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    BiliBulletActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail the null check above with
    // IllegalStateException.
    this.target = null;

    target.mRecyclerView = null;
    target.mTopBar = null;
  }
}
