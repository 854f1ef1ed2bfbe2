/*
 * Fills PhotoSelectorByDirFragment's RecyclerView and ProgressBar fields from the source view by
 * id, and clears them in unbind, which may run only once.
 */
package cn.galvivo.modules.short_film.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;

public class PhotoSelectorByDirFragment_ViewBinding implements Unbinder {
  private PhotoSelectorByDirFragment target;

  public PhotoSelectorByDirFragment_ViewBinding(PhotoSelectorByDirFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // The field mProgressBar is filled from R.id.contentPb, the same id that the date fragment
    // binds as mContentPb.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.contentPb, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PhotoSelectorByDirFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
