/*
 * Fills PhotoSelectorByDateFragment's RecyclerView and ProgressBar fields from the source view,
 * failing on a missing or mistyped id, and clears both fields in unbind.
 */
package cn.galvivo.modules.short_film.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;

public class PhotoSelectorByDateFragment_ViewBinding implements Unbinder {
  private PhotoSelectorByDateFragment target;

  public PhotoSelectorByDateFragment_ViewBinding(PhotoSelectorByDateFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mContentPb = Utils.findRequiredViewAsType(source, R.id.contentPb, "field 'mContentPb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PhotoSelectorByDateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call throw instead of repeating the
    // work.
    this.target = null;

    target.mRecyclerView = null;
    target.mContentPb = null;
  }
}
