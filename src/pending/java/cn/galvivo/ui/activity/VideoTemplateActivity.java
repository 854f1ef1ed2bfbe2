/*
 * Lets the user pick a video template and shooting materials for one theme, passed in as the
 * "name" extra. Templates come from a shared cached list shown below a header row: tapping the
 * header finishes with the selected Normal configurations and no video, while tapping a template
 * opens a preview activity whose OK result finishes with that video. Materials are paged from the
 * server on a five-thread pool and appended to another shared cached list. They are shown in a
 * three-column grid whose height is recomputed from the count, and a pull-up footer fetches the
 * next page. Tapping a material's select view adds its Normal conf to selectedNormals. Download
 * callbacks are posted to the main handler to redraw cells, and both exit paths send a
 * recommendation report built from the template ids shown and played.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.cache.AppCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.consts.StatConsts;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.hanlder.MaterialDownloader;
import cn.galvivo.ui.activity.hanlder.ScenarioFactory;
import cn.galvivo.ui.view.FilmPreviewBoxView;
import cn.galvivo.ui.view.LoadingDialog;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.RoundProgressBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoTemplateActivity extends BaseActivity implements View.OnClickListener {
    private String themeName;       // 剧本主题
    /**
     * Starts as the shared cache list; reloadTemplates later points this field at a fresh list and
     * leaves the cache untouched.
     */
    private List<Video> videos = AppCache.templateVideos;
    private VideoListAdapter videoAdapter;

    private List<Normal> selectedNormals;
    private Video selectedVideo;

    private ListView templateList;
    /**
     * Header height plus one row per template: with 4 templates it is dp2px(120) + 4 * dp2px(79)
     * pixels.
     */
    private int listHeight;
    private View changeButton;

    private MaterialGridAdapter materialAdapter;
    /**
     * The shared cache list itself, so loadMaterials appends to it in place and the pages stay in
     * AppCache.templateMaterials after this screen closes.
     */
    private List<Material> materials = AppCache.templateMaterials;
    private TextView emptyView;
    private PullToRefreshView refreshView;
    private View previewContainer;
    private GridView materialGrid;

    private FilmPreviewBoxView previewBox;
    private Scenario scenario;

    private MaterialDownloader downloadManager;
    private Handler handler;
    /**
     * Server ids of every template row that getView has drawn; the set absorbs repeated draws of
     * the same row.
     */
    private Set<Integer> recommendIds = new HashSet<Integer>();
    /**
     * Server ids of templates the user opened for preview.
     */
    private Set<Integer> playedIds = new HashSet<Integer>();
    /**
     * Pool for material paging requests; onDestroy shuts it down through an ExecutorService cast.
     */
    private Executor executor = Executors.newFixedThreadPool(5);

    /**
     * Number of materials asked for in each loadMaterials request.
     */
    private final int pageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_template);

        refreshView = (PullToRefreshView)findViewById(R.id.video_template_refresh_view);

        // One scenario is reused for every preview; showPreview sets its conf before each play.
        this.scenario = ScenarioFactory.create(5);
        this.handler = new Handler();
        this.selectedNormals = new ArrayList<Normal>();

        Intent intent = getIntent();
        themeName = intent.getStringExtra("name");

        templateList = (ListView)findViewById(R.id.template_list);
        emptyView = (TextView)findViewById(R.id.material_empty_view);
        // Sizing the list to its full content height lets it show every template at once;
        // reloadTemplates repeats this sum when the count changes.
        listHeight = AppUtil.dp2px(120f) + videos.size() * AppUtil.dp2px(79f);
        templateList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, listHeight));

        materialGrid = (GridView)findViewById(R.id.material_grid);

        // Added as a header, this view takes list position 0, which is why
        // VideoListAdapter.onItemClick shifts template positions down by one.
        View headerView = getLayoutInflater().inflate(R.layout.item_template_header, null);
        headerView.findViewById(R.id.back_button).setOnClickListener(this);
        changeButton = headerView.findViewById(R.id.template_change_button);
        changeButton.setOnClickListener(this);
        templateList.addHeaderView(headerView);

        videoAdapter = new VideoListAdapter();
        templateList.setAdapter(videoAdapter);
        templateList.setOnItemClickListener(videoAdapter);

        // Only an empty cache triggers a fetch, and the fetch is asynchronous, so the checks below
        // still see the old size; the posted callback repeats them once data arrives.
        if (materials.size() <= 0) {
            loadMaterials();
        }
        if (materials.size() > 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }

        // Three columns at 90dp per row: 7 materials give 7 / 3 + 1 = 3 rows, while 6 give exactly
        // 6 / 3 = 2 rows.
        if (materials.size() % 3 != 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                    MATCH_PARENT, (materials.size() / 3 + 1) * AppUtil.dp2px(90));
            lp.setMargins(AppUtil.dp2px(4), AppUtil.dp2px(10), AppUtil.dp2px(4), AppUtil.dp2px(4));
            materialGrid.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                    MATCH_PARENT, materials.size() / 3 * AppUtil.dp2px(90));
            lp.setMargins(AppUtil.dp2px(4), AppUtil.dp2px(10), AppUtil.dp2px(4), AppUtil.dp2px(4));
            materialGrid.setLayoutParams(lp);
        }

        downloadManager = new MaterialDownloader();
        previewContainer = findViewById(R.id.film_preview_container);
        previewContainer.setOnClickListener(this);
        previewBox = (FilmPreviewBoxView) findViewById(R.id.thumb_container);
        previewBox.init();
        previewBox.setListener(previewListener);

        // This single adapter is the grid's data source, item click listener, footer refresh
        // listener and download listener, so every material event passes through it.
        materialAdapter = new MaterialGridAdapter(MaterialGridAdapter.VIEW_MODE_SELECT);
        refreshView.setFooterRefreshEnabled(true);
        refreshView.setHeaderRefreshEnabled(false);
        refreshView.setOnFooterRefreshListener(materialAdapter);
        materialGrid.setAdapter(materialAdapter);
        materialGrid.setOnItemClickListener(materialAdapter);
        downloadManager.addListener(materialAdapter);
    }

    @Override
    protected void onDestroy() {
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1058 is the request code used when DramaPreviewActivity is opened from onItemClick; only
        // an OK result commits the choice.
        if (requestCode == 1058) {
            if (resultCode == RESULT_OK) {
                StatService.onEvent(this, "template_make_as", "");

                // The chosen video comes back from the preview activity as the "video"
                // serializable extra.
                Video video = (Video) data.getSerializableExtra("video");
                this.selectedVideo = video;

                // The picked template's id is sent as excludeId alongside the shown and played id
                // sets.
                this.sendRecommendation(video.getIdInServer());

                // The result handed on is a pair: the selected Normal list and the chosen video.
                ActivityDispatchManager.INS.done(this, new Object[]{selectedNormals, selectedVideo});
            }
        }
    }

    /**
     * Runs on a throwaway thread so the network call stays off the UI thread. Copies of the sets
     * are taken on the calling thread and handed over. A null excludeId means no template was
     * chosen.
     */
    private void sendRecommendation(final Integer excludeId) {
        final Set<Integer> recommended = new HashSet<Integer>(recommendIds);
        final Set<Integer> played = new HashSet<Integer>(playedIds);
        new Thread() {
            @Override
            public void run() {
                LoginChecker.sendRecommend(excludeId, "recommend", recommended, played);
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        // The change button refetches templates; a tap on the preview overlay stops any playback
        // and hides the overlay.
        if (view == changeButton) {
            StatService.onEvent(this, "template_change", "");

            reloadTemplates();
        } else if (view.getId() == R.id.film_preview_container) {
            if (previewBox.isPlaying()) {
                previewBox.stop();
            }
            previewContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rows map straight onto videos; ListView positions run one higher because of the header row.
     */
    public class VideoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int i) {
            return getVideo(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final Video video = getVideo(i);

            // Drawing a row counts as recommending it, so only templates actually rendered are
            // reported.
            recommendIds.add(video.getIdInServer());

            VideoItemHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_template_video, null);
                holder = new VideoItemHolder();
                holder.coverView = (ImageView)convertView.findViewById(R.id.cover_image);
                holder.titleView = (TextView)convertView.findViewById(R.id.name);
                holder.authorView = (TextView)convertView.findViewById(R.id.author);
                holder.dividerView = convertView.findViewById(R.id.divider);
                convertView.setTag(R.id.tag_video_holder, holder);
            } else {
                holder = (VideoItemHolder)convertView.getTag(R.id.tag_video_holder);
            }

            ImageLoader2.display(holder.coverView, video.getLogoPath(), video.getLogoEtag(), null, true);
            holder.titleView.setText(video.getName());
            holder.authorView.setText("by " + video.getUserName());
            // The last row hides its divider and every other row shows it; both branches are
            // needed for recycled rows.
            if (i == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long item) {
            // 位置0是列表头
            if (i == 0) {
                StatService.onEvent(VideoTemplateActivity.this, "template_make_self", "");

                // A null excludeId reports that no template was chosen, and the dispatch likewise
                // passes null for the video.
                sendRecommendation(null);
                ActivityDispatchManager.INS.done(VideoTemplateActivity.this, new Object[]{selectedNormals, null});
            } else {
                StatService.onEvent(VideoTemplateActivity.this, "template_play", "");

                // Subtract one to step past the header: list position 3 maps to videos index 2.
                selectedVideo = getVideo(i - 1);
                playedIds.add(selectedVideo.getIdInServer());

                Intent intent = new Intent(VideoTemplateActivity.this, DramaPreviewActivity.class);
                intent.putExtra("video", selectedVideo);
                // The reply arrives in onActivityResult under the same request code.
                startActivityForResult(intent, 1058);
            }
        }

        public Video getVideo(int i) {
            return videos.get(i);
        }

        public class VideoItemHolder {
            public ImageView coverView;
            public TextView titleView;
            public TextView authorView;
            public View dividerView;
        }
    }

    /**
     * 改变剧本
     */
    private void reloadTemplates() {
        // Fetches 4 templates for the current theme in the background while a progress dialog is
        // shown; the dialog is dismissed on both outcomes.
        new AsyncTask<String, Object, Object>() {
            private LoadingDialog dialog;
            private List<Video> fetchedVideos;

            @Override
            protected void onPreExecute() {
                dialog = AppUtil.showProgressDialog(VideoTemplateActivity.this,
                        MyApplication.getResString(R.string.please_wait));
            }

            // Runs on a worker thread, stores the list in a field for the main thread to read
            // later, and reports whether it is non-empty.
            protected Boolean doInBackground(String... args) {
                fetchedVideos = LoginChecker.getTemplateVideos(themeName, 4, "video");
                return ListUtil.isNotEmpty(fetchedVideos);
            }

            @Override
            protected void onPostExecute(Object result) {
                applyResult((Boolean)result);
            }

            // Runs on the main thread, after doInBackground, so it may touch the list view and the
            // adapter.
            protected void applyResult(Boolean result) {
                AppUtil.safeDismiss(dialog);
                if (result) {
                    // This replaces the list reference, so getCount follows the new list.
                    // listHeight is recomputed so the list fits the new number of templates.
                    videos = fetchedVideos;
                    listHeight = AppUtil.dp2px(120f) + videos.size() * AppUtil.dp2px(79f);
                    templateList.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, listHeight));
                    videoAdapter.notifyDataSetChanged();
                } else {
                    // On failure the previous template list stays in place and only a toast is
                    // shown.
                    ToastUtil.show(VideoTemplateActivity.this,
                            MyApplication.getResString(R.string.fetch_video_failed));
                }
            }
        }.execute();
    }

    /**
     * Linear scan comparing each selected Normal's id with the material's code; a null material
     * never counts as selected.
     */
    private boolean isSelected(Material material) {
        if (material != null) {
            for (Normal normal : selectedNormals) {
                if (normal.getId().equals(material.getMaterialCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the Normal is stored; a null conf is ignored.
     */
    private void addNormal(Material material, Normal normal) {
        if (normal != null) {
            selectedNormals.add(normal);
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing from selectedNormals
     * while iterating it would throw ConcurrentModificationException; every Normal whose id equals
     * the material code is dropped.
     */
    private void removeNormal(Material material) {
        List<Normal> normals = new ArrayList<Normal>();
        for (Normal normal : selectedNormals) {
            if (normal.getId().equals(material.getMaterialCode())) {
                normals.add(normal);
            }
        }
        selectedNormals.removeAll(normals);
    }

    /**
     * 加载拍摄素材
     */
    private void loadMaterials() {
        // The value sent as lastId is the number of cached materials: null on the first load and
        // 15 after one full page.
        final Integer lastId = materials.size() > 0 ? materials.size() : null;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The network call runs on the pool thread; the result is posted to the handler
                // because the views below may only be touched on the main thread.
                final List<Material> realList = LoginChecker.getMaterials(lastId, pageSize, null, themeName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty reply ends the footer refresh.
                        if (realList == null || realList.size() == 0) {
                            refreshView.onFooterRefreshComplete();
                        }
                        // A non-empty page is appended to the shared list; the footer refresh is
                        // completed on both outcomes.
                        if (realList != null && realList.size() > 0) {
                            materials.addAll(realList);
                            refreshView.onFooterRefreshComplete();
                        }
                        // The visibility and grid height checks repeat those in onCreate, now
                        // against the updated count.
                        if (materials.size() > 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }

                        // The same row arithmetic as in onCreate, so the grid grows by one row for
                        // every three materials appended.
                        if (materials.size() % 3 != 0) {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                                    MATCH_PARENT, (materials.size() / 3 + 1) * AppUtil.dp2px(90));
                            lp.setMargins(AppUtil.dp2px(4), AppUtil.dp2px(10), AppUtil.dp2px(4), AppUtil.dp2px(4));
                            materialGrid.setLayoutParams(lp);
                        } else {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                                    MATCH_PARENT, materials.size() / 3 * AppUtil.dp2px(90));
                            lp.setMargins(AppUtil.dp2px(4), AppUtil.dp2px(10), AppUtil.dp2px(4), AppUtil.dp2px(4));
                            materialGrid.setLayoutParams(lp);
                        }

                        // loadMaterials first runs in onCreate before materialAdapter is assigned,
                        // hence the null guard.
                        if (materialAdapter != null) {
                            materialAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Draws each material cell in one of three states, namely selectable, downloading or needing
     * download, and reacts to cell taps, select toggles, download progress and footer refreshes.
     */
    class MaterialGridAdapter extends BaseAdapter implements View.OnClickListener,
            AdapterView.OnItemClickListener, MaterialDownloader.DownloadListener,
            PullToRefreshView.OnFooterRefreshListener {

        private boolean hasLoaded = false;
        /**
         * In browse mode every material is treated as downloaded; only select mode consults the
         * stored download flag.
         */
        private int viewMode = VIEW_MODE_BROWSE;

        public static final int VIEW_MODE_BROWSE = 0;
        public static final int VIEW_MODE_SELECT = 1;

        public MaterialGridAdapter(int viewMode) {
            this.viewMode = viewMode;
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public Object getItem(int i) {
            return materials.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            MaterialItemHolder holder = null;
            // A cell is inflated only when no recycled view is offered; its holder is stored under
            // the tag_holder key so the plain tag stays free for the material.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).
                        inflate(R.layout.item_material_select, null);
                holder = new MaterialItemHolder();
                holder.logoView = (ImageView)convertView.findViewById(R.id.logo_view);
                holder.statusIcon = (ImageView)convertView.findViewById(R.id.status_icon);
                holder.nameView = (TextView)convertView.findViewById(R.id.name_view);
                holder.selectView = (ImageView)convertView.findViewById(R.id.select_view);
                holder.downloadButton = (ImageView)convertView.findViewById(R.id.download_button);
                holder.progressBar = (RoundProgressBar)convertView.findViewById(R.id.progress_bar);
                // The select view routes its clicks to this adapter's onClick.
                holder.selectView.setOnClickListener(this);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (MaterialItemHolder)convertView.getTag(R.id.tag_holder);
            }

            final Material material = materials.get(i);
            // Tagging the cell with its material lets findItemView locate it through
            // findViewWithTag; the select view carries the same material for onClick.
            convertView.setTag(material);
            holder.selectView.setTag(material);
            if (material != null) {
                // The logo is reloaded only when the path differs from the one this cell last
                // displayed, which avoids reloading when a recycled cell shows the same material.
                if (!material.getLogoPath().equals(holder.logoView.getTag(R.id.tag_holder_long))) {
                    ImageLoader.display(holder.logoView, material.getLogoPath());
                    holder.logoView.setTag(R.id.tag_holder_long, material.getLogoPath());
                }
                holder.nameView.setText(material.getName());

                updateItemState(convertView, material);
            }

            return convertView;
        }

        /**
         * Sets the select toggle from selectedNormals, then picks the cell state from the download
         * flag and the downloader; a null view or material does nothing.
         */
        private void updateItemState(View convertView, Material material) {
            if (convertView == null || material == null) {
                return;
            }

            MaterialItemHolder mHolder = (MaterialItemHolder)convertView.
                    getTag(R.id.tag_holder);
            boolean isSelected = isSelected(material);
            mHolder.selectView.setSelected(isSelected);

            // 是否已经下载完毕？
            if (material.getDownloaded() == null) {
                // A null flag is filled in from the DAO lookup and persisted, so later redraws
                // skip the query.
                material.setDownloaded(MaterialDao.getInstance().findById(
                        7, material.getIdInServer()) != null);
                MaterialDao.getInstance().update(material);
            }

            boolean downloaded = true;
            if (viewMode == VIEW_MODE_SELECT) {
                downloaded = material.getDownloaded();
            }

            if (downloaded) {
                // 已经下载了，可以选取
                showSelectView(mHolder.downloadButton, mHolder.progressBar, mHolder.statusIcon,
                        mHolder.selectView);
            } else if (downloadManager.isDownloading(material)) {
                // While a download is running the button gives way to a progress ring fed by
                // downloadManager.
                hideDownloadButton(mHolder.downloadButton, mHolder.statusIcon);
                showDownloadProgress(mHolder.progressBar,
                        downloadManager.getProgress(material));
                hideSelectView(mHolder.selectView);
            } else {
                // 没有下载，显示下载按钮
                hideProgressBar(mHolder.progressBar, mHolder.statusIcon);
                // Not downloaded and not in progress: the download button is shown and selection
                // is hidden.
                showDownloadButton(mHolder.downloadButton);
                hideSelectView(mHolder.selectView);
            }
        }

        /**
         * Hiding the ring shows the status icon in its place.
         */
        private void hideProgressBar(RoundProgressBar progressBar, ImageView statusIcon) {
            progressBar.setVisibility(View.INVISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
        }

        private void showDownloadButton(ImageView downloadButton) {
            downloadButton.setVisibility(View.VISIBLE);
        }

        private void showDownloadProgress(RoundProgressBar progressBar, int progress) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }

        /**
         * Hiding the download button also shows the status icon.
         */
        private void hideDownloadButton(ImageView downloadButton, ImageView statusIcon) {
            downloadButton.setVisibility(View.INVISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
        }

        /**
         * A selectable cell shows only the select view; the other three indicators are hidden.
         */
        private void showSelectView(ImageView downloadButton, RoundProgressBar progressBar,
                                    ImageView statusIcon, ImageView selectView) {
            downloadButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            statusIcon.setVisibility(View.INVISIBLE);
            selectView.setVisibility(View.VISIBLE);
        }

        private void hideSelectView(ImageView selectView) {
            selectView.setVisibility(View.INVISIBLE);
        }

        class MaterialItemHolder {
            public ImageView statusIcon;
            public ImageView logoView;
            public TextView nameView;
            public ImageView selectView;
            public ImageView downloadButton;
            public RoundProgressBar progressBar;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Positions start at 0 in this grid, which has no header.
            if (i >= 0) {

                MaterialItemHolder holder = (MaterialItemHolder) view.
                        getTag(R.id.tag_holder);

                Material material = materials.get(i);

                // Materials whose renderer exceeds MAX_RENDERER only produce a toast and are never
                // previewed.
                if (material.getRenderer().intValue() > PathConsts.MAX_RENDERER) {

                    ToastUtil.show(getBaseContext(),
                            MyApplication.getResString(R.string.video_version_not_support));

                } else {

                    // A visible download button means the material is not on the device; a missing
                    // conf is handled the same way, and both fall through to removeDownload.
                    boolean valid = holder.downloadButton.getVisibility() != View.VISIBLE;
                    Conf conf = null;
                    if (valid) {
                        conf = downloadManager.getConf(material);
                        valid = conf != null;
                    }
                    if (valid) {
                        // 展示预览
                        showPreview(conf);
                    } else {
                        // 把这个素材删了，让它重新下载
                        removeDownload(material, view);
                    }

                }

            }
        }

        @Override
        public void onClick(View view) {
            // Only clicks on a select view are handled; the material comes from its tag, and the
            // grid cell is looked up again to update its holder.
            if (view.getId() == R.id.select_view) {
                Material material = (Material)view.getTag();
                View itemView = findItemView(material);
                MaterialItemHolder holder = itemView == null ? null :
                        (MaterialItemHolder) itemView.getTag(R.id.tag_holder);
                // The view's current selected state decides the direction: selected means
                // deselect, otherwise select.
                if (view.isSelected()) {
                    removeNormal(material);
                    // 取消
                    if (holder != null) {
                        holder.selectView.setSelected(false);
                    }
                } else {
                    // 选择
                    Conf conf = downloadManager.getConf(material);
                    // Only Normal confs can be selected; a null or other kind of conf resets the
                    // download instead.
                    if (conf != null && (conf instanceof Normal)) {
                        addNormal(material, (Normal) conf);
                        if (holder != null) {
                            holder.selectView.setSelected(true);
                        }

                        // Reports a material-selection event to the statistics service.
                        StatService.onEvent(VideoTemplateActivity.this, StatConsts.MATERIAL_SELECT, "");
                    } else {
                        // 把这个素材删了，让它重新下载
                        removeDownload(material, itemView);
                    }
                }
            }
        }

        /**
         * Deletes the stored record found by code, marks the material undownloaded and persists
         * that; a new download starts only when the cell is visible and its progress ring is not
         * already showing.
         */
        private void removeDownload(Material material, View itemView) {
            Material toRemove = MaterialDao.getInstance().findByCode(7, material.getMaterialCode());
            MaterialDao.getInstance().delete(toRemove);
            material.setDownloaded(false);
            MaterialDao.getInstance().update(material);

            if (itemView != null) {
                MaterialItemHolder holder =
                        (MaterialItemHolder) itemView.getTag(R.id.tag_holder);
                boolean isDownloading = holder.progressBar.getVisibility() ==
                        View.VISIBLE;
                if (!isDownloading) {
                    // 重新下载
                    downloadManager.download(material);
                    updateItemState(itemView, material);
                }
            }
        }

        private View findItemView(Material material) {
            // Finds the on-screen cell whose tag equals the material; cells scrolled out of view
            // are not found, so callers receive null.
            View itemView = (View)materialGrid.findViewWithTag(material);
            return itemView;
        }

        @Override
        public void onProgress(final Material material, int progress) {
            // Posting to the handler created in onCreate keeps all cell updates on the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View itemView = findItemView(material);
                    updateItemState(itemView, material);
                }
            });
        }

        @Override
        public void onSuccess(final Material material, final Conf conf) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GridView containerView = null;
                    MaterialGridAdapter adapter = null;
                    int position = -1;
                    // The material's grid position comes from indexOf; a material no longer in the
                    // list leaves the adapter null and blocks the auto-click.
                    if (materials.contains(material)) {
                        containerView = materialGrid;
                        position = materials.indexOf(material);
                        adapter = materialAdapter;
                    }

                    View itemView = findItemView(material);
                    updateItemState(itemView, material);

                    // 下载完成且没有在预览时，模拟点击该项
                    if (!previewBox.isPlaying() && (itemView != null) && (adapter != null) && (position >= 0)) {
                        // Simulates a tap so a finished download opens its preview, but only when
                        // nothing is playing and the cell is on screen.
                        adapter.onItemClick(containerView, itemView, position, 0L);
                    }
                }
            });
        }

        @Override
        public void onFailed(final Material material, String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The cell is redrawn from its current state before the failure toast is
                    // shown.
                    View itemView = findItemView(material);
                    updateItemState(itemView, material);

                    ToastUtil.show(getBaseContext(),
                            MyApplication.getResString(R.string.download_material_failed));
                }
            });
        }

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // Pulling the footer fetches the next page.
            loadMaterials();
        }
    }

    /**
     * 展示影片预览
     * @param conf 影片组态
     */
    private void showPreview(Conf conf) {
        // The overlay is shown before playback starts; the scenario is reused with the new conf.
        previewContainer.setVisibility(View.VISIBLE);

        scenario.setConf(conf);
        previewBox.play(scenario);
    }

    /**
     * 隐藏影片预览
     */
    private void hidePreview() {
        previewContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Closing the preview hides its overlay; the listener always reports itself enabled.
     */
    private FilmPreviewBoxView.PreviewListener previewListener = new FilmPreviewBoxView.SimplePreviewListener() {

        @Override
        public void onClose() {
            hidePreview();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    };
}
