/*
 * Finds the fl_play FrameLayout in a given view and stores it in the activity's mFlPlay field;
 * unbind sets that field back to null.
 */
package cn.galvivo.modules.group.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;

public class GroupVideoDetailActivity_ViewBinding implements Unbinder {
  private GroupVideoDetailActivity target;

  public GroupVideoDetailActivity_ViewBinding(GroupVideoDetailActivity target, View source) {
    this.target = target;

    target.mFlPlay = Utils.findRequiredViewAsType(source, R.id.fl_play, "field 'mFlPlay'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GroupVideoDetailActivity target = this.target;
    // A second unbind throws, because the first call sets target to null before it clears the
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlPlay = null;
  }
}
