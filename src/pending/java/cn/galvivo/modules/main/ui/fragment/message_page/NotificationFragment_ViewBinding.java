/*
 * ButterKnife binding for NotificationFragment. It looks up the fragment's views by resource id
 * and stores them in its fields. Four of the views, the comment, like and fans bubbles and the
 * back image, also get click listeners, each built with this binding and the target. Those four
 * views are kept here so unbind can remove their listeners after setting all fields to null. A
 * second unbind throws.
 */
package cn.galvivo.modules.main.ui.fragment.message_page;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.ui.view.LoginView;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  /**
   * Kept only so unbind can clear the listener set on each clickable view.
   */
  private View commentBubbleView;

  private View likeBubbleView;

  private View fansBubbleView;

  private View imgBackView;

  public NotificationFragment_ViewBinding(final NotificationFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: one lookup supplies both the typed field and the view that
    // gets the listener.
    View view;
    target.mRlv = Utils.findRequiredViewAsType(source, 2131364890, "field 'mRlv'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, 2131364553, "field 'mProgressBar'", ProgressBar.class);
    // The text names both the field and the click method, for the error thrown when the id is
    // missing.
    view = Utils.findRequiredView(source, 2131366152, "field 'mCommentBubble' and method 'onViewClicked'");
    // castView checks the type of the view already found, so the id is not searched twice.
    target.mCommentBubble = Utils.castView(view, 2131366152, "field 'mCommentBubble'", TextView.class);
    commentBubbleView = view;
    // Each bubble gets its own listener class, built with this binding and the target.
    view.setOnClickListener(new CommentBubbleClickListener(this, target));
    view = Utils.findRequiredView(source, 2131366393, "field 'mLikeBubble' and method 'onViewClicked'");
    target.mLikeBubble = Utils.castView(view, 2131366393, "field 'mLikeBubble'", TextView.class);
    likeBubbleView = view;
    view.setOnClickListener(new LikeBubbleClickListener(this, target));
    view = Utils.findRequiredView(source, 2131366251, "field 'mFansBubble' and method 'onViewClicked'");
    target.mFansBubble = Utils.castView(view, 2131366251, "field 'mFansBubble'", TextView.class);
    fansBubbleView = view;
    view.setOnClickListener(new FansBubbleClickListener(this, target));
    target.mSwfLayout = Utils.findRequiredViewAsType(source, 2131365423, "field 'mSwfLayout'", SwipeRefreshLayout.class);
    target.mLoginView = Utils.findRequiredViewAsType(source, 2131364269, "field 'mLoginView'", LoginView.class);
    target.mContainerFl = Utils.findRequiredViewAsType(source, 2131362608, "field 'mContainerFl'", FrameLayout.class);
    target.mLoadingPage = Utils.findRequiredView(source, 2131364248, "field 'mLoadingPage'");
    target.mNetErrorPage = Utils.findRequiredView(source, 2131364443, "field 'mNetErrorPage'");
    target.mTvRetry = Utils.findRequiredViewAsType(source, 2131366616, "field 'mTvRetry'", TextView.class);
    // The three line views are bound as plain View, with no type check and no listener.
    target.mLine_comment = Utils.findRequiredView(source, 2131363904, "field 'mLine_comment'");
    target.mLine_like = Utils.findRequiredView(source, 2131363909, "field 'mLine_like'");
    target.mLine_fans = Utils.findRequiredView(source, 2131363905, "field 'mLine_fans'");
    view = Utils.findRequiredView(source, 2131362954, "field 'mImg_back' and method 'onViewClicked'");
    target.mImg_back = Utils.castView(view, 2131362954, "field 'mImg_back'", ImageView.class);
    imgBackView = view;
    view.setOnClickListener(new ImgBackClickListener(this, target));
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    // A second unbind throws here, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlv = null;
    target.mProgressBar = null;
    target.mCommentBubble = null;
    target.mLikeBubble = null;
    target.mFansBubble = null;
    target.mSwfLayout = null;
    target.mLoginView = null;
    target.mContainerFl = null;
    target.mLoadingPage = null;
    target.mNetErrorPage = null;
    target.mTvRetry = null;
    target.mLine_comment = null;
    target.mLine_like = null;
    target.mLine_fans = null;
    target.mImg_back = null;

    // Removes the listeners set in the constructor before the kept views are dropped.
    commentBubbleView.setOnClickListener(null);
    commentBubbleView = null;
    likeBubbleView.setOnClickListener(null);
    likeBubbleView = null;
    fansBubbleView.setOnClickListener(null);
    fansBubbleView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
  }
}
