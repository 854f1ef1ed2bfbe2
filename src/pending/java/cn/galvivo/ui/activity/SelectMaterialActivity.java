/*
 * Grid screen listing the videos of one category, passed in as the "item" extra, with a first cell
 * for creating a new drama. loadVideos takes the category list from the network when the cache
 * reports it is due or a refresh is forced, and otherwise from the local database. In both cases
 * it inserts an empty Video at index 0 for the create cell. Pull-down refreshes from the network
 * silently, and pull-up appends the next page using the current list size as the offset. The
 * create cell starts a film or HD session depending on the hdMode extra, and tapping a video opens
 * its preview.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.consts.SqureCat;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.hanlder.FilmSessionManager;
import cn.galvivo.ui.view.GridViewWithHeaderAndFooter;
import cn.galvivo.ui.view.ProgressView;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.VerticalPullToRefreshView;
import cn.galvivo.util.ListUtil;

import com.baidu.mobstat.StatService;
import com.umeng.share.R;

import java.util.ArrayList;
import java.util.List;

public class SelectMaterialActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SqureCat.Item item;
    private ProgressView progressView;
    private GridViewWithHeaderAndFooter gridView;
    private VideoAdapter videoAdapter;
    private TextView titleView;
    private VerticalPullToRefreshView refreshView;
    /**
     * After any load finishes, index 0 holds the placeholder for the create cell and real videos
     * start at index 1.
     */
    private List<Video> videos = new ArrayList<>();
    /**
     * Page size for both the first load and each pull-up page.
     */
    private int pageSize = 9;
    private boolean loadingFlag = false;
    private boolean hdMode;
    private float thumbHeight = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_material_activity);

        // Defaults to false, which selects the normal film flow instead of the HD one.
        hdMode = getIntent().getBooleanExtra("hdMode", false);

        findViewById(R.id.back).setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.title);
        // The category's id keys both the cache load time and the stored database rows.
        item = (SqureCat.Item) getIntent().getSerializableExtra("item");
        titleView.setText(item.getName());
        titleView.setTextSize(16);

        progressView = (ProgressView) findViewById(R.id.progress);
        refreshView = (VerticalPullToRefreshView) findViewById(R.id.refresh_view);

        videoAdapter = new VideoAdapter();
        refreshView.setOnHeaderRefreshListener(videoAdapter);
        refreshView.setOnFooterRefreshListener(videoAdapter);
        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setFooterRefreshEnabled(true);

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(videoAdapter);

        // The first load may come from the database if the cache is still fresh, and it shows the
        // progress view.
        loadVideos(false, false);

    }

    /**
     * forceNetwork bypasses the cache check. silent skips showing the progress view, since a
     * pull-down already shows its own header.
     */
    private void loadVideos(final boolean forceNetwork, final boolean silent) {
        if (!silent) progressView.setVisibility(View.VISIBLE);
        new AsyncTask<String, Void, Integer>() {
            private List<Video> videos;

            protected Integer doInBackground(String... params) {
                // A result of 1 means the list came from the network and is re-cached. A result of
                // 2 means it came from the local database with key 15, which holds only real
                // videos.
                if (CacheUtils.INS.isNeedLoadCategoryList(item.getId())
                        || forceNetwork) {
                    // A null offset requests the first page of pageSize entries.
                    videos = LoginChecker.getCategoryVideos(null, pageSize, item.getId());
                    return 1;
                } else {
                    videos = VideoDao.getInstance().getVideoList(15, item.getId(), pageSize);
                    return 2;
                }
            }

            protected void onPostExecute(Integer result) {
                if (result == 1) {
                    // The list is copied before the placeholder is inserted, so only real videos
                    // are saved to the database.
                    List<Video> local = new ArrayList<>();
                    local.addAll(videos);
                    SelectMaterialActivity.this.videos = videos;
                    // empty entry at position 0 stands for the "create" cell
                    Video v = new Video();
                    SelectMaterialActivity.this.videos.add(0, v);
                    if (ListUtil.isNotEmpty(local)) {
                        // An empty result skips saving and leaves the earlier stored rows in
                        // place, but the load time below is still updated.
                        VideoDao.getInstance().clearAndSave(local, 15, item.getId(), null);
                    }
                    CacheUtils.INS.setCategoryListLoadTime(System.currentTimeMillis(), item.getId());
                    videoAdapter.notifyDataSetChanged();
                } else if(result == 2) {
                    SelectMaterialActivity.this.videos = videos;
                    SelectMaterialActivity.this.videos.add(0, new Video());
                    videoAdapter.notifyDataSetChanged();
                }
                // Runs for both results, so a pull-down header is released either way.
                refreshView.onHeaderRefreshComplete();
                progressView.setVisibility(View.INVISIBLE);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (hdMode) {
            StatService.onEvent(this, "make_self_hd", item.getName());
            FilmSessionManager.INS.createHD(this, item.getTags(), item.getId());
        } else {
            StatService.onEvent(this, "make_self", item.getName());
            FilmSessionManager.INS.createFilm(this, item.getTags(), item.getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder, so tapping it starts a new session instead of opening a
        // preview.
        if (position == 0) {
            if (hdMode) {
                StatService.onEvent(this, "make_self_hd", item.getName());
                FilmSessionManager.INS.createHD(this, item.getTags(), item.getId());
            } else {
                StatService.onEvent(this, "make_self", item.getName());
                FilmSessionManager.INS.createFilm(this, item.getTags(), item.getId());
            }
        } else {
            Intent intent = new Intent(this, DramaPreviewActivity.class);
            intent.putExtra("item", item);
            // Passes the category, the chosen video and the mode on to the preview.
            intent.putExtra("video", videos.get(position));
            intent.putExtra("hdMode", hdMode);
            startActivity(intent);
        }

    }

    /**
     * Caches a row's views plus the logo path last bound, which getView compares to decide whether
     * to rebind.
     */
    public class VideoViewHolder {
        private ImageView raceIcon;
        private ImageView logoView;
        private TextView nameView;
        private TextView infoView;
        private String logoPath;
        private ImageView badgeView;
    }

    private class VideoAdapter extends BaseAdapter
            implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return getVideo(position);
        }

        public Video getVideo(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Video video = videos.get(position);
            View view = convertView;
            VideoViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(SelectMaterialActivity.this).inflate(
                        R.layout.services_video_item_vertical, null);
                holder = new VideoViewHolder();
                holder.logoView = (ImageView) view.findViewById(R.id.logo_view);

                View logoWrap = view.findViewById(R.id.logo_wrap);
                ViewGroup.LayoutParams params = logoWrap.getLayoutParams();
                // Two columns share the screen width minus 72 pixels, and the logo area keeps a
                // 305:206 ratio. For example, a 1080-pixel-wide screen gives width (1080-72)/2 =
                // 504 and height 504*206/305 = 340.
                int width = (MyApplication.getScreenSize().width() - 72) / 2;
                int height = width * 206 / 305;
                params.height = height;
                logoWrap.setLayoutParams(params);

                holder.infoView = (TextView) view.findViewById(R.id.info);
                holder.nameView = (TextView) view.findViewById(R.id.title);
                holder.raceIcon = (ImageView) view.findViewById(R.id.race_icon);
                holder.badgeView = (ImageView) view.findViewById(R.id.cover_view);
                view.setTag(R.id.holder, holder);
            } else {
                holder = (VideoViewHolder) view.getTag(R.id.holder);
            }
            // The placeholder cell gets the create image and red text. Its name is made INVISIBLE
            // rather than GONE, so the cell keeps its height.
            if (position == 0) {
                holder.logoPath = "";
                int left = 12, right = 24;
                // Even positions get the wider left padding and odd positions the wider right
                // padding. This gives 24 pixels at the outer edges and 12 between the two columns;
                // position 0 is even, so it gets 24 left and 12 right.
                if (position % 2 == 0) {
                    left = 24;
                    right = 12;
                }
                view.setPadding(left, 24, right, 0);
                holder.logoView.setImageResource(R.drawable.create_drama);
                holder.infoView.setText(MyApplication.getResString(R.string.create_series_drama));
                holder.infoView.setTextColor(Color.parseColor("#ff2344"));
                holder.badgeView.setVisibility(View.GONE);
                holder.raceIcon.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.INVISIBLE);
            } else if (!video.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = video.getLogoPath();
                int left = 12, right = 24;
                if (position % 2 == 0) {
                    left = 24;
                    right = 12;
                }
                view.setPadding(left, 24, right, 0);
                holder.nameView.setText(video.getName());
                holder.infoView.setText(video.getInfo());
                holder.infoView.setTextColor(Color.parseColor("#787878"));
                // The race icon is shown only for videos whose race is "film".
                holder.raceIcon.setVisibility("film".equals(video.getRace()) ? View.VISIBLE
                        : View.INVISIBLE);
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                // The default picture is set first, so a recycled view does not show the previous
                // video's image while the new one loads.
                holder.logoView.setImageResource(R.drawable.default_pic_main);
                ImageLoader2.displayImage(holder.logoView, holder.logoPath, item.getLogoEtag(),
                        null, false);
            }

            return view;
        }

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Pull-down runs a network reload without the full-screen progress view.
            loadVideos(true, true);
        }

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            new AsyncTask<String, Void, Integer>() {
                private List<Video> moreVideos;

                protected Integer doInBackground(String... params) {
                    if (ListUtil.isEmpty(videos)) {
                        return -1;
                    }

                    // Paging stops, returning -1, when the list is empty or its last element is
                    // null.
                    if (videos.get(videos.size() - 1) == null) {
                        return -1;
                    }

                    // The offset is the current list size, which includes the placeholder. For
                    // example, a first page of 9 plus the placeholder gives an offset of 10.
                    moreVideos = LoginChecker.getCategoryVideos(videos.size(), pageSize, item.getId());
                    return 1;
                }

                protected void onPostExecute(Integer result) {
                    // Only a non-empty page is appended, and the footer is released in every case.
                    if (result == 1 && ListUtil.isNotEmpty(moreVideos)) {
                        videos.addAll(moreVideos);
                        videoAdapter.notifyDataSetChanged();
                    }

                    refreshView.onFooterRefreshComplete();
                }
            }.execute();
        }

    }
}
