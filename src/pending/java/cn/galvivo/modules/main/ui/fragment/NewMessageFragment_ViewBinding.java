/*
 * Binds NewMessageFragment's view fields from a source view by resource id and clears them again
 * on unbind. The constructor assigns fourteen views that are looked up with an expected class, and
 * one shadow view without one. Each of the fifteen fields is assigned exactly once. unbind sets
 * the same fifteen fields to null and drops its target, so a second call throws.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c_2;

import cn.galvivo.R;
import cn.galvivo.ui.view.LoginView;

public class NewMessageFragment_ViewBinding implements Unbinder {
  private NewMessageFragment target;

  public NewMessageFragment_ViewBinding(NewMessageFragment target, View source) {
    this.target = target;

    // Each lookup passes the field's description string along with the id; the string names the
    // target field, which helps tell the lookups apart in errors.
    target.mLl_messagebox = c_2.b(source, R.id.ll_messagebox, "field 'mLl_messagebox'", LinearLayout.class);
    target.ivAdd = c_2.b(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.mCv_notification_tip = c_2.b(source, R.id.cv_open_notification_tip, "field 'mCv_notification_tip'", RelativeLayout.class);
    target.mTvOpenNotification = c_2.b(source, R.id.tv_open_notification, "field 'mTvOpenNotification'", TextView.class);
    target.mIvClose = c_2.b(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mRl_commentbox = c_2.b(source, R.id.rl_comment, "field 'mRl_commentbox'", FrameLayout.class);
    target.mRl_likebox = c_2.b(source, R.id.rl_like, "field 'mRl_likebox'", FrameLayout.class);
    target.mRl_fansbox = c_2.b(source, R.id.rl_fans, "field 'mRl_fansbox'", FrameLayout.class);
    target.mTv_unreadcomment = c_2.b(source, R.id.tv_unread_comment, "field 'mTv_unreadcomment'", TextView.class);
    target.mTv_unreadlike = c_2.b(source, R.id.tv_unread_like, "field 'mTv_unreadlike'", TextView.class);
    target.mTv_unreadfans = c_2.b(source, R.id.tv_unread_fans, "field 'mTv_unreadfans'", TextView.class);
    target.mLv_newmessage = c_2.b(source, R.id.lv_new_message, "field 'mLv_newmessage'", ListView.class);
    target.mSwf_newmessage = c_2.b(source, R.id.swf_new_message, "field 'mSwf_newmessage'", SwipeRefreshLayout.class);
    target.mLogin_view_newmessage = c_2.b(source, R.id.login_view_new_message, "field 'mLogin_view_newmessage'", LoginView.class);
    // The shadow is the only lookup made without a class argument, so it is stored as a plain
    // View.
    target.mView_shadow = c_2.a(source, R.id.shadow, "field 'mView_shadow'");
  }

  @Override
  public void unbind() {
    NewMessageFragment target = this.target;
    // Copying target to a local and clearing the field first makes a repeated unbind fail with
    // IllegalStateException instead of clearing the fragment twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is nulled here so the fragment keeps no views after
    // unbinding; a field added to the constructor needs a matching line here.
    target.mLl_messagebox = null;
    target.ivAdd = null;
    target.mCv_notification_tip = null;
    target.mTvOpenNotification = null;
    target.mIvClose = null;
    target.mRl_commentbox = null;
    target.mRl_likebox = null;
    target.mRl_fansbox = null;
    target.mTv_unreadcomment = null;
    target.mTv_unreadlike = null;
    target.mTv_unreadfans = null;
    target.mLv_newmessage = null;
    target.mSwf_newmessage = null;
    target.mLogin_view_newmessage = null;
    target.mView_shadow = null;
  }
}
