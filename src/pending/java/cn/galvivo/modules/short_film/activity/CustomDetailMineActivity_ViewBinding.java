/*
 * Binds four CustomDetailMineActivity fields from a source view at construction: the top bar, the
 * use and edit controls, and a BaseFilmPreviewBox preview. unbind nulls them after checking that
 * the binding is still live.
 */
package cn.galvivo.modules.short_film.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox;
import cn.galvivo.ui.view.TopBar;

public class CustomDetailMineActivity_ViewBinding implements Unbinder {
  private CustomDetailMineActivity target;

  public CustomDetailMineActivity_ViewBinding(CustomDetailMineActivity target, View source) {
    this.target = target;

    target.mTopBar = Utils.b(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    // The class argument gives each field's expected view type: a FrameLayout for btnUse and a
    // TextView, not a button, for btnEdit.
    target.mBtnUse = Utils.b(source, R.id.btnUse, "field 'mBtnUse'", FrameLayout.class);
    target.mBtnEdit = Utils.b(source, R.id.btnEdit, "field 'mBtnEdit'", TextView.class);
    target.mPreviewBox = Utils.b(source, R.id.pb_preview_box, "field 'mPreviewBox'", BaseFilmPreviewBox.class);
  }

  @Override
  public void unbind() {
    CustomDetailMineActivity target = this.target;
    // A cleared binding throws here, because target is set to null just below before the fields
    // are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mBtnUse = null;
    target.mBtnEdit = null;
    target.mPreviewBox = null;
  }
}
