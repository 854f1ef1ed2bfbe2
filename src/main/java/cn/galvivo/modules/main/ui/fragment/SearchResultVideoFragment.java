/*
 * Searches videos by the fragment's keyword and shows them as list items with author icon, play
 * count and publish time. The adapter field both renders items and receives the list's refresh and
 * load-more events, passing dataSource to the inherited refreshData and loadMoreData helpers.
 * dataSource fetches 20 videos per request. After a refresh it shows or hides the blank view with
 * a no-result hint, while the list itself stays visible either way. listView and blankView are set
 * only in onCreateView.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvivo.R;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.CommonGridAdapter;
import cn.galvivo.ui.view.v4.ItemSpacing;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.EmptyCheckUtil;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.List;

@SensorsDataFragmentTitle(title = "找视频结果")
public class SearchResultVideoFragment extends BaseSearchFragment {
    public BlankView blankView;
    public XBaseView<Video, CommonGridAdapter.ViewHolder> listView;

    @Override
    public void stopRefresh() {
        if (listView != null) listView.finishRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evvivo_user_list, container, false);

        listView = view.findViewById(R.id.list_view);
        listView.setUnifyListener(adapter);
        // No layout manager is set here, unlike the user and group searches.
        listView.addItemDecoration(new ItemSpacing());

        blankView = view.findViewById(R.id.blank_view);
        return view;
    }

    public BaseItemAdapter<Video, CommonGridAdapter.ViewHolder> adapter = new CommonGridAdapter<Video, CommonGridAdapter.ViewHolder>() {
        @Override
        public ViewHolder newViewHolder(View v, boolean hasHeard) {
            return new ViewHolder(v, hasHeard);
        }

        @Override
        public Context getContext() {
            return SearchResultVideoFragment.this.getContext();
        }

        @Override
        public void onItemClick(View view, Video item) {
            // A video that carries its own route opens through that route; otherwise it opens by
            // server id, tagged with the search place name.
            if (item.getVideo_route() != null){
                UnifyJumpHandler.INS.jump(getContext(), item.getVideo_route(), false);
            } else {
                UnifyJumpHandler.INS.jumpToVideo(
                        getContext(),
                        ColorvPlace.search.name(),
                        item.getIdInServer(),
                        1035
                );
            }
        }

        @Override
        public boolean bindHeadIcon(HeadIconView view, Video item) {
            view.bindUser(item.getUserId(), item.getUserIconUrl(), item.getUserVip());
            return true;
        }

        @Override
        public boolean isInfoEnabled() {
            return true;
        }

        @Override
        public int getPlayCount(Video item) {
            return item.getPlayCount();
        }

        @Override
        public String getTimeText(Video item) {
            // Publish time is turned into display text by the shared ormlite utility.
            return OrmliteUtils.getMySringTime(item.getPublishedAt());
        }

        @Override
        public void onRefresh(boolean succeed) {
            // A refresh reloads through dataSource, whose loadFirstPage asks for the first page.
            refreshData(listView, dataSource, false);
        }

        @Override
        public void onLoadMore(boolean succeed) {
            loadMoreData(listView, dataSource);
        }
    };

    public BaseItemAdapter.AdapterListener<Video> dataSource = new BaseItemAdapter.SimpleDataSource<Video>() {

        @Override
        public List<Video> loadFirstPage(boolean succeed) {
            // A null page selects the first page; the third search argument is always null in this
            // fragment.
            return ApiHandler.searchVideos(null, 20, null, keyword);
        }

        @Override
        public List<Video> loadPage(int page) {
            return ApiHandler.searchVideos(page, 20, null, keyword);
        }

        @Override
        public boolean isPagingEnabled() {
            return true;
        }

        @Override
        public void onLoadFinished(boolean refresh) {
            // after a refresh, show the blank view with a hint when nothing was found
            if (refresh) {
                if (EmptyCheckUtil.isCollectionNotEmpty(listView.getData())) {
                    blankView.setVisibility(View.GONE);
                } else {
                    blankView.setVisibility(View.VISIBLE);
                    // The hint comes from the shared promote handler under the video-search-empty
                    // key.
                    PromoteHandler ph = PromoteHandler.getInstance();
                    String info = ph.getPromote(PromoteHandler.PROMOTE_KEY.search_video_none);
                    blankView.setInfo(info);
                }
            }
        }
    };
}
