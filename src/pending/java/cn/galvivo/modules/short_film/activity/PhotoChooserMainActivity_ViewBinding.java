/*
 * Binds PhotoChooserMainActivity's views from a source view and wires click handling. Five views
 * are each fetched with findRequiredView, assigned to their field through Utils.a, kept in a field
 * of this binding and given a listener built from this binding and the target: the preview player,
 * back icon, hint text, photo-selector icon and module list. Four layout views are only assigned
 * through Utils.b. unbind nulls all nine target fields, then removes each listener and drops the
 * kept views.
 */
package cn.galvivo.modules.short_film.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox;
import cn.galvivo.modules.short_film.view.HorizontalPreviewWindow;

public class PhotoChooserMainActivity_ViewBinding implements Unbinder {
  private PhotoChooserMainActivity target;

  /**
   * Each ClickView field keeps its view so that unbind can still remove the listener after the
   * target's own fields are null.
   */
  private View previewPlayerClickView2131364719;

  private View navigationBackClickView2131363531;

  private View hintClickView2131366334;

  private View openPhotoSelectorClickView2131363540;

  private View moduleListClickView2131365125;

  public PhotoChooserMainActivity_ViewBinding(final PhotoChooserMainActivity target, View source) {
    this.target = target;

    // The single view variable is reused for each clickable view in turn, so it is saved into its
    // ClickView field before the next lookup overwrites it.
    View view;
    // The description names both the field and the onViewClicked method, because this view serves
    // both.
    view = Utils.findRequiredView(source, R.id.preview_player, "field 'previewPlayerView' and method 'onViewClicked'");
    target.previewPlayerView = Utils.a(view, R.id.preview_player, "field 'previewPlayerView'", BaseFilmPreviewBox.class);
    previewPlayerClickView2131364719 = view;
    view.setOnClickListener(new PreviewPlayerClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.iv_navigaiton_back, "field 'ivNavigaitonBack' and method 'onViewClicked'");
    target.ivNavigaitonBack = Utils.a(view, R.id.iv_navigaiton_back, "field 'ivNavigaitonBack'", ImageView.class);
    navigationBackClickView2131363531 = view;
    view.setOnClickListener(new NavigationBackClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.tv_hint, "field 'tvHint' and method 'onViewClicked'");
    target.tvHint = Utils.a(view, R.id.tv_hint, "field 'tvHint'", TextView.class);
    hintClickView2131366334 = view;
    view.setOnClickListener(new HintClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.iv_open_photo_selector, "field 'ivOpenPhotoSelector' and method 'onViewClicked'");
    target.ivOpenPhotoSelector = Utils.a(view, R.id.iv_open_photo_selector, "field 'ivOpenPhotoSelector'", ImageView.class);
    openPhotoSelectorClickView2131363540 = view;
    view.setOnClickListener(new OpenPhotoSelectorClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.rlv_module_list, "field 'rlvModuleList' and method 'onViewClicked'");
    target.rlvModuleList = Utils.a(view, R.id.rlv_module_list, "field 'rlvModuleList'", RecyclerView.class);
    moduleListClickView2131365125 = view;
    view.setOnClickListener(new ModuleListClickListener(this, target));
    // These remaining four views get no listener, so unbind only has to null them.
    target.hrwWindow = Utils.b(source, R.id.hrw_window, "field 'hrwWindow'", HorizontalPreviewWindow.class);
    target.flMain = Utils.b(source, R.id.fl_main, "field 'flMain'", FrameLayout.class);
    target.rlTopBar = Utils.b(source, R.id.rl_top_bar, "field 'rlTopBar'", RelativeLayout.class);
    target.rlAddPhotoBar = Utils.b(source, R.id.rl_add_photo_bar, "field 'rlAddPhotoBar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PhotoChooserMainActivity target = this.target;
    // A second unbind finds target null here and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewPlayerView = null;
    target.ivNavigaitonBack = null;
    target.tvHint = null;
    target.ivOpenPhotoSelector = null;
    target.rlvModuleList = null;
    target.hrwWindow = null;
    target.flMain = null;
    target.rlTopBar = null;
    target.rlAddPhotoBar = null;

    // The listeners are detached so that the kept views stop referring to listener objects created
    // with this binding and the target. Each view field is cleared after its listener.
    previewPlayerClickView2131364719.setOnClickListener(null);
    previewPlayerClickView2131364719 = null;
    navigationBackClickView2131363531.setOnClickListener(null);
    navigationBackClickView2131363531 = null;
    hintClickView2131366334.setOnClickListener(null);
    hintClickView2131366334 = null;
    openPhotoSelectorClickView2131363540.setOnClickListener(null);
    openPhotoSelectorClickView2131363540 = null;
    moduleListClickView2131365125.setOnClickListener(null);
    moduleListClickView2131365125 = null;
  }
}
