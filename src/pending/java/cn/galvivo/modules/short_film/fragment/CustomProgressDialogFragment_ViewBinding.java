/*
 * Looks up the progress view, content text and cancel view of CustomProgressDialogFragment by id
 * and stores them in its fields, and unbind clears them again. This binding sets no click
 * listener, so nothing here handles a tap on the cancel view. Each lookup fails at once if its id
 * is missing or has the wrong view type.
 */
package cn.galvivo.modules.short_film.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.modules.short_film.view.CustomProgressView;

public class CustomProgressDialogFragment_ViewBinding implements Unbinder {
  private CustomProgressDialogFragment target;

  public CustomProgressDialogFragment_ViewBinding(CustomProgressDialogFragment target,
      View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", CustomProgressView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomProgressDialogFragment target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mTvContent = null;
    target.mBtnCancel = null;
  }
}
