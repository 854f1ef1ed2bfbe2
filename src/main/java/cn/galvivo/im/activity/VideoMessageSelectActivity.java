/*
 * Lets the user pick one of their own videos or materials from two tabbed, pull-to-refresh grids
 * and returns it as a JSON chat message. onCreate requires a current user, gives each grid its own
 * adapter that also handles taps and header refreshes, and loads the first page of both lists.
 * Each adapter reads the shared videoSlides or materialSlides field. When the row ten from the end
 * is fetched, the adapter requests the next page after the last item's seq. Tapping any row packs
 * that slide into the result intent and closes the activity.
 */
package cn.galvivo.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.TabSelectView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the back button through onClick and for tab changes through onTabSelected.
 */
public class VideoMessageSelectActivity extends BaseActivity implements View.OnClickListener, ActionCallback {

    /**
     * 当前用户
     */
    private User user;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 视频下拉刷新视图
     */
    private PullToRefreshView videoRefresh;

    /**
     * 素材下拉刷新视图
     */
    private PullToRefreshView materialRefresh;


    /**
     * 视频条目列表
     */
    private List<Slide> videoSlides = new ArrayList<>();

    /**
     * 素材列表
     */
    private List<Slide> materialSlides = new ArrayList<>();

    /**
     * 视频适配器
     */
    private VideoAdapter videoAdapter;

    /**
     * 素材适配器
     */
    private MaterialSlideAdapter materialAdapter;

