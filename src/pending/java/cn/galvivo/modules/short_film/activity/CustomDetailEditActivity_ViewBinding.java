/*
 * Binds CustomDetailEditActivity's resource list, edit button and top bar from a source view,
 * passing Utils.b each id, a description and the expected class. unbind clears all three, and only
 * once.
 */
package cn.galvivo.modules.short_film.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.TopBar;

public class CustomDetailEditActivity_ViewBinding implements Unbinder {
  private CustomDetailEditActivity target;

  public CustomDetailEditActivity_ViewBinding(CustomDetailEditActivity target, View source) {
    this.target = target;

    // The field mRecyclerView is read from id rvResourceList, not from a recyclerView id.
    target.mRecyclerView = Utils.b(source, R.id.rvResourceList, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnEdit = Utils.b(source, R.id.btnEdit, "field 'mBtnEdit'", Button.class);
    target.mTopBar = Utils.b(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    CustomDetailEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a second unbind throw.
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnEdit = null;
    target.mTopBar = null;
  }
}
