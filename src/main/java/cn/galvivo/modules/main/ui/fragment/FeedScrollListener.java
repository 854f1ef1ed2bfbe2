package cn.galvivo.modules.main.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The find feed's paging and impressions: once the user scrolls, the feed may report what it shows
 * (its queued impressions go out); reaching the last card asks for the next page.
 */
class FeedScrollListener extends RecyclerView.OnScrollListener {
    private final FindFragmentV3 fragment;
    private final StaggeredGridLayoutManager layoutManager;

    FeedScrollListener(FindFragmentV3 fragment, StaggeredGridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || fragment.loading) {
            return;
        }
        fragment.feedAdapter.reportReady = true;
        fragment.feedAdapter.flushPendingTracks();
        int last = fragment.findMax(layoutManager.findLastVisibleItemPositions(null));
        if (last >= fragment.feedAdapter.getItemCount() - 1) {
            fragment.currentPage++;
            fragment.loadData(fragment.currentPage, false);
        }
    }
}
