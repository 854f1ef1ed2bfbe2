package cn.galvivo.modules.main.ui.fragment;

// The observers, listeners and decorations MainFindFragmentV2 names. Four of its names
// (FindLocationListener, FeedItemChildClickListener, FeedScrollListener, BannerPageChangeListener) are
// FindFragmentV3's, which take that page: V2's own stand here nested, and V2 imports them by name.

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Map;

import cn.galvivo.R;
import cn.galvivo.bean.FindContentBean;
import cn.galvivo.bean.FindPageEntityV3;
import cn.galvivo.bean.FindVideoBean;
import cn.galvivo.bean.NewFindBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class MainFindFragmentV2Listeners {

    private MainFindFragmentV2Listeners() {
    }

    /** One location fix is kept by the page and its feed (the feed's reports carry it); then the client stops. */
    static class FindLocationListener implements BDLocationListener {
        private final MainFindFragmentV2 fragment;

        FindLocationListener(MainFindFragmentV2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            fragment.latitude = location.getLatitude();
            fragment.longitude = location.getLongitude();
            if (fragment.feedAdapter != null) {
                fragment.feedAdapter.setLatitude(fragment.latitude);
                fragment.feedAdapter.setLongitude(fragment.longitude);
            }
            fragment.locationClient.stop();
        }
    }

    /** A card's like toggles its like, its cover opens the work by its route, the maker's head opens the maker. */
    static class FeedItemChildClickListener implements OnItemChildClickListener {
        private final MainFindFragmentV2 fragment;

        FeedItemChildClickListener(MainFindFragmentV2 fragment) {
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
                Map route = item instanceof FindVideoBean ? ((FindVideoBean) item).getVideoData().route
                        : ((FindContentBean) item).getContentData().route;
                UnifyJumpHandler.INS.jump(fragment.getActivity(), route, false);
            } else if (view.getId() == R.id.head_img) {
                FindContentBean.FindUser user = item instanceof FindVideoBean ? ((FindVideoBean) item).getVideoData().user
                        : item instanceof FindContentBean ? ((FindContentBean) item).getContentData().user : null;
                if (user != null && user.route != null) {
                    UnifyJumpHandler.INS.jump(fragment.getActivity(), user.route, false);
                }
            }
        }
    }

    /** Once the feed stops scrolling its queued impressions go out; reaching the last card asks for the next page. */
    static class FeedScrollListener extends RecyclerView.OnScrollListener {
        private final MainFindFragmentV2 fragment;
        private final StaggeredGridLayoutManager layoutManager;

        FeedScrollListener(MainFindFragmentV2 fragment, StaggeredGridLayoutManager layoutManager) {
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
            int last = fragment.maxOf(layoutManager.findLastVisibleItemPositions(null));
            if (last >= fragment.feedAdapter.getItemCount() - 1) {
                fragment.page++;
                fragment.loadPage(fragment.page, false);
            }
        }
    }

    /** The banner's dots: the dot of the banner on screen is the selected one. */
    static class BannerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final MainFindFragmentV2 fragment;
        private final LinearLayout pointsLayout;
        private final int size;
        private final MainFindFragmentV2.BannerPagerAdapter adapter;

        BannerPageChangeListener(MainFindFragmentV2 fragment, LinearLayout pointsLayout, int size,
                                 MainFindFragmentV2.BannerPagerAdapter adapter) {
            this.fragment = fragment;
            this.pointsLayout = pointsLayout;
            this.size = size;
            this.adapter = adapter;
        }

        @Override
        public void onPageSelected(int position) {
            pointsLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                pointsLayout.addView(fragment.getLayoutInflater().inflate(i == position % size
                        ? R.layout.point_banner_select : R.layout.point_banner_normal, pointsLayout, false));
            }
        }
    }
}

/** The header rows (icons, courses, topic works): 8dp after each item but the last. */
class SectionItemDecoration extends RecyclerView.ItemDecoration {
    private final MainFindFragmentV2 fragment;

    SectionItemDecoration(MainFindFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null && position < adapter.getItemCount() - 1) {
            outRect.right = AppUtil.dp2px(8.0F);
        }
    }
}

/** The feed's two columns: the space between and below the cards, half of it at the edges. */
class FeedItemDecoration extends RecyclerView.ItemDecoration {
    private final MainFindFragmentV2 fragment;
    private final int space;

    FeedItemDecoration(MainFindFragmentV2 fragment, int space) {
        this.fragment = fragment;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.getSpanIndex() == 0) {
            outRect.left = space / 2;
            outRect.right = space / 4;
        } else {
            outRect.left = space / 4;
            outRect.right = space / 2;
        }
        outRect.bottom = space;
    }
}

/** Pull-to-refresh only while the header is fully open. */
class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private final MainFindFragmentV2 fragment;

    AppBarOffsetListener(MainFindFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        fragment.refreshLayout.setEnabled(verticalOffset == 0);
    }
}

/** The first load: the page replaces what is shown; a failure shows the loading view with its 重试. */
class FindDataObserver implements Observer<FindPageEntityV3> {
    private final MainFindFragmentV2 fragment;

    FindDataObserver(MainFindFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable d) {
        fragment.addDisposable(d);
    }

    @Override
    public void onNext(FindPageEntityV3 data) {
        if (fragment.getView() == null) {
            return;
        }
        fragment.page = 0;
        fragment.bindPage(data, true);
    }

    @Override
    public void onError(Throwable e) {
        if (fragment.getView() != null) {
            fragment.showLoading();
        }
    }

    @Override
    public void onComplete() {
    }
}

/**
 * A pull-to-refresh or a next page: the first page replaces the list, a later one is appended; the
 * spinner stops and the loading flag clears either way. A failed next page can be asked for again.
 */
class FindPageObserver implements Observer<FindPageEntityV3> {
    private final MainFindFragmentV2 fragment;
    private final boolean refresh;

    FindPageObserver(MainFindFragmentV2 fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onSubscribe(Disposable d) {
        fragment.addDisposable(d);
    }

    @Override
    public void onNext(FindPageEntityV3 data) {
        fragment.loading = false;
        if (fragment.getView() == null) {
            return;
        }
        fragment.refreshLayout.setRefreshing(false);
        fragment.bindPage(data, refresh || fragment.page == 0);
    }

    @Override
    public void onError(Throwable e) {
        fragment.loading = false;
        if (fragment.getView() == null) {
            return;
        }
        fragment.refreshLayout.setRefreshing(false);
        if (fragment.page > 0) {
            fragment.page--;
        } else {
            fragment.showLoading();
        }
    }

    @Override
    public void onComplete() {
    }
}
