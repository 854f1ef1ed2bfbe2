/*
 * Binds BiliBulletEditFragment's views from a source view, sets click handling on the close button
 * and the bullet text field, and undoes both in unbind. The constructor looks up four required
 * views by id and stores them in the fragment's fields. The two clickable views are also kept
 * here, so unbind can still detach their listeners after the fragment's fields are nulled. unbind
 * works once only: it clears target first, and any second call throws IllegalStateException.
 */
package cn.galvivo.modules.short_film.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox;
import cn.galvivo.modules.short_film.view.BilibulletFeatureView;

public class BiliBulletEditFragment_ViewBinding implements Unbinder {
  private BiliBulletEditFragment target;

  private View closeWindowView;

  private View bilibulletEditView;

  public BiliBulletEditFragment_ViewBinding(final BiliBulletEditFragment target, View source) {
    this.target = target;

    View view;
    target.bbtView = Utils.findRequiredViewAsType(source, R.id.bbtView, "field 'bbtView'", BilibulletFeatureView.class);
    view = Utils.findRequiredView(source, R.id.iv_close_window, "field 'ivCloseWindow' and method 'onViewClicked'");
    // The view found just above is cast to Button, so a layout element of another type fails here
    // rather than later.
    target.ivCloseWindow = Utils.castView(view, R.id.iv_close_window, "field 'ivCloseWindow'", Button.class);
    closeWindowView = view;
    view.setOnClickListener(new CloseWindowClickListener(this, target));
    target.previewBox = Utils.findRequiredViewAsType(source, R.id.previewBox, "field 'previewBox'", BaseFilmPreviewBox.class);
    view = Utils.findRequiredView(source, R.id.et_bilibullet, "field 'etBilibullet' and method 'onViewClicked'");
    target.etBilibullet = Utils.castView(view, R.id.et_bilibullet, "field 'etBilibullet'", EditText.class);
    bilibulletEditView = view;
    view.setOnClickListener(new EditTextClickListener(this, target));
  }

  @Override
  public void unbind() {
    BiliBulletEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bbtView = null;
    target.ivCloseWindow = null;
    target.previewBox = null;
    target.etBilibullet = null;

    // The listeners are removed through the views kept in this binding, because the fragment's own
    // fields were nulled above.
    closeWindowView.setOnClickListener(null);
    closeWindowView = null;
    bilibulletEditView.setOnClickListener(null);
    bilibulletEditView = null;
  }
}
