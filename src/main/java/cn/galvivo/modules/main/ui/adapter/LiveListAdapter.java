package cn.galvivo.modules.main.ui.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.galvivo.bean.StationHot;
import cn.galvivo.modules.main.model.bean.HotItem;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.listener.XBaseViewListener;

/**
 * The home live pages' list of living rooms (HomeLiveHotFragment: sourceTag "rec", the most
 * watched first; HomeLiveNewFragment: "new", the newest first): the live hall's cards
 * (HotItemAdapter), loading the live channel's rooms a page at a time itself (GET /v8/station/hots
 * with the tag as its type), and telling the page which way the list moves.
 */
public class LiveListAdapter extends HotItemAdapter {
    /** The live channel's category, as every holder of the live pages passes it. */
    static final String LIVE_CATEGORY = "8890";
    private static final int PAGE_SIZE = 20;

    public LiveListAdapter(Activity activity, XBaseView view, final XBaseViewListener moveListener, String category, String sourceTag) {
        super(activity, view, new RoomLoader(sourceTag), category, sourceTag);
        ((RoomLoader) listener).adapter = this;
        view.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0 && moveListener != null) {
                    moveListener.onMove(dy < 0);
                }
            }
        });
    }

    /** The page is shown: the banner turns again. */
    public void onActive() {
        resumeBanner();
    }

    /** The page is hidden: the banner stops. */
    public void onInactive() {
        pauseBanner();
    }

    /** The page is gone: the rooms' previews stop. */
    public void release() {
        releaseVideos();
    }

    private static class RoomLoader implements AdapterListener<HotItem> {
        private final String type;
        LiveListAdapter adapter;

        RoomLoader(String type) {
            this.type = type;
        }

        @Override
        public boolean isLoadMoreEnabled() {
            return true;
        }

        @Override
        public void onDataLoaded(boolean firstLoad, List<HotItem> dataList) {
        }

        @Override
        public void onLoadResult(boolean isNetAvaliable) {
        }

        @Override
        public List<HotItem> loadRefreshData(boolean isRefresh) {
            StationHot hot = ServerApi.getLiveStationHot(PAGE_SIZE, LIVE_CATEGORY, type);
            adapter.onStationHotData(hot);
            return hot.getHotItems();
        }

        /** The page after the last room shown (keyed on its seq and q); null at the end. */
        @Override
        public List<HotItem> loadMoreData(int page) {
            List<HotItem> shown = adapter.getItems();
            if (shown == null || shown.isEmpty()) {
                return null;
            }
            HotItem last = shown.get(shown.size() - 1);
            return ServerApi.getStationHot(last.seq, PAGE_SIZE, LIVE_CATEGORY, last.q, type).hot_items;
        }
    }
}
