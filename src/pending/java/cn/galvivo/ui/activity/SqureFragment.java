/*
 * Shows a square screen of four swipeable pages: friends, digest, latest and an event page. Each
 * page is tied to a tab view and a highlight block at the same index. PageAdapter builds each page
 * when needed and stores its views, category id and ContentAdapter in a PageState keyed by tab
 * view. The shared currentTab field decides which page may load, because ContentAdapter.loadData
 * skips any tab that is not current when its background step runs. Lists come from the network or
 * from local DAOs depending on CacheUtils load-time checks, and grow by one batch when rows near
 * the end are bound. The event page adds two PostBarAdapter grids for own and hot posts, and user
 * actions go through SqureActionHelper.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.DataChangeListener;
import cn.galvivo.callback.OnTaskDoneListener;
import cn.galvivo.bean.MenuItem;
import cn.galvivo.bean.SelectedVideos;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.consts.SqureCat;
import cn.galvivo.handler.AppLogHandler;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.handler.LoginStateHandler;
import cn.galvivo.handler.PostBarHandler;
import cn.galvivo.helper.FadeImageLoader;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.DateFormatter;
import cn.galvivo.ormlite.dao.ChannelDao;
import cn.galvivo.ormlite.dao.PostBarDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.PostChannel;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.hanlder.SqureActionHelper;
import cn.galvivo.ui.view.ActionSheetDialog;
import cn.galvivo.ui.view.GridViewWithHeaderAndFooter;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.SlideDetailView;
import cn.galvivo.ui.view.SlideListView;
import cn.galvivo.ui.view.SqureVideoDetailView;
import cn.galvivo.ui.view.VerticalPullToRefreshView;
import cn.galvivo.ui.view.VideoDetailView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtils;
import cn.galvivo.util.ViewUtils;

import com.baidu.mobstat.StatService;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment that owns the tab row, the pager and the state shared by its inner adapters; it also
 * receives clicks on the four tab views, and each click switches the pager to that tab's page.
 */