    /**
     * <p>初始化控件</p>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_message_select);

        AppUtil.INS.adjustTopContainer(this, findViewById(R.id.top_container));

        user = ApiHandler.getCurrentUser();
        // Without a signed-in user the activity closes at once. Returning here skips all view
        // setup, and every later load relies on user being set.
        if (null == user) {
            finish();
            return;
        }

        backButton = (ImageView) findViewById(R.id.back);
        TabSelectView selectView = (TabSelectView) findViewById(R.id.tab);
        selectView.setTabClickListener(this);
        // Tab 0 is the uploaded list, shown by the video grid; tab 1 is the marked list, shown by
        // the material grid, as updateTabVisibility maps them.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.uploaded));
        titles.add(getString(R.string.mark));
        selectView.setTitles(titles);

        backButton.setOnClickListener(this);
        materialRefresh = (PullToRefreshView) findViewById(R.id.pull_material);
        videoRefresh = (PullToRefreshView) findViewById(R.id.pull_video);

        GridView materialGridView = (GridView) findViewById(R.id.grid_material);
        GridView videoGridView = (GridView) findViewById(R.id.grid_video);

        materialAdapter = new MaterialSlideAdapter();
        videoAdapter = new VideoAdapter();
        materialGridView.setAdapter(materialAdapter);
        materialGridView.setOnItemClickListener(materialAdapter);

        videoGridView.setAdapter(videoAdapter);
        videoGridView.setOnItemClickListener(videoAdapter);

        materialRefresh.setHeaderRefreshEnabled(true);
        // Each adapter is the refresh listener of its own grid, so a pull reloads only that grid's
        // list.
        materialRefresh.setOnHeaderRefreshListener(materialAdapter);
        videoRefresh.setHeaderRefreshEnabled(true);
        videoRefresh.setOnHeaderRefreshListener(videoAdapter);


        materialRefresh.setVisibility(View.GONE);
        videoRefresh.setVisibility(View.VISIBLE);

        // Both lists load on start, even though only the video grid is visible at first.
        loadSlides(true, true);
        updateTabVisibility(0);
    }

    /**
     * <p>更新GridView的显示/隐藏</p>
     *
     * @param index 选择下标
     */
    private void updateTabVisibility(int index) {
        // Only indices 0 and 1 change visibility; any other index leaves both grids as they are.
        if (0 == index) {
            materialRefresh.setVisibility(View.GONE);
            videoRefresh.setVisibility(View.VISIBLE);
        } else if (1 == index) {
            materialRefresh.setVisibility(View.VISIBLE);
            videoRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * <p>读取视频和素材</p>
     */
    private void loadSlides(final boolean video, final boolean material) {
        new AsyncTask<String, Void, Integer>() {

            // Created as a field initializer, so the dialog shows on the calling thread when the
            // task is built.
            Dialog progressDialog = AppUtil.showProgressDialog(VideoMessageSelectActivity.this,
                    getString(R.string.loading));

            private List<Slide> fetchedVideos = new ArrayList<>();
            private List<Slide> fetchedMaterials = new ArrayList<>();

            @Override
            protected Integer doInBackground(String... params) {
                return fetchSlides(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                applyResult(result);
            }

            protected Integer fetchSlides(String... params) {
                if (video) {
                    // A null cursor asks for the first page, 20 items per call. The two flags
                    // limit the fetch to the list being refreshed.
                    fetchedVideos = ApiHandler.getVideoSlides(user.getIdInServer(), null, 20);
                }

                if (material) {
                    fetchedMaterials = ApiHandler.getMaterialSlides(user.getIdInServer(), null, 20);
                }

                // The result is fixed at 0 and not read; applyResult decides by the fetched lists
                // instead.
                return 0;
            }

            protected void applyResult(Integer result) {
                super.onPostExecute(result);
                AppUtil.safeDismiss(progressDialog);
                // Each list is replaced only when its fetch returned rows, so an empty fetch keeps
                // the old items. Swapping in a new list object also makes any pending load-more
                // for that list drop its page.
                if (CollectionUtil.isNotEmpty(fetchedVideos)) {
                    videoSlides = fetchedVideos;
                    videoAdapter.notifyDataSetChanged();
                }
                // Both refresh headers are completed even when only one list was requested, which
                // ends a pull on either grid.
                videoRefresh.onHeaderRefreshComplete();

                if (CollectionUtil.isNotEmpty(fetchedMaterials)) {
                    materialSlides = fetchedMaterials;
                    materialAdapter.notifyDataSetChanged();
                }
                materialRefresh.onHeaderRefreshComplete();
            }
        }.execute();
    }

    /**
     * <p>监听控件点击</p>
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    /**
     * <p>监听切换Tab</p>
     *
     * @param objects 自定义参数
     */
    @Override
    public void onTabSelected(Object... objects) {
        // objects[0] holds the selected tab index. It is cast to int, so it must be an Integer.
        if (null != objects[0]) {
            updateTabVisibility((int) objects[0]);
        }
    }

    /**
     * <p>将视频消息作为结果返回</p>
     */
    private void sendSlideMessage(Slide slide) {
        JSONObject msg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            // Has the same shape as the material message but is typed custom_video_message, and
            // the data object also carries the slide's race.
            data.put("video_id", slide.getIdInServer());
            data.put("video_logo", slide.getLogoPath());
            data.put("video_name", slide.getName());
            data.put("video_race", slide.getRace());

            msg.put("type", "custom_video_message");
            msg.put("info", "");
            msg.put("kind", "视频");
            msg.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String msgStr = msg.toString();
        // The string goes back to the caller as the "data" extra with RESULT_OK, and the activity
        // closes.
        if (CollectionUtil.isNotEmpty(msgStr)) {
            Intent intent = new Intent();
            intent.putExtra("data", msgStr);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.show(this, "视频格式错误");
        }
    }

    /**
     * <p>视频适配器</p>
     */
    class VideoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener {

        /**
         * Holds the indices that have already started a load-more, so rebinding the same row does
         * not start a second fetch; cleared on header refresh.
         */
        private Set<Integer> loadedPositions = new HashSet<>();

        @Override
        public Object getItem(int i) {
            return getSlide(i);
        }

        @Override
        public int getCount() {
            return videoSlides.size();
        }

        public Slide getSlide(int index) {
            // The next page is requested when the row ten from the end is fetched. With 20 items
            // that is index 10; once 20 more arrive, the trigger moves to index 30. A list of
            // fewer than 10 items never matches, so it never loads more. getItem and onItemClick
            // also pass through here, so a tap can trigger it too.
            if (!loadedPositions.contains(index) && index == getCount() - 10) {
                loadedPositions.add(index);
                loadMoreSlides();
            }
            return videoSlides.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Slide slide = getSlide(position);
            SlideViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.video_message_grid_item, null);
                holder = new SlideViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.first_page);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (SlideViewHolder) convertView.getTag(R.id.tag_first);
            }

            // Uses the same half-screen-width cell height as the material picker grid.
            holder.thumbnail.getLayoutParams().height = MyApplication.getScreenRect().width() / 2 - AppUtil.dp2px(4);
            // Reloads the image only when the logo path changed. The title is always set. A null
            // logo path throws.
            if (!slide.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = slide.getLogoPath();
                ImageLoader.display(holder.thumbnail, holder.logoPath, null, R.drawable.squre_blank, true);
            }
            holder.title.setText(slide.getName());

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Slide slide = getSlide(position);
            // A tap returns the slide right away; there is no upload step for slides.
            sendSlideMessage(slide);
        }

        /**
         * <p>触发下拉刷新</p>
         *
         * @param view 控件
         */
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Clearing the set lets the reloaded list fetch its next page again at the same
            // positions.
            loadedPositions.clear();
            // Reloads only the video list.
            loadSlides(true, false);
        }

