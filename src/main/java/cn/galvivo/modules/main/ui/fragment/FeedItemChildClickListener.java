package cn.galvivo.modules.main.ui.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.Map;

import cn.galvivo.R;
import cn.galvivo.bean.FindContentBean;
import cn.galvivo.bean.FindVideoBean;
import cn.galvivo.bean.NewFindBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;

/**
 * Taps on a find card: the like button likes or unlikes it (FindFeedAdapter.toggleLike), the
 * cover opens the work by its route (the card is kept so its like state is read again on return),
 * the maker's head opens the maker by theirs.
 */
class FeedItemChildClickListener implements OnItemChildClickListener {
    private final FindFragmentV3 fragment;

    FeedItemChildClickListener(FindFragmentV3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (position < 0 || position >= fragment.feedAdapter.getData().size()) {
            return;
        }
        NewFindBean item = fragment.feedAdapter.getData().get(position);
        if (view.getId() == R.id.like_tv) {
            fragment.feedAdapter.toggleLike(position);
        } else if (view.getId() == R.id.cover_rl) {
            fragment.feedAdapter.pendingItem = item;
            UnifyJumpHandler.INS.jump(fragment.getActivity(), route(item), false);
        } else if (view.getId() == R.id.head_img) {
            FindContentBean.FindUser user = item instanceof FindVideoBean ? ((FindVideoBean) item).getVideoData().user
                    : item instanceof FindContentBean ? ((FindContentBean) item).getContentData().user : null;
            if (user != null && user.route != null) {
                UnifyJumpHandler.INS.jump(fragment.getActivity(), user.route, false);
            }
        }
    }

    private static Map route(NewFindBean item) {
        if (item instanceof FindVideoBean) {
            return ((FindVideoBean) item).getVideoData().route;
        }
        return ((FindContentBean) item).getContentData().route;
    }
}
