/*
 * Binds the color RecyclerView into MvFontColorFragment and wires a click listener on the submit
 * view; unbind clears both and rejects a second call with IllegalStateException.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;

public class MvFontColorFragment_ViewBinding implements Unbinder {
  private MvFontColorFragment target;

  private View submitView;

  public MvFontColorFragment_ViewBinding(final MvFontColorFragment target, View source) {
    this.target = target;

    View view;
    target.colorRlv = Utils.findRequiredViewAsType(source, R.id.color_rlv, "field 'colorRlv'", RecyclerView.class);
    // This view is not stored on the fragment, so submitView is the only reference unbind has for
    // removing its listener.
    view = Utils.findRequiredView(source, R.id.tv_top_submit, "method 'onViewClicked'");
    submitView = view;
    view.setOnClickListener(new MvFontColorFragmentOnViewClickedListener(this, target));
  }

  @Override
  public void unbind() {
    MvFontColorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorRlv = null;

    submitView.setOnClickListener(null);
    submitView = null;
  }
}
