/*
 * Shows search results for materials and short videos in two tabs of grids. Each tab has one
 * adapter and one loader callback, and the tabs share a blank view and keep a last successful
 * query each. SearchActivity opens this screen with its tab index as "type", and adds a
 * queryString when a tag was tapped. doSearch and tab switches load only the selected tab, and go
 * to the server only when the query differs from the last successful one. Video cells bind play
 * count, publish time and the uploader's head icon; material cells bind a publish time and use a
 * fixed item ratio. Tapping a cell opens the video player or the material detail screen.
 */
package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.DataLoader;
import cn.galvivo.ui.view.v4.ItemSpacing;
import cn.galvivo.ui.view.v4.ResourceListAdapter;
import cn.galvivo.ui.view.v4.SimpleTabView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ToastUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends SearchResultBaseActivity {

    private SimpleTabView tabBox;
    private BlankView blankView;

    /**
     * These must match the order in which tabNames is filled below, since that list is added to
     * without indices: material first (0), short video second (1).
     */
    private int videoTabIndex = 1;
    private int materialTabIndex = 0;

    /**
     * The query each grid last loaded successfully. Both are null at first, so the first search
     * always goes to the server.
     */
    private String lastVideoQuery;
    private String lastMaterialQuery;

    private int pageSize = 24;

    private XBaseView<Video, ResourceListAdapter.ResourceViewHolder> videoGrid;
    private XBaseView<Material, ResourceListAdapter.ResourceViewHolder> materialGrid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void doSearch() {
        if (tabBox.getCurrentIndex() == videoTabIndex) {
            loadVideos();
        } else if (tabBox.getCurrentIndex() == materialTabIndex) {
            loadMaterials();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        blankView = (BlankView) findViewById(R.id.blank_view);

        // Unchecked cast, so the layout must hold XBaseView at these ids. No layout manager is set
        // here, unlike the user and post lists, and ItemSpacing is added as an item decoration.
        videoGrid = (XBaseView<Video, ResourceListAdapter.ResourceViewHolder>) findViewById(R.id.video_grid);
        videoGrid.setPullRefreshEnable(false);
        videoGrid.setUnifyListener(videoAdapter);
        videoGrid.addItemDecoration(new ItemSpacing());

        materialGrid = (XBaseView<Material, ResourceListAdapter.ResourceViewHolder>) findViewById(R.id.material_grid);
        materialGrid.setPullRefreshEnable(false);
        materialGrid.setUnifyListener(materialAdapter);
        materialGrid.addItemDecoration(new ItemSpacing());

        List<String> tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.material));
        tabNames.add(getString(R.string.duanpian));

        tabBox = (SimpleTabView) findViewById(R.id.tab_box);
        // Initial tab from the "type" extra. SearchActivity sends its own tab index, which uses
        // the same numbering; a missing extra selects the material tab.
        tabBox.setTabs(tabNames, getIntent().getIntExtra("type", 0));
        tabBox.setOnTabSelectListener(new SimpleTabView.OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {
                // Loads only when there is a query; in every case the hint and the visible grid
                // then follow the new tab.
                if (index == videoTabIndex) {
                    if (hasQuery()) {
                        loadVideos();
                    }
                } else if (index == materialTabIndex) {
                    if (hasQuery()) {
                        loadMaterials();
                    }
                }
                refreshTabView();
            }
        });
        refreshTabView();

        initSearch();
    }

    /**
     * Only the selected grid is visible, and the search hint comes from that tab's promote text.
     */
    private void refreshTabView() {
        if (tabBox.getCurrentIndex() == videoTabIndex) {
            searchEdit.setHint(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.search_video_hint));
            videoGrid.setVisibility(View.VISIBLE);
            materialGrid.setVisibility(View.GONE);
        } else if (tabBox.getCurrentIndex() == materialTabIndex) {
            searchEdit.setHint(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.search_material_hint));
            videoGrid.setVisibility(View.GONE);
            materialGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter for material results. It is built at construction, so it exists before onCreate
     * wires it to materialGrid.
     */
    private DataLoader<Material, ResourceListAdapter.ResourceViewHolder> materialAdapter = new ResourceListAdapter() {

        @Override
        protected Context getContext() {
            return SearchResultActivity.this;
        }

        @Override
        public void onItemClick(View itemView, Object tag) {
            openMaterial(itemView, (Material) tag);
        }

        @Override
        public void onRefresh() {
            loadMaterials();
        }

        @Override
        public ResourceViewHolder buildViewHolder(View view, boolean justNow) {
            return createHolder(view, justNow);
        }

        @Override
        public void onLoadMore(boolean hasCache) {
            // Continues paging with the same loader, so later pages use the current queryString.
            materialAdapter.loadMore(materialGrid, materialLoader);
        }

        @Override
        protected float getItemRatio() {
            // A fixed ratio of 1.7777778 (16 divided by 9) is given to ResourceListAdapter for
            // material cells. The video adapter does not override this method.
            return 1.7777778F;
        }

        @Override
        protected String getTimeText(ResourceListAdapter.ResourceItem item) {
            // The time text for a material cell is its publish time, formatted by OrmliteUtils.
            return getPublishTime((Material) item);
        }

        public ResourceListAdapter<Material, ResourceViewHolder>.ResourceViewHolder createHolder(View view, boolean justNow) {
            return new ResourceListAdapter.ResourceViewHolder(view, justNow);
        }

        public void openMaterial(View itemView, Material item) {
            // Materials made for a newer renderer need an app update
            if (item.getRenderer() > PathConsts.RENDERER_VERSION) {
                // Returns after the toast, so the detail screen is never opened for such a
                // material.
                ToastUtil.show(SearchResultActivity.this, MyApplication.getStringById(R.string.update_app_));
                return;
            }
            Intent intent = new Intent(SearchResultActivity.this, SqureMaterialDetailActivity.class);
            Bundle bundle = new Bundle();
            // The material goes to the detail screen as a Serializable in a bundle. The screen is
            // started for a result with request code 0; videos use 1035.
            bundle.putSerializable("material", item);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }

        protected String getPublishTime(Material material) {
            return OrmliteUtils.getMySringTime(material.getPublishedAt());
        }
    };

    /**
     * Supplies pages of materials for queryString. The same null third argument is passed to
     * ApiHandler for every page.
     */
    DataLoader.Callback<Material> materialLoader = new DataLoader.SimpleCallback<Material>() {
        @Override
        public void onLoadFinished(boolean success) {
            // A failure leaves lastMaterialQuery unchanged, so the next call tries again. The
            // shared blank view is changed only while the material tab is visible.
            if (success) {
                lastMaterialQuery = queryString;
                if (tabBox.getCurrentIndex() == materialTabIndex) {
                    updateMaterialEmptyState();
                }
            }
        }

        @Override
        public List<Material> loadFirst() {
            return ApiHandler.searchMaterials(null, pageSize, null, queryString);
        }

        @Override
        public List<Material> loadNext(int page) {
            return ApiHandler.searchMaterials(page, pageSize, null, queryString);
        }
    };

    /**
     * queryString must be non-null. Only a new query logs the "search_materail" event and reloads;
     * otherwise the empty message is re-checked against the rows already loaded.
     */
    private void loadMaterials() {
        if (!queryString.equals(lastMaterialQuery)) {
            StatService.onEvent(this, "search_materail", queryString);
            materialAdapter.load(materialGrid, this, R.string.searching, R.string.search_error, materialLoader);
        } else {
            updateMaterialEmptyState();
        }
    }

    /**
     * The blank view shows the no-materials promote text when the grid holds no data, and is
     * hidden otherwise.
     */
    private void updateMaterialEmptyState() {
        if (CollectionUtil.isNotEmpty(materialGrid.getData())) {
            blankView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.VISIBLE);
            blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.search_material_none));
        }
    }

    /**
     * Adapter for video results. It marks itself as a video list and supplies the play count,
     * publish time and head icon for each cell.
     */
    private DataLoader<Video, ResourceListAdapter.ResourceViewHolder> videoAdapter = new ResourceListAdapter() {

        @Override
        protected Context getContext() {
            return SearchResultActivity.this;
        }

        @Override
        public void onItemClick(View itemView, Object tag) {
            openVideo(itemView, (Video) tag);
        }

        @Override
        public void onRefresh() {
            loadVideos();
        }

        @Override
        public ResourceViewHolder buildViewHolder(View view, boolean justNow) {
            return createHolder(view, justNow);
        }

        @Override
        public void onLoadMore(boolean hasCache) {
            videoAdapter.loadMore(videoGrid, videoLoader);
        }

        @Override
        protected boolean isVideoList() {
            return true;
        }

        @Override
        protected int getViewCount(ResourceListAdapter.ResourceItem item) {
            // The play count for the cell comes straight from the Video.
            return getPlayCount((Video) item);
        }

        @Override
        protected String getTimeText(ResourceListAdapter.ResourceItem item) {
            return getPublishTime((Video) item);
        }

        @Override
        protected boolean setHeadIcon(HeadIconView iconView, ResourceListAdapter.ResourceItem item) {
            // Returns true after binding the icon from the uploader's id, icon and vip value.
            return bindHeadIcon(iconView, (Video) item);
        }

        public ResourceListAdapter<Video, ResourceViewHolder>.ResourceViewHolder createHolder(View view, boolean justNow) {
            return new ResourceListAdapter.ResourceViewHolder(view, justNow);
        }

        public void openVideo(View itemView, Video item) {
            Intent intent = new Intent(SearchResultActivity.this, VideoPlayWithCommentActivity.class);
            // Tags the video with the search place name before it is put in the intent, so the
            // player receives it with that category id.
            item.setCatId(ColorvPlace.search.name());
            intent.putExtra("video", item);
            startActivityForResult(intent, 1035);
        }

        protected String getPublishTime(Video video) {
            return OrmliteUtils.getMySringTime(video.getPublishedAt());
        }

        protected int getPlayCount(Video video) {
            return video.getPlayCount();
        }

        protected boolean bindHeadIcon(HeadIconView iconView, Video video) {
            iconView.setUserIcon(video.getUserId(), video.getUserIcon(), video.getUserVip());
            return true;
        }
    };

    /**
     * Supplies pages of videos for queryString, with the same null third argument as the material
     * loader.
     */
    DataLoader.Callback<Video> videoLoader = new DataLoader.SimpleCallback<Video>() {
        @Override
        public void onLoadFinished(boolean success) {
            // Same rule as for materials: the query is recorded only on success, and the blank
            // view is changed only while the video tab is shown.
            if (success) {
                lastVideoQuery = queryString;
                if (tabBox.getCurrentIndex() == videoTabIndex) {
                    updateVideoEmptyState();
                }
            }
        }

        @Override
        public List<Video> loadFirst() {
            return ApiHandler.searchVideos(null, pageSize, null, queryString);
        }

        @Override
        public List<Video> loadNext(int page) {
            return ApiHandler.searchVideos(page, pageSize, null, queryString);
        }
    };

    /**
     * queryString must be non-null. Only a new query logs the "search_video" event and reloads;
     * otherwise the empty message is re-checked.
     */
    private void loadVideos() {
        if (!queryString.equals(lastVideoQuery)) {
            StatService.onEvent(this, "search_video", queryString);
            videoAdapter.load(videoGrid, this, R.string.searching, R.string.search_error, videoLoader);
        } else {
            updateVideoEmptyState();
        }
    }

    /**
     * The blank view shows the no-videos promote text when the grid holds no data, and is hidden
     * otherwise.
     */
    private void updateVideoEmptyState() {
        if (CollectionUtil.isNotEmpty(videoGrid.getData())) {
            blankView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.VISIBLE);
            blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.search_video_none));
        }
    }
}
