/*
 * ButterKnife binding for SystemFragment. It looks up eight views by resource id and stores them
 * in the fragment's fields. unbind sets those fields back to null and allows only one call.
 */
package cn.galvivo.modules.main.ui.fragment.message_page;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galvivo.ui.view.LoginView;

public class SystemFragment_ViewBinding implements Unbinder {
  private SystemFragment target;

  public SystemFragment_ViewBinding(SystemFragment target, View source) {
    this.target = target;

    // Throws if the id is missing from the view tree or has the wrong type. The quoted text names
    // the field in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, 2131364890, "field 'mRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, 2131364553, "field 'progressBar'", ProgressBar.class);
    target.mLoginView = Utils.findRequiredViewAsType(source, 2131364269, "field 'mLoginView'", LoginView.class);
    target.mContainerFl = Utils.findRequiredViewAsType(source, 2131362607, "field 'mContainerFl'", FrameLayout.class);
    target.mSwfLayout = Utils.findRequiredViewAsType(source, 2131365483, "field 'mSwfLayout'", SwipeRefreshLayout.class);
    target.mLoadingPage = Utils.findRequiredView(source, 2131364248, "field 'mLoadingPage'");
    target.mNetErrorPage = Utils.findRequiredView(source, 2131364443, "field 'mNetErrorPage'");
    target.mTvRetry = Utils.findRequiredViewAsType(source, 2131366616, "field 'mTvRetry'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemFragment target = this.target;
    // A second unbind throws here, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.progressBar = null;
    target.mLoginView = null;
    target.mContainerFl = null;
    target.mSwfLayout = null;
    target.mLoadingPage = null;
    target.mNetErrorPage = null;
    target.mTvRetry = null;
  }
}
