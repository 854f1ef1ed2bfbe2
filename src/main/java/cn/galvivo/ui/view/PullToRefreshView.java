package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list, grid or RecyclerView that refreshes when pulled down (header refresh) and loads more when scrolled
 * to its end (footer refresh). The list is the one child of this layout. Each refresh runs until
 * its caller reports it complete; a refresh that is disabled never starts.
 */
public class PullToRefreshView extends SwipeRefreshLayout {
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private boolean footerRefreshEnabled;
    private boolean footerRefreshing;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (headerListener != null) {
                    headerListener.onHeaderRefresh(PullToRefreshView.this);
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        // The last item came into view: ask for the next page once.
                        if (total > 0 && first + visible >= total) {
                            startFooterRefresh();
                        }
                    }
                });
            } else if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        // The list cannot scroll further down: ask for the next page once.
                        if (dy > 0 && !view.canScrollVertically(1)) {
                            startFooterRefresh();
                        }
                    }
                });
            }
        }
    }

    private void startFooterRefresh() {
        if (!footerRefreshEnabled || footerRefreshing || isRefreshing() || footerListener == null) {
            return;
        }
        footerRefreshing = true;
        footerListener.onFooterRefresh(this);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void setHeaderRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setFooterRefreshEnabled(boolean enabled) {
        footerRefreshEnabled = enabled;
    }

    public void onHeaderRefreshComplete() {
        setRefreshing(false);
    }

    public void finishHeaderRefresh() {
        onHeaderRefreshComplete();
    }

    public void onFooterRefreshComplete() {
        footerRefreshing = false;
    }

    public void finishFooterRefresh() {
        onFooterRefreshComplete();
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /** The older screens' name for the pull-down listener (CommentListActivity). */
    public interface HeaderRefreshListener extends OnHeaderRefreshListener {
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
