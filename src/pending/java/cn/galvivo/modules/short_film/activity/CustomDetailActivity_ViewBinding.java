/*
 * Binds five CustomDetailActivity view fields from a source view when constructed, passing Utils.b
 * the view id, a description and the expected class. unbind nulls the same five fields and works
 * only once.
 */
package cn.galvivo.modules.short_film.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.R;
import cn.galvivo.ui.view.TopBar;

public class CustomDetailActivity_ViewBinding implements Unbinder {
  private CustomDetailActivity target;

  public CustomDetailActivity_ViewBinding(CustomDetailActivity target, View source) {
    this.target = target;

    target.mFrameLayout = Utils.b(source, R.id.frameLayout, "field 'mFrameLayout'", FrameLayout.class);
    target.mTvTitle = Utils.b(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.b(source, R.id.tvDesc, "field 'mTvDesc'", TextView.class);
    // The class argument requests btnUse as a FrameLayout rather than a button type, and mTopBar
    // is read from id top_bar.
    target.mBtnUse = Utils.b(source, R.id.btnUse, "field 'mBtnUse'", FrameLayout.class);
    target.mTopBar = Utils.b(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    CustomDetailActivity target = this.target;
    // Unbinding is one-shot: target is nulled right after this check, so a repeated call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameLayout = null;
    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mBtnUse = null;
    target.mTopBar = null;
  }
}
