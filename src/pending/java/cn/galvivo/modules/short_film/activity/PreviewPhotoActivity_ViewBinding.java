/*
 * Binds PreviewPhotoActivity's six view fields and wires four of them to click listeners built
 * from this binding and the target. By their description strings, mRotateIv maps to rotateImage,
 * mAddImageIv to addImage, mNavigationBackIv to back and rotateTv to rotateTv. mShowIv and
 * mProgressBar are assigned through Utils.b without a listener. unbind nulls the fields, then
 * detaches and drops each kept clickable view.
 */
package cn.galvivo.modules.short_film.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;

public class PreviewPhotoActivity_ViewBinding implements Unbinder {
  private PreviewPhotoActivity target;

  /**
   * These four fields keep the clickable views so that unbind can clear their listeners after the
   * target's fields are nulled.
   */
  private View rotateClickView2131363595;

  private View addImageClickView2131362055;

  private View navigationBackClickView2131363532;

  private View rotateTextClickView2131366627;

  public PreviewPhotoActivity_ViewBinding(final PreviewPhotoActivity target, View source) {
    this.target = target;

    View view;
    target.mShowIv = Utils.b(source, R.id.mShowIv, "field 'mShowIv'", ImageView.class);
    // The shared view variable is saved into its ClickView field before the next lookup reuses it.
    view = Utils.findRequiredView(source, R.id.mRotateIv, "field 'mRotateIv' and method 'rotateImage'");
    target.mRotateIv = Utils.a(view, R.id.mRotateIv, "field 'mRotateIv'", ImageView.class);
    rotateClickView2131363595 = view;
    view.setOnClickListener(new RotateImageClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.mAddImageIv, "field 'mAddImageIv' and method 'addImage'");
    target.mAddImageIv = Utils.a(view, R.id.mAddImageIv, "field 'mAddImageIv'", ImageView.class);
    addImageClickView2131362055 = view;
    view.setOnClickListener(new AddImageClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.mNavigationBackIv, "field 'mNavigationBackIv' and method 'back'");
    target.mNavigationBackIv = Utils.a(view, R.id.mNavigationBackIv, "field 'mNavigationBackIv'", ImageView.class);
    navigationBackClickView2131363532 = view;
    view.setOnClickListener(new BackClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.rotateTv, "field 'rotateTv' and method 'rotateTv'");
    target.rotateTv = Utils.a(view, R.id.rotateTv, "field 'rotateTv'", TextView.class);
    rotateTextClickView2131366627 = view;
    view.setOnClickListener(new RotateTextClickListener(this, target));
    // The progress bar gets no listener; onCreate hides it when a temp image path already exists.
    target.mProgressBar = Utils.b(source, R.id.mProgressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PreviewPhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target here makes any later unbind throw at the check above.
    this.target = null;

    target.mShowIv = null;
    target.mRotateIv = null;
    target.mAddImageIv = null;
    target.mNavigationBackIv = null;
    target.rotateTv = null;
    target.mProgressBar = null;

    // Detaching the listeners ends the views' hold on listener objects made with this binding and
    // the target.
    rotateClickView2131363595.setOnClickListener(null);
    rotateClickView2131363595 = null;
    addImageClickView2131362055.setOnClickListener(null);
    addImageClickView2131362055 = null;
    navigationBackClickView2131363532.setOnClickListener(null);
    navigationBackClickView2131363532 = null;
    rotateTextClickView2131366627.setOnClickListener(null);
    rotateTextClickView2131366627 = null;
  }
}