public class SqureFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private View eventBlock;
    private View eventTab;
    private View friendsBlock;
    View friendsTab;
    private View digestBlock;
    View digestTab;
    private View latestBlock;
    View latestTab;
    SqureActionHelper actionHelper;
    /**
     * Tab views in pager order: friends 0, digest 1, latest 2, event 3. Index i here is page i and
     * must match block i in blocks, so both lists have to keep the same order.
     */
    private List<View> tabs;
    private List<View> blocks;
    /**
     * Tab of the page now shown. It is set at startup from the intent and on every page change,
     * and background tasks read it again when they finish to decide whether their results still
     * apply.
     */
    View currentTab;
    private ViewPager pager;
    private PageAdapter pagerAdapter;
    private View rootView;
    /**
     * Container of the own-posts grid on the event page; the myPost PostBarAdapter shows it when a
     * network fetch returns posts and hides it when the fetch returns none.
     */
    View myPostBox;
    PostBarAdapter myPostAdapter;
    PostBarAdapter heatAdapter;
    /**
     * Remembers which video was last shared, commented on or opened in the menu; onActivityResult
     * and play hand it to actionHelper.
     */
    SelectedVideos selectedVideos = new SelectedVideos();
    /**
     * Page state keyed by tab view. An entry exists only between instantiateItem and destroyItem,
     * so a lookup can return null for a page that has not been built yet.
     */
    private Map<View, PageState> pageStates = new HashMap<>();
    /**
     * Per-tab flag that is true while a next-batch request runs, so each tab has at most one such
     * request in flight.
     */
    Map<View, Boolean> loadingMap = new HashMap<>();
    /**
     * Badge on the friends tab; it is shown when the server reports friend updates and hidden once
     * the friends tab becomes current.
     */
    View redPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept as context and cast to Activity here and to MainActivity in
        // refreshCurrent, so this fragment expects MainActivity as its host.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_squre, container, false);

        // 切换标签
        friendsTab = (TextView) rootView.findViewById(R.id.friends);
        digestTab = (TextView) rootView.findViewById(R.id.digest);
        latestTab = (TextView) rootView.findViewById(R.id.latest);
        eventTab = (TextView) rootView.findViewById(R.id.event);
        redPoint = rootView.findViewById(R.id.red_point);
        tabs = new ArrayList<View>();
        tabs.add(friendsTab);
        tabs.add(digestTab);
        tabs.add(latestTab);
        tabs.add(eventTab);

        // 切换时的标签纹理
        friendsBlock = rootView.findViewById(R.id.friends_block);
        digestBlock = rootView.findViewById(R.id.digest_block);
        latestBlock = rootView.findViewById(R.id.latest_block);
        eventBlock = rootView.findViewById(R.id.event_block);
        blocks = new ArrayList<>();
        blocks.add(friendsBlock);
        blocks.add(digestBlock);
        blocks.add(latestBlock);
        blocks.add(eventBlock);
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }

        // 美库页面
        Intent intent = ((Activity) context).getIntent();
        String squreIndex = intent.getStringExtra("squre_index");
        if (CollectionUtils.isNotEmpty(squreIndex)) {
            if ("digest".equals(squreIndex)) {
                currentTab = digestTab;
            } else if ("friends".equals(squreIndex)) {
                currentTab = friendsTab;
            } else if ("latest".equals(squreIndex)) {
                currentTab = latestTab;
            } else if ("studio".equals(squreIndex)) {
                currentTab = eventTab;
            } else {
                currentTab = digestTab;
            }
        } else {
            currentTab = digestTab;
        }
        // Styles the tabs before the pager exists; the starting page's data is loaded later, when
        // the pager instantiates that page.
        updateTabs();

        // 视图页
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // With only four pages, a limit of 7 keeps every page alive once it is created, so
        // pageStates keeps an entry for each page the user has visited.
        pager.setOffscreenPageLimit(7);
        pagerAdapter = new PageAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pagerAdapter);

        // Opens the page for currentTab; for example, latest gives index 2.
        pager.setCurrentItem(tabs.indexOf(currentTab));

        actionHelper = new SqureActionHelper((Activity) context, this);

        // When actionHelper reports changed data, only the current page's adapter is redrawn.
        // Other pages pick up the change when they next bind their rows.
        actionHelper.setDataChangeListener(new DataChangeListener() {
            @Override
            public void onDataChanged() {
                PageState ps = pageStates.get(currentTab);
                if (ps != null) {
                    ps.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDataReset() {

            }
        });

        // Only a logged-in user gets the friend update count. A count above zero shows the badge
        // and sets the stored load time of the friends category to zero; loadData checks that time
        // through isNeedLoadSqureList.
        if (CollectionUtils.isNotEmpty(LoginStateHandler.getUserId())) {
            new AsyncTask<String, Object, Object>() {
                @Override
                protected Object doInBackground(String... params) {
                    return DanmuApi.getFriendsUpdateCount();
                }

                @Override
                protected void onPostExecute(Object o) {
                    Integer count = (Integer) o;
                    if (count > 0) {
                        redPoint.setVisibility(View.VISIBLE);
                        CacheUtils.INS.setSqureListLoadTime(0, "friends");
                    } else {
                        redPoint.setVisibility(View.INVISIBLE);
                    }
                }
            }.execute();
        }

        return rootView;
    }

    /**
     * Marks the tab at currentTab's index as selected and shows only that tab's block. For
     * example, index 1 selects digest and hides blocks 0, 2 and 3. Landing on the friends tab also
     * hides the badge.
     */
    private void updateTabs() {
        int tabIndex = tabs.indexOf(currentTab);
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == tabIndex);
            blocks.get(i).setVisibility(i == tabIndex ? View.VISIBLE : View.GONE);
        }

        if (currentTab == friendsTab) {
            redPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the current page back to its first row: friends and digest use their list, latest uses
     * its grid, and the event page is left as it is. The current tab's page state must already
     * exist.
     */
    public void scrollToTop() {
        if (currentTab == friendsTab || currentTab == digestTab) {
            pageStates.get(currentTab).listView.setSelection(0);
        } else if (currentTab == latestTab) {
            pageStates.get(currentTab).gridView.setSelection(0);
        }
    }

    /**
     * Request 1002 is the login screen that this fragment opens from its login prompts and from
     * comment and like actions; a successful login reloads the current page. Every result,
     * including 1002, is then passed on to actionHelper together with selectedVideos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            refreshCurrent(false);
        }
        actionHelper.onActivityResult(requestCode, resultCode, data, selectedVideos);
    }

    /**
     * Hides the login prompts on the friends and event pages, reloads the own-posts grid if the
     * event page exists, and reloads the current page. Unless keepStationMode is true, it also
     * calls MainActivity.onLoginChanged(true).
     */
    public void refreshCurrent(boolean keepStationMode) {
        if (pageStates.get(friendsTab) != null) {
            pageStates.get(friendsTab).toLoginBox.setVisibility(View.INVISIBLE);
        }
        if (pageStates.get(eventTab) != null) {
            pageStates.get(eventTab).toLoginBox.setVisibility(View.INVISIBLE);
            myPostAdapter.refresh();
        }

        // The load is not forced, so the cache check inside loadData decides between a network
        // fetch and local data.
        pageStates.get(currentTab).adapter.loadData(null, false, false);

        if (!keepStationMode) {
            ((MainActivity) context).onLoginChanged(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the event page is both current and built; it reloads the own-posts grid
        // and the channel list.
        if (currentTab == eventTab && pageStates.get(eventTab) != null) {
            myPostAdapter.refresh();
            pageStates.get(currentTab).adapter.loadData(null, false, false);
        }
    }

    /**
     * Builds one page per tab and follows page changes; it also handles the two buttons on the
     * event page that open the full own-posts and hot-posts screens. The page objects it returns
     * are the inflated page views themselves.
     */
    private final class PageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the page's state together with its view, so pageStates never refers to a
            // removed page.
            pageStates.remove(tabs.get(position));
            container.removeView((View) object);
        }

        /**
         * Inflates the page for the tab at this position. Latest gets a grid with category
         * timeline; the event page gets a channel list plus own and hot post grids, with category
         * studio; friends and digest get a list with their own category. Every page gets a
         * ContentAdapter and starts loading at once, but loadData returns no data for a tab that
         * is not current, so those pages fill later through onPageSelected.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View tab = tabs.get(position);
            AbsListView views;
            ContentAdapter adapter;
            PageState state = new PageState();
            View pageView;
            if (tab == latestTab) {
                pageView = LayoutInflater.from(context).inflate(R.layout.squre_page_grid, null);
                state.categoryId = "timeline";
                views = state.gridView = (GridViewWithHeaderAndFooter) pageView.findViewById(R.id.squre_grid);
                // The category strip starts hidden but is still wired to CatAdapter; choosing a
                // category changes the latest page's categoryId and reloads the page.
                final TwoWayGridView catGrid = (TwoWayGridView) pageView.findViewById(R.id.squre_cat);
                catGrid.setVisibility(View.GONE);
                final CatAdapter catAdapter = new CatAdapter();
                catGrid.setAdapter(catAdapter);
                catGrid.setOnItemClickListener(catAdapter);
            } else if (tab == eventTab) {
                pageView = LayoutInflater.from(context).inflate(R.layout.post_home_page, null);
                myPostBox = pageView.findViewById(R.id.my_post_box);
                state.toLoginBox = pageView.findViewById(R.id.to_login_box);
                state.toLogin = pageView.findViewById(R.id.to_login);
                state.categoryId = "studio";
                views = state.listView = (SlideListView) pageView.findViewById(R.id.listView);

                TwoWayGridView myPostGrid = (TwoWayGridView) pageView.findViewById(R.id.studio_material_grid);
                TwoWayGridView heatPostGrid = (TwoWayGridView) pageView.findViewById(R.id.fire_studio_material_grid);
                // Both grids use the event tab as their anchor. The category string decides which
                // post lists refresh loads and which adapter field it redraws.
                myPostAdapter = new PostBarAdapter(tab, "myPost");
                heatAdapter = new PostBarAdapter(tab, "heat");

                myPostGrid.setAdapter(myPostAdapter);
                myPostGrid.setOnItemClickListener(myPostAdapter);
                myPostAdapter.refresh();

                heatPostGrid.setAdapter(heatAdapter);
                heatPostGrid.setOnItemClickListener(heatAdapter);
                heatAdapter.refresh();

                RelativeLayout next = (RelativeLayout) pageView.findViewById(R.id.next);
                RelativeLayout nextHot = (RelativeLayout) pageView.findViewById(R.id.next_hot);
                next.setOnClickListener(this);
                nextHot.setOnClickListener(this);
            } else {
                pageView = LayoutInflater.from(context).inflate(R.layout.squre_page_list, null);
                if (tab == friendsTab) {
                    // The friends page sets its own empty-list text and has a login prompt. The
                    // digest page has neither, so its toLoginBox and toLogin stay null.
                    TextView viewById = (TextView) pageView.findViewById(R.id.no_message_text);
                    viewById.setText("你还没有关注其他用户哟~");
                    state.toLoginBox = pageView.findViewById(R.id.to_login_box);
                    state.toLogin = pageView.findViewById(R.id.to_login);
                    state.categoryId = "friends";
                } else if (tab == digestTab) {
                    state.categoryId = "digest";
                }
                views = state.listView = (SlideListView) pageView.findViewById(R.id.squre_list);
            }
            adapter = state.adapter = new ContentAdapter(state, tab);
            views.setAdapter(adapter);
            views.setOnItemClickListener(adapter);

            // Every page layout must contain the loading and no_message_box views, because
            // loadData uses both without checking for null.
            state.loadingView = pageView.findViewById(R.id.loading);
            state.noMessageBox = pageView.findViewById(R.id.no_message_box);
            // Every page except the event page gets pull-to-refresh, with load-more turned off;
            // further rows come from the end-of-list trigger in getItem instead.
            if (tab != eventTab) {
                state.pullRefresh = (VerticalPullToRefreshView) pageView.findViewById(R.id.pull_list);
                state.pullRefresh.setOnRefreshListener(adapter);
                state.pullRefresh.setRefreshEnabled(true);
                state.pullRefresh.setLoadMoreEnabled(false);
            }
            // Starts the first load right away. For a tab that is not current, the task returns
            // without touching the page, and loaded stays false.
            adapter.loadData(null, false, false);

            pageStates.put(tab, state);
            // The page view is added to the pager itself, which is also the container passed in.
            pager.addView(pageView);
            return pageView;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Makes the selected tab current before loading anything, because loadData only fetches
         * for the current tab. A page whose first load was skipped or dropped still has loaded set
         * to false and is loaded now. Opening the event page is also counted as a statistics
         * event.
         */
        @Override
        public void onPageSelected(int position) {
            View tab = tabs.get(position);
            currentTab = tab;
            updateTabs();

            PageState pageState = pageStates.get(tab);
            if (pageState != null && !pageState.loaded) {
                pageState.adapter.loadData(null, false, false);
            }

            if (currentTab == eventTab) {
                StatService.onEvent(context, "post_squre_scan", "");
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.next) {
                Intent intent = new Intent(context, MyPostActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.next_hot) {
                Intent intent = new Intent(context, HotPostActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Tab clicks arrive here, and the index of the tab view is its page index. Tapping friends or
     * digest also jumps that list to its top, which needs the page's state to exist already.
     */
    @Override
    public void onClick(View view) {
        int index = tabs.indexOf(view);
        pager.setCurrentItem(index);

        if (view.equals(friendsTab) || view.equals(digestTab)) {
            pageStates.get(view).listView.setSelection(0);
        }
    }

    /**
     * Feeds one page: videos for friends, digest and latest, and channels for the event page.
     * loadData fills the first batch, getItem appends further batches, and the adapter also
     * handles row taps, pull-to-refresh and the page's login button.
     */
    public final class ContentAdapter extends BaseAdapter
            implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnRefreshListener {
        /**
         * Replaced as a whole by loadData and extended by next-batch loads; only pages other than
         * the event page read it.
         */
        List<Video> videos = new ArrayList<>();
        private List<PostChannel> channels = new ArrayList<>();
        PageState pageState;
        private View tabView;
        /**
         * Keys, each the tab view id plus a position, at which a next-batch load has already
         * started. Binding the same row again therefore starts no second load; pull-to-refresh
         * clears the set.
         */
        private Set<Integer> loadedPositions = new HashSet<>();

        public ContentAdapter(PageState pageState, View tabView) {
            this.pageState = pageState;
            this.tabView = tabView;
        }

        /**
         * Loads the page's first batch in the background. The task returns 1 after a network
         * fetch, 2 after reading the local DAOs and 3 when the tab is not current; only results 1
         * and 2 reach the adapter. force skips both the cache check and the delay. The last flag
         * only decides whether the loading view is shown; pull-to-refresh passes true, which hides
         * it.
         */
        public void loadData(final OnTaskDoneListener listener, final boolean force, boolean removeCache) {
            if (!removeCache) {
                pageState.loadingView.setVisibility(View.VISIBLE);
            }
            new AsyncTask<String, Integer, Integer>() {
                private List<Video> videos;
                private List<PostChannel> channels;

                @Override
                protected Integer doInBackground(String... params) {
                    // Cache staleness is read once, before the delay, and the decision below uses
                    // that value.
                    boolean needLoad = CacheUtils.INS.isNeedLoadSqureList(pageState.categoryId);
                    // An unforced load of the current tab waits 500 ms first; an interrupt only
                    // ends the wait early.
                    if (tabView == currentTab && !force) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // currentTab is read again after the wait, so a tab the user left during the
                    // wait returns 3 without fetching anything.
                    if (tabView == currentTab) {
                        if (needLoad || force) {
                            // Friends pages through results by sequence and the other pages by
                            // offset; a null start asks for the first batch. The size is 20 for
                            // friends and digest and 40 for latest, because only latestTab
                            // compares equal to latestTab.
                            if (tabView == friendsTab) {
                                videos = DanmuApi
                                        .getVideosBySeq(pageState.categoryId, null, (friendsTab == latestTab ? 40 : 20));
                            } else if (tabView == digestTab) {
                                videos = DanmuApi
                                        .getVideosByOffset(pageState.categoryId, null, (digestTab == latestTab ? 40 : 20));
                            } else if (tabView == eventTab) {
                                channels = PostBarHandler.getChannels();
                            } else {
                                videos = DanmuApi
                                        .getVideosByOffset(pageState.categoryId, null, (latestTab == latestTab ? 40 : 20));
                            }
                            return 1;
                        } else {
                            // Local path: the event page reads its channels from ChannelDao, and
                            // other pages read up to 40 saved videos of their category from page
                            // 1, because the size condition here is always true.
                            if (tabView == eventTab) {
                                channels = ChannelDao.getInstance().findAll();
                            } else {
                                videos = VideoDao.getInstance().getVideoList(1, pageState.categoryId,
                                        (latestTab == latestTab ? 40 : 20));
                            }
                            return 2;
                        }
                    } else {
                        return 3;
                    }
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    // Only network results are written back: non-empty channel or video lists
                    // replace the stored ones. The load time is stamped even when both lists came
                    // back empty.
                    if (integer == 1) {
                        if (CollectionUtils.isNotEmpty(channels)) {
                            ChannelDao.getInstance().clearAndSave(channels);
                        }
                        if (CollectionUtils.isNotEmpty(videos)) {
                            VideoDao.getInstance().clearAndSave(videos, 1, pageState.categoryId, null);
                        }
                        CacheUtils.INS.setSqureListLoadTime(System.currentTimeMillis(), pageState.categoryId);
                    } else if (integer == 2) {
                    } else if (integer == 3) {
                        // The tab is not current: the listener is still called so a
                        // pull-to-refresh indicator stops, but the list is left untouched.
                        if (listener != null) {
                            listener.onTaskDone();
                        }
                        return;
                    }

                    // The user may have switched tabs while the task ran. Results for a tab that
                    // is no longer current are dropped after saving, and loaded stays false, so
                    // onPageSelected loads the page again.
                    if (tabView != currentTab) {
                        if (listener != null) {
                            listener.onTaskDone();
                        }
                        return;
                    }
                    pageState.loaded = true;
                    // Both lists are replaced from the task. The event page fetches only channels
                    // and other pages only videos, and getCount and getItem read only the list
                    // that matches the tab.
                    ContentAdapter.this.videos = videos;
                    ContentAdapter.this.channels = channels;
                    pageState.loadingView.setVisibility(View.INVISIBLE);
                    if (tabView == eventTab) {
                        // Sets the list height to a fixed fraction of the screen width for each
                        // channel. Example: on a 1080-pixel-wide screen with 5 channels, 1080 ×
                        // 0.20348837209302326 ≈ 219.77, times 5 ≈ 1098.84, which truncates to 1098
                        // pixels.
                        ViewGroup.LayoutParams params = pageState.listView.getLayoutParams();
                        params.height = (int) (MyApplication.getScreenRect().width() * 0.20348837209302326 * channels.size());
                        pageState.listView.setLayoutParams(params);
                    }

                    notifyDataSetChanged();

                    // On the friends page, a logged-out user sees the login prompt instead of the
                    // empty message. On other pages, the empty message shows only when neither
                    // list has entries.
                    if (tabView == friendsTab && !CollectionUtils.isNotEmpty(LoginStateHandler.getUserId())) {
                        pageState.toLoginBox.setVisibility(View.VISIBLE);
                        pageState.toLogin.setOnClickListener(ContentAdapter.this);
                    } else {
                        if (CollectionUtils.isEmpty(ContentAdapter.this.videos) && CollectionUtils.isEmpty(ContentAdapter.this.channels)) {
                            pageState.noMessageBox.setVisibility(View.VISIBLE);
                        } else {
                            pageState.noMessageBox.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (listener != null) {
                        listener.onTaskDone();
                    }
                }
            }.execute();
        }

        @Override
        public int getCount() {
            if (tabView == eventTab) {
                return channels.size();
            }
            return videos.size();
        }

        /**
         * Returns the row's item and, on video pages, starts the next-batch load when the row ten
         * from the end is requested. Example on digest: with 20 videos, requesting position 10
         * fetches 20 more at offset 20; once they are appended there are 40 rows, and position 30
         * becomes the new trigger. getView and onItemClick both call this method, so binding or
         * tapping that row starts the load.
         */
        @Override
        public Object getItem(int position) {
            if (tabView == eventTab) {
                return channels.get(position);
            }

            // 接近列表末尾时加载下一页
            if (!loadedPositions.contains(tabView.getId() + position) && position == getCount() - 10) {
                // The key is marked before the request starts, so the same row cannot trigger
                // twice while the list stays the same length.
                loadedPositions.add(tabView.getId() + position);
                final View tabKey = tabView;
                final int positionKey = tabView.getId() + position;
                // A tab with no entry in loadingMap counts as not loading. While a request for
                // this tab is already in flight, this trigger is skipped and its position stays
                // marked.
                if (!(tabKey != null && loadingMap.containsKey(tabKey) ? loadingMap.get(tabKey) : false)) {
                    loadingMap.put(tabKey, true);
                    new AsyncTask<String, Object, Object>() {
                        private List<Video> loaded;

                        @Override
                        protected Object doInBackground(String... params) {
                            // Returns -1 when there is nothing to page from, meaning an empty list
                            // or a null last entry; onPostExecute still clears the loading flag.
                            if (CollectionUtils.isEmpty(videos)) {
                                return -1;
                            }
                            Video lastVideo = videos.get(videos.size() - 1);
                            if (lastVideo == null) {
                                return -1;
                            }
                            if (tabKey == friendsTab) {
                                loaded = DanmuApi
                                        .getVideosBySeq(pageState.categoryId, lastVideo.getSeq(), (friendsTab == latestTab ? 40 : 20));
                            } else if (tabKey == digestTab) {
                                loaded = DanmuApi
                                        .getVideosByOffset(pageState.categoryId, videos.size(), (digestTab == latestTab ? 40 : 20));
                            } else {
                                loaded = DanmuApi
                                        .getVideosByOffset(pageState.categoryId, videos.size(), (latestTab == latestTab ? 40 : 20));
                            }
                            return 1;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            Integer result = (Integer) o;
                            // The flag is cleared for every result so a later trigger can load. If
                            // the tab lost focus in the meantime, the fetched rows are discarded
                            // and the position is unmarked, so binding that row again retries the
                            // load.
                            loadingMap.put(tabKey, false);
                            if (result == 1) {
                                if (tabKey != currentTab) {
                                    loadedPositions.remove(positionKey);
                                    return;
                                }
                                // Only a non-empty batch is appended and redrawn; an empty batch
                                // leaves the list, and the marked position, as they are.
                                if (CollectionUtils.isNotEmpty(loaded)) {
                                    videos.addAll(loaded);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }.execute();
                }
            }

            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Chooses the row view by tab: friends and digest use SqureVideoDetailView with a new
         * action listener for each row, the event page uses a channel cell, and latest uses the
         * grid cell from bindVideoView. Each branch goes through getItem, so binding rows near the
         * end drives paging.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (tabView == friendsTab || tabView == digestTab) {
                Video video = (Video) getItem(position);
                if (tabView == digestTab) {
                    // Digest rows log a scan each time they are bound, not only the first time;
                    // latest rows do the same below.
                    AppLogHandler.INS.scan(pageStates.get(tabView).categoryId, video.getIdInServer());
                }
                if (convertView == null) {
                    convertView = new SqureVideoDetailView(context);
                    convertView.setPadding(AppUtil.dp2px(4), AppUtil.dp2px(6), AppUtil.dp2px(4), 0);
                }
                VideoDetailView view = (VideoDetailView) convertView;
                view.setVideo(video);
                // A new listener on each bind ties the recycled row's buttons to the video it now
                // shows.
                VideoActionListener actionListener = new VideoActionListener(video);
                view.setOnDetailActionListener(actionListener);
                return convertView;
            } else if (tabView == eventTab) {
                final PostChannel channel = (PostChannel) getItem(position);
                StudioHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_studio_item, null);
                    holder = new StudioHolder();
                    holder.countView = (TextView) convertView.findViewById(R.id.studio_numeber);
                    holder.logoView = (ImageView) convertView.findViewById(R.id.studio_logo_iv);
                    convertView.setTag(R.id.tag_view_holder, holder);
                } else {
                    holder = (StudioHolder) convertView.getTag(R.id.tag_view_holder);
                }
                // The logo is reloaded only when the recycled cell last showed a different path;
                // the post count is set on every bind.
                if (!channel.getLogoPath().equals(holder.logoPath)) {
                    holder.logoPath = channel.getLogoPath();
                    ImageLoader.load(holder.logoView, holder.logoPath, channel.getLogoEtag(), null, false);
                }
                holder.countView.setText("" + channel.getPostCount().intValue());
                return convertView;
            } else {
                Video item = (Video) getItem(position);
                AppLogHandler.INS.scan(pageStates.get(tabView).categoryId, item.getIdInServer());
                return bindVideoView(item, convertView);
            }
        }

        /**
         * Fills a latest-page grid cell, creating the cell and its VideoHolder on first use. All
         * fields are rebound only when the logo path differs from the one the cell last showed. A
         * recycled cell that already shows the same logo path therefore keeps its old like count
         * and title.
         */
        private View bindVideoView(Video video, View convertView) {
            VideoHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.squre_item, null);
                convertView.setPadding(AppUtil.dp2px(2), AppUtil.dp2px(4), AppUtil.dp2px(2), 0);
                holder = new VideoHolder();
                ViewUtils.adjustView(convertView, 0);
                holder.firstPageView = (ImageView) convertView.findViewById(R.id.first_page);
                holder.hdView = (ImageView) convertView.findViewById(R.id.hd);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
                holder.shareTimeView = (TextView) convertView.findViewById(R.id.share_time);
                holder.likeBox = convertView.findViewById(R.id.like_box);
                holder.likeBox.setVisibility(View.VISIBLE);
                holder.likeCountView = (TextView) convertView.findViewById(R.id.like_count);
                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (VideoHolder) convertView.getTag(R.id.tag_first);
            }
            if (!video.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = video.getLogoPath();
                // The HD badge shows only for videos whose race is film.
                holder.hdView.setVisibility("film".equals(video.getRace()) ? View.VISIBLE : View.INVISIBLE);
                FadeImageLoader.load(holder.firstPageView, holder.logoPath, 1000);
                FadeImageLoader.load(holder.logoView, video.getUserIcon(), 1000);
                String title = video.getName();
                try {
                    // The title is the first entry of the JSON tags array, so tags ["cat","dog"]
                    // give cat. An empty array or unparsable tags throw JSONException, and the
                    // title stays the video name.
                    JSONArray jsonArray = new JSONArray(video.getTags());
                    title = jsonArray.getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.likeCountView.setText(video.getLikeCount().toString());
                holder.titleView.setText(title);
                holder.shareTimeView
                        .setText(DateFormatter.getMySringTime(video.getPublishedAt()));
            }
            return convertView;
        }

        /**
         * Only latest-page videos open SqureVideoDetailActivity, with request 1035, and channels
         * open PostChannelDetailActivity, with request 2004. Taps on friends and digest rows do
         * nothing here; their actions come through VideoActionListener.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Object item = getItem(position);

            if (item == null) return;

            if (item instanceof Video && tabView == latestTab) {
                StatService.onEvent(context, "squre_video", "");
                Intent intent = new Intent(context, SqureVideoDetailActivity.class);
                intent.putExtra("video", (Video) item);
                intent.putExtra("catId", pageState.categoryId);
                startActivityForResult(intent, 1035);
            } else if (item instanceof PostChannel) {
                StatService.onEvent(context, "post_channel_click", ((PostChannel) getItem(position)).getName());
                Intent intent = new Intent(context, PostChannelDetailActivity.class);
                intent.putExtra("channel", (PostChannel) getItem(position));
                startActivityForResult(intent, 2004);
            }
        }

        /**
         * Clears the paging keys so the end-of-list trigger can fire again on the new data, then
         * forces a network fetch. Every exit of loadData's result step calls the listener, so the
         * refresh indicator always stops.
         */
        @Override
        public void onRefresh(final PullToRefreshView pullView) {
            loadedPositions.clear();
            loadData(new OnTaskDoneListener() {
                @Override
                public void onTaskDone(Object... args) {
                    pullView.onRefreshComplete();
                }
            }, true, true);
        }

        /**
         * Only the page's login button is handled here; its result returns through
         * onActivityResult as request 1002.
         */
        @Override
        public void onClick(View view) {
            if (view == pageState.toLogin) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, 1002);
            }
        }

        /**
         * Views of a latest-page grid cell plus the logo path it last showed; bindVideoView
         * compares that path to decide whether to rebind the cell.
         */
        public final class VideoHolder {
            public ImageView firstPageView;
            public ImageView hdView;
            public ImageView logoView;
            public String logoPath;
            public TextView shareTimeView;
            public TextView titleView;
            public TextView likeCountView;
            public View likeBox;
        }

        /**
         * Views of an event-page channel cell plus the logo path it last showed, so an unchanged
         * logo is not loaded again.
         */
        private final class StudioHolder {
            public TextView countView;
            public ImageView logoView;
            public String logoPath;
        }

        /**
         * Handles the buttons of one friends or digest row for the video bound to it. Comment and
         * like need an account, so logged-out users are sent to the login screen with request
         * 1002.
         */
        public final class VideoActionListener implements SlideDetailView.OnDetailActionListener {
            private Video video;

            public VideoActionListener(Video video) {
                this.video = video;
            }

            @Override
            public void onShareClick() {
                // Stored in selectedVideos, which onActivityResult later passes to actionHelper.
                selectedVideos.sharedVideo = video;

                // The source label follows the tab: 关注 for friends and 精选 for digest; any other
                // tab passes null.
                String tag = null;
                if (tabView == friendsTab) {
                    tag = "关注";
                } else if (tabView == digestTab) {
                    tag = "精选";
                }

                actionHelper.shareWithSource(video, tag, pageState.categoryId);
            }

            @Override
            public void onCommentClick() {
                if (CollectionUtils.isNotEmpty(LoginStateHandler.getUserId())) {
                    selectedVideos.commentedVideo = video;
                    actionHelper.comment(video.getIdInServer());
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, 1002);
                }
            }

            @Override
            public void onLikeClick() {
                if (CollectionUtils.isNotEmpty(LoginStateHandler.getUserId())) {
                    actionHelper.like(video);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, 1002);
                }
            }

            @Override
            public void onMoreClick() {
                // The first menu entry depends on the favorite state when the menu opens: unfav
                // with 取消收藏 if the video is already a favorite, otherwise fav with 收藏. The report
                // entry is drawn in opaque red.
                selectedVideos.menuVideo = video;

                List<MenuItem<String>> menuItems = new ArrayList<>();
                if (selectedVideos.menuVideo.getFaved()) {
                    menuItems.add(new MenuItem<>("unfav", "取消收藏"));
                } else {
                    menuItems.add(new MenuItem<>("fav", "收藏"));
                }
                menuItems.add(new MenuItem<>("downloadmaterial", "下载素材"));
                menuItems.add(new MenuItem<>("share", "分享"));
                menuItems.add(new MenuItem<>("report", "举报", 0xffFF0000));

                ActionSheetDialog dialog = new ActionSheetDialog(context, menuItems);
                dialog.setOnActionClickListener(new ActionSheetDialog.OnActionClickListener<String>() {
                    @Override
                    public void onClick(String info, int position) {
                        // The keys match the ids given to the menu items above. fav and unfav both
                        // call toggleFavorite, so the label only reflects the state at the time
                        // the menu opened.
                        if (info.equals("report")) {
                            actionHelper.report(selectedVideos.menuVideo.getIdInServer());
                        } else if (info.equals("share")) {
                            actionHelper.share(selectedVideos.menuVideo);
                        } else if (info.equals("fav") || info.equals("unfav")) {
                            actionHelper.toggleFavorite(selectedVideos.menuVideo);
                        } else if (info.equals("downloadmaterial")) {
                            actionHelper.downloadMaterial(selectedVideos.menuVideo);
                        }
                    }
                });
                dialog.show();

            }

            @Override
            public void onPlayClick() {
                // Does nothing while the fragment is not resumed or not visible, or when the
                // video's category differs from this page's categoryId.
                if (!isResumed() || !isVisible()) return;
                // 只处理本页面分类的视频
                if (!pageState.categoryId.equals(video.getCatId())) return;

                // The play report runs on its own thread and nothing waits for it; playback starts
                // right away through actionHelper.
                new Thread() {
                @Override
                public void run() {
                    DanmuApi.reportPlay(video.getIdInServer(), video.getCatId());
                }
            }.start();

                actionHelper.play(video, selectedVideos);
            }

            @Override
            public void onNoteClick() {
                Intent intent = new Intent(context, NoteActivity.class);
                intent.putExtra("video", video);
                SqureFragment.this.startActivity(intent);
            }

            @Override
            public void onUserClick() {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("userId", video.getUserId());
                SqureFragment.this.startActivity(intent);
            }

            /**
             * Opens the profile of the video's status user, which can differ from the uploader
             * opened by onUserClick.
             */
            @Override
            public void onStatusUserClick() {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("userId", video.getStatusUserId());
                SqureFragment.this.startActivity(intent);
            }

            @Override
            public boolean isActionEnabled() {
                return true;
            }

        }
    }

    /**
     * Holder shared by two adapters: CatAdapter uses labelView and cursorView, and PostBarAdapter
     * uses nameView, backgroundView and iconPath.
     */
    public final class CellHolder {
        public ImageView backgroundView;
        public TextView labelView;
        public View cursorView;
        public TextView nameView;
        public String iconPath;
    }

    /**
     * Category strip for the latest page: timeline, labelled 全部, comes first, then the station
     * categories from SqureCat. The highlighted entry is the one equal to the latest page's
     * current categoryId, so that page's state must exist when cells are drawn.
     */
    public final class CatAdapter extends BaseAdapter implements TwoWayAdapterView.OnItemClickListener {
        private List<SqureCat.Item> categories = new ArrayList<>();

        public CatAdapter() {
            categories.add(SqureCat.getInstance().createItem("timeline", "全部"));
            categories.addAll(SqureCat.getInstance().getStationCategories());
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        private SqureCat.Item getCategory(int index) {
            return categories.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CellHolder holder;
            final SqureCat.Item category = getCategory(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.squre_cat_selected_item, null);
                holder = new CellHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.type_name);
                // Splits the screen width evenly among at most six labels. With 9 categories on a
                // 1080-pixel screen, each label is 1080 / 6 = 180 pixels wide; with 3 categories,
                // each is 360. The width is set once, when the cell is created.
                holder.labelView.getLayoutParams().width = MyApplication.getScreenRect().width() / Math.min(getCount(), 6);
                holder.cursorView = convertView.findViewById(R.id.cursor);
                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (CellHolder) convertView.getTag(R.id.tag_first);
            }
            holder.labelView.setText(category.getName());

            // The selected category gets the highlight color and a visible cursor; every other
            // label is grey with its cursor hidden.
            if (category.getId().equals(pageStates.get(latestTab).categoryId)) {
                holder.labelView.setTextColor(Color.parseColor("#ff2344"));
                holder.cursorView.setVisibility(View.VISIBLE);
            } else {
                holder.labelView.setTextColor(Color.parseColor("#a0a0a0"));
                holder.cursorView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Switches the latest page to the chosen category, redraws the strip, scrolls the grid to
         * the top and reloads without forcing, so cached videos of that category may be used.
         */
        @Override
        public void onItemClick(TwoWayAdapterView<?> twoWayGridView, View view, int i, long l) {
            pageStates.get(latestTab).categoryId = getCategory(i).getId();
            notifyDataSetChanged();

            pageStates.get(latestTab).gridView.setSelection(0);
            pageStates.get(latestTab).adapter.loadData(null, false, false);

        }
    }

    /**
     * Views and status of one page. listView is set for friends, digest and event; gridView only
     * for latest; toLogin and toLoginBox only for friends and event; pullRefresh for every page
     * except event.
     */
    public final class PageState {
        public View loadingView;
        public View noMessageBox;
        public View toLoginBox;
        public View toLogin;
        public SlideListView listView;
        public GridViewWithHeaderAndFooter gridView;
        public ContentAdapter adapter;
        public VerticalPullToRefreshView pullRefresh;
        /**
         * Category sent to the API and used as the cache key. It is fixed for each page, except on
         * latest, where CatAdapter changes it.
         */
        String categoryId;
        /**
         * Set only after a load's results are applied to the page while its tab is current.
         */
        public boolean loaded = false;
    }

    /**
     * Horizontal grid of posts on the event page: category myPost shows created posts followed by
     * followed posts, and heat shows the hot posts. refresh updates this adapter's posts but
     * redraws through the fields myPostAdapter and heatAdapter, so it expects to be one of those
     * two instances.
     */
    public final class PostBarAdapter extends BaseAdapter implements TwoWayAdapterView.OnItemClickListener {

        String category;
        private View anchor;
        List<PostBar> posts = new ArrayList<>();
        /**
         * Used only as the row limit for local DAO reads; the network calls take no size.
         */
        int pageSize = 20;

        public PostBarAdapter(View anchor, String category) {
            this.anchor = anchor;
            this.category = category;
        }

        /**
         * Loads posts in the background. The task returns 1 or 4 after a network fetch for myPost
         * or heat, and 2 or 3 after a local read for myPost or heat. listener and force are fixed
         * to null and false, so the only thing that decides is isNeedLoadPost.
         */
        public void refresh() {
            final OnTaskDoneListener listener = null;
            final boolean force = false;
            new AsyncTask() {
                List<PostBar> created = new ArrayList<PostBar>();
                List<PostBar> followed = new ArrayList<PostBar>();
                List<PostBar> all = new ArrayList<PostBar>();
                int resultCode;

                @Override
                protected Object doInBackground(Object[] params) {
                    boolean needLoad = CacheUtils.INS.isNeedLoadPost(category);
                    if (!needLoad && !force) {
                        if (!needLoad) {
                            if (category == "myPost") {
                                created = PostBarDao.getInstance().findByChannelCode("created", pageSize);
                                followed = PostBarDao.getInstance().findByChannelCode("followed", pageSize);
                                resultCode = 2;
                                // Created posts come before followed posts in the combined list.
                                all.addAll(created);
                                all.addAll(followed);
                            } else if (category == "heat") {
                                all = PostBarDao.getInstance().findByChannelCode("heat", pageSize);
                                resultCode = 3;
                            }
                        } else {
                            resultCode = -1;
                        }
                    } else {
                        if (category == "myPost") {
                            created = PostBarHandler.getPostBars("created");
                            followed = PostBarHandler.getPostBars("followed");
                            resultCode = 1;
                            all.addAll(created);
                            all.addAll(followed);
                        } else if (category == "heat") {
                            all = PostBarHandler.getPostBars("heat");
                            resultCode = 4;
                        }
                    }

                    return resultCode;
                }

                @Override
                protected void onPostExecute(Object o) {
                    Integer result = (Integer) o;
                    // A non-empty network result is saved under each list's channel code; for
                    // myPost, the own-posts box is shown. The result then becomes the grid's data,
                    // the load time is stamped and the grid is redrawn.
                    if (result == 1 || result == 4) {
                        if (CollectionUtils.isNotEmpty(all)) {
                            if (result == 1) {
                                PostBarDao.getInstance().clearAndSave(created, "created");
                                PostBarDao.getInstance().clearAndSave(followed, "followed");
                                myPostBox.setVisibility(View.VISIBLE);
                            } else if (result == 4) {
                                PostBarDao.getInstance().clearAndSave(all, "heat");
                            }

                            posts = all;
                            CacheUtils.INS.setLoadPost(System.currentTimeMillis(), category);
                            if (category == "myPost") {
                                myPostAdapter.notifyDataSetChanged();
                            } else if (category == "heat") {
                                heatAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty network result hides the own-posts box for myPost; for heat
                            // it leaves the grid as it was, and no load time is stamped in either
                            // case.
                            if (category == "myPost") {
                                myPostBox.setVisibility(View.GONE);
                            }
                        }

                    } else if (result == 2) {
                        // Local results replace the grid's data without changing whether the
                        // own-posts box is visible.
                        posts = all;
                        myPostAdapter.notifyDataSetChanged();
                    } else if (result == 3) {
                        posts = all;
                        heatAdapter.notifyDataSetChanged();
                    } else if (result == -1) {
                        if (listener != null) {
                            listener.onTaskDone();
                        }
                    }
                }
            }.execute();
        }

        /**
         * Both known categories count their posts; any other category shows no rows.
         */
        @Override
        public int getCount() {
            if (category == "myPost") {
                return posts.size();
            } else if (category == "heat") {
                return posts.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {

            if (category == "myPost") {
                return posts.get(position);
            } else if (category == "heat") {
                return posts.get(position);
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a post cell: the name is always set, and the icon is reloaded only when its path
         * changed since the cell's last bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder holder;
            final PostBar post = (PostBar) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_studio_item, null);
                holder = new CellHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.studio_mat_name);
                holder.backgroundView = (ImageView) convertView.findViewById(R.id.mat_black_bg_iv);
                ViewGroup.LayoutParams layoutParams = holder.backgroundView.getLayoutParams();
                // Sizes each cell so four fit across the screen with five gaps of dp2px(4). If
                // dp2px(4) is 12 on a 1080-pixel screen, each cell is (1080 − 60) / 4 = 255 pixels
                // wide.
                layoutParams.width = (MyApplication.getScreenRect().width() - AppUtil.dp2px(4) * 5) / 4;
                holder.backgroundView.setLayoutParams(layoutParams);
                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (CellHolder) convertView.getTag(R.id.tag_first);
            }

            if (!post.getIconPath().equals(holder.iconPath)) {
                holder.iconPath = post.getIconPath();
                // Clears the previous icon from the recycled cell before the new one is requested.
                holder.backgroundView.setImageResource(R.drawable.transparent_bg);
                ImageLoader.load(holder.backgroundView, holder.iconPath, post.getIconEtag(), null, false);
            }
            holder.nameView.setText(post.getName());
            // Names longer than six characters use 10 sp text and shorter ones 14 sp; for example,
            // a seven-character name gets 10 sp.
            if (post.getName().toString().length() > 6) {
                holder.nameView.setTextSize(10.0f);
            } else {
                holder.nameView.setTextSize(14.0f);
            }
            return convertView;
        }

        /**
         * Logs the tap with the grid's label, 我的 for myPost or 热门 for heat, then opens
         * PostDetailActivity for the tapped post with request 1047.
         */
        @Override
        public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int position, long id) {
            if (category == "myPost") {
                // 点击post进入详情
                StatService.onEvent(context, "post_bar_click", "我的");
            } else if (category == "heat") {
                // 点击post进入详情
                StatService.onEvent(context, "post_bar_click", "热门");
            }

            Intent intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("post", (PostBar) getItem(position));
            startActivityForResult(intent, 1047);
        }

    }
}
