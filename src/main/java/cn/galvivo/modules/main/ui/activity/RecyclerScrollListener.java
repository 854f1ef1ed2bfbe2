/*
 * Watches the comment list's scroll state and asks the list's adapter for the next page of replies
 * once the list comes to rest at its bottom. The adapter's last reply response decides whether
 * another page is asked for.
 */
package cn.galvivo.modules.main.ui.activity;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.ui.adapter.VideoPlayCommentOutAdapter;
import cn.galvivo.util.ValidationUtils;

/** The comment list of VideoPlayWithCommentActivity_B: scrolled to its end, the next page loads. */
class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final VideoPlayWithCommentActivity_B activity;

    RecyclerScrollListener(VideoPlayWithCommentActivity_B activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // canScrollVertically(1) being false means the list has no room left downward. Checking
        // only at SCROLL_STATE_IDLE asks once per stop rather than on every scroll step.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
            VideoPlayCommentOutAdapter adapter = (VideoPlayCommentOutAdapter) recyclerView.getAdapter();
            // A missing response, or one whose reply list is null or empty, stops any further
            // loads.
            if (adapter != null && adapter.replyResponse != null && adapter.replyResponse.all_replies != null
                    && ValidationUtils.isCollectionNotEmpty(adapter.replyResponse.all_replies.replies)) {
                adapter.loadReplies(true);
            }
        }
    }
}