        /**
         * <p>加载更多视频</p>
         */
        private void loadMoreSlides() {
            new AsyncTask<String, Void, Integer>() {

                private List<Slide> nextSlides = new ArrayList<>();
                // Records which list object this page belongs to. If a refresh has replaced
                // videoSlides by the time the page arrives, the page is dropped instead of being
                // appended to the new list.
                private final List<Slide> pageBase = videoSlides;

                @Override
                protected Integer doInBackground(String... params) {
                    return fetchNextPage(params);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    appendSlides(result);
                }

                protected Integer fetchNextPage(String... params) {
                    // The cursor is the seq of the last loaded slide, read on the background
                    // thread, and the server is asked for the next 20 after it.
                    nextSlides = ApiHandler.getVideoSlides(user.getIdInServer(), videoSlides.get(videoSlides.size() - 1).getSeq(), 20);
                    return CollectionUtil.isNotEmpty(nextSlides) ? 1 : 0;
                }

                protected void appendSlides(Integer result) {
                    super.onPostExecute(result);
                    // Appends only a non-empty page, and only while the list object is unchanged.
                    // An empty page adds nothing, and the trigger at that index stays used until
                    // the next refresh.
                    if (1 == result && pageBase == videoSlides) {
                        videoSlides.addAll(nextSlides);
                        videoAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    public class SlideViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public String logoPath;
    }

    /**
     * <p>素材适配器</p>
     */
    class MaterialSlideAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener {

        /**
         * Plays the same role as in VideoAdapter, for the material list.
         */
        private Set<Integer> loadedPositions = new HashSet<>();

        @Override
        public Object getItem(int i) {
            return getSlide(i);
        }

        @Override
        public int getCount() {
            return materialSlides.size();
        }

        public Slide getSlide(int index) {
            // Uses the same trigger as the video list: the row ten from the end of materialSlides
            // starts the next page.
            if (!loadedPositions.contains(index) && index == getCount() - 10) {
                loadedPositions.add(index);
                loadMoreSlides();
            }
            return materialSlides.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Slide slide = getSlide(position);
            SlideViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.video_message_grid_item, null);
                holder = new SlideViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.first_page);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (SlideViewHolder) convertView.getTag(R.id.tag_first);
            }

            holder.thumbnail.getLayoutParams().height = MyApplication.getScreenRect().width() / 2 - AppUtil.dp2px(4);
            // Reloads the image only on a changed logo path. The title is always set.
            if (!slide.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = slide.getLogoPath();
                ImageLoader.display(holder.thumbnail, holder.logoPath, null, R.drawable.squre_blank, true);
            }
            holder.title.setText(slide.getName());

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Slide slide = getSlide(position);
            sendSlideMessage(slide);
        }

        /**
         * <p>触发下拉刷新</p>
         *
         * @param view 控件
         */
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Lets the reloaded material list trigger load-more again at the same positions.
            loadedPositions.clear();
            // Reloads only the material list.
            loadSlides(false, true);
        }

        /**
         * <p>加载更多素材</p>
         */
        private void loadMoreSlides() {
            new AsyncTask<String, Void, Integer>() {

                private List<Slide> nextSlides = new ArrayList<>();
                // Applies the same stale-page guard as the video list, bound to materialSlides.
                private final List<Slide> pageBase = materialSlides;

                @Override
                protected Integer doInBackground(String... params) {
                    return fetchNextPage(params);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    appendSlides(result);
                }

                protected Integer fetchNextPage(String... params) {
                    // The cursor is the seq of the last material, and the server is asked for the
                    // next 20 after it.
                    nextSlides = ApiHandler.getMaterialSlides(user.getIdInServer(), materialSlides.get(materialSlides.size() - 1).getSeq(), 20);
                    return CollectionUtil.isNotEmpty(nextSlides) ? 1 : 0;
                }

                protected void appendSlides(Integer result) {
                    super.onPostExecute(result);
                    // Appends only a non-empty page that still belongs to the current
                    // materialSlides object.
                    if (1 == result && pageBase == materialSlides) {
                        materialSlides.addAll(nextSlides);
                        materialAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }
}
