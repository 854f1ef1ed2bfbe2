// Stand-in for XRefreshView (com.andview.refreshview, a pull-to-refresh layout; not in the
// registries): a FrameLayout holding its list, with the refresh listener types the app's code
// takes (BlankView.setXRefreshViewListener; StoryRecommendFragment's SimpleXRefreshListener), the
// custom header view it is given, and its start/stop refresh calls.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {

    /** The library's refresh listener. */
    public static abstract class XRefreshViewListener {
        public abstract void onRefresh();
    }

    /** The library's listener with all its calls left empty; the app overrides onRefresh. */
    public static class SimpleXRefreshListener extends XRefreshViewListener {
        /** A refresh asked without a direction (BlankView's tap) reaches onRefresh(boolean) too, as the library's pull calls both. */
        @Override
        public void onRefresh() {
            onRefresh(true);
        }

        public void onRefresh(boolean isPullDown) {
        }
    }

    private SimpleXRefreshListener listener;
    private View headerView;
    private boolean refreshing;

    public XRefreshView(Context context) {
        super(context);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomHeaderView(View header) {
        headerView = header;
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows the header as a pull-down would and asks the listener to refresh. */
    public void startRefresh() {
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    /** The refresh is over. */
    public void stopRefresh() {
        refreshing = false;
    }
}
