/*
 * Assigns the fragment's font RecyclerView from the given root view and nulls it again on unbind,
 * which throws if called twice.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;

public class MvFontFragment_ViewBinding implements Unbinder {
  private MvFontFragment target;

  public MvFontFragment_ViewBinding(MvFontFragment target, View source) {
    this.target = target;

    target.mFontRlv = Utils.findRequiredViewAsType(source, R.id.font_rlv, "field 'mFontRlv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MvFontFragment target = this.target;
    // Nulling target before clearing fields is what makes a repeated unbind fail instead of
    // silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFontRlv = null;
  }
}
