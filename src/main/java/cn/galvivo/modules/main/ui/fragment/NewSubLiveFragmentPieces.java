package cn.galvivo.modules.main.ui.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galvivo.modules.main.model.bean.LiveFragmentTitle;
import cn.galvivo.modules.main.ui.adapter.NewLiveAdapter;

/*
 * The two listeners NewSubLiveFragment names: each hands what the page's list asks for to the page's
 * holder (its Listener, NewLiveFragment).
 */

/** A pull on the page's list asks the holder for the page's type again from its start (seq 0). */
class NewLiveRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final NewSubLiveFragment fragment;

    NewLiveRefreshListener(NewSubLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        if (fragment.listener == null) {
            fragment.setRefreshing(false);
            return;
        }
        fragment.listener.onRefresh(false, true, false, 0, fragment.getLiveType());
    }
}

/** The grid's tab taps and its wish for the rooms after the last one shown go to the holder. */
class NewLiveAdapterListener implements NewLiveAdapter.Listener {
    private final NewSubLiveFragment fragment;

    NewLiveAdapterListener(NewSubLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTitleSelected(LiveFragmentTitle title, int seq) {
        if (fragment.listener != null) {
            fragment.listener.onTitleSelected(title, seq);
        }
    }

    @Override
    public void onLoadMore(int seq) {
        if (fragment.listener != null) {
            fragment.listener.onRefresh(false, false, true, seq, fragment.getLiveType());
        }
    }
}
