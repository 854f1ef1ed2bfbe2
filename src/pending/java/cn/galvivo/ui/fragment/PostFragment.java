/*
 * Drives a tab that shows one of two views depending on login state. When logged in, a content
 * view holds the user's post bars (created ones first, then followed ones to fill up to four)
 * above a paged feed of post items; otherwise a login tip view shows popular post bars and channel
 * tiles. Each load runs in an AsyncTask whose background step calls PostApi or LoginChecker and
 * whose UI step swaps the fragment's shared lists and notifies the matching adapter, which reads
 * those fields directly. The feed adapter requests the next page as a side effect of item lookup,
 * guarded by loadedPositions, which pull-to-refresh clears. Comment and video screens are opened
 * through the parent fragment with codes 1005 and 1015, and an OK result refreshes the remembered
 * pendingItem.
 */
package cn.galvivo.ui.fragment;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.adapter.PostActionListener;
import cn.galvivo.bean.Advertisement;
import cn.galvivo.bean.AdUserInfo;
import cn.galvivo.bean.PostItem;
import cn.galvivo.bean.Routine;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.PostApi;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.PostChannel;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.Comment2Activity;
import cn.galvivo.ui.activity.HotPostActivity;
import cn.galvivo.ui.activity.PostChannelDetailActivity;
import cn.galvivo.ui.activity.RoutineInfoActivity;
import cn.galvivo.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.ad.AdController;
import cn.galvivo.ui.view.MyGridView;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.VerticalPullToRefreshView;
import cn.galvivo.ui.view.PostItemView;
import cn.galvivo.ui.view.MyPostListView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtil;
import cn.galvivo.util.ListUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PostFragment extends BaseFragment implements View.OnClickListener, PostActionListener, PullToRefreshView.HeaderRefreshListener {

    private View contentView;
    private GridView hotGrid;
    private ListView feedList;
    private PostBarAdapter heatAdapter;
    private TextView hotPostButton;
    private ChannelAdapter channelAdapter;
    private MyGridView channelGrid;
    private PostFeedAdapter feedAdapter;
    private View loginTipView;

    /**
     * Filled in loadData's background step and handed to the header list once the task finishes.
     */
    private List<PostBar> myPostBars = new ArrayList<>();
    /**
     * Replaced wholesale by loadHeatData; PostBarAdapter in heat mode reads it.
     */
    private List<PostBar> heatPostBars = new ArrayList<>();
    /**
     * Replaced by the first page on a successful load and appended to by loadMorePosts; the feed
     * adapter's count and items come straight from it.
     */
    private List<PostItem> postItems;
    private List<PostChannel> channels = new ArrayList<>();
    /**
     * Starts true; loadData sets it false when the user has no post bars and the tip view is
     * shown, which keeps setUserVisibleHint from switching back to content.
     */
    private boolean loaded = true;
    private AdController adManager;
    private MyPostListView myPostListView;
    /**
     * Positions whose lookup already triggered a next-page request, so repeated lookups of the
     * same row fire only one request.
     */
    private Set<Integer> loadedPositions = new HashSet<>();
    private VerticalPullToRefreshView refreshView;

    /**
     * The item whose comment or video screen was last opened; onActivityResult refreshes it when
     * that screen returns OK.
     */
    private PostItem pendingItem;

    /**
     * The PostActionListener entry points receive plain objects and cast them to PostItem, so
     * every object the item views pass here must be a PostItem.
     */
    @Override
    public void openComment(Object obj) {
        openComment((PostItem) obj);
    }

    @Override
    public void openReply(Object obj, Comment comment) {
        openReply((PostItem) obj, comment);
    }

    @Override
    public void refreshItem(Object obj) {
        refreshItem((PostItem) obj);
    }

    @Override
    public void playVideo(Object obj) {
        playVideo((PostItem) obj);
    }

    @Override
    public void setting(Object item) {
        onItemSetting((PostItem) item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_main,
                container,false);

        loginTipView = view.findViewById(R.id.login_tip);

        hotPostButton = (TextView) view.findViewById(R.id.hot_post_button);
        hotPostButton.setOnClickListener(this);

        hotGrid = (GridView) view.findViewById(R.id.hot_grid);
        heatAdapter = new PostBarAdapter("heat");
        hotGrid.setAdapter(heatAdapter);
        hotGrid.setOnItemClickListener(heatAdapter);

        channelGrid = (MyGridView) view.findViewById(R.id.channel_grid);
        channelAdapter = new ChannelAdapter();
        channelGrid.setAdapter(channelAdapter);
        channelGrid.setOnItemClickListener(channelAdapter);

        contentView = view.findViewById(R.id.content_view);

        refreshView = (VerticalPullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
        // Only pull-down refresh is enabled; further pages come from adapter lookups, not a
        // footer.
        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setFooterRefreshEnabled(false);
        refreshView.setOnHeaderRefreshListener(this);
        feedList = (ListView) view.findViewById(R.id.feed_list);

        // The user's post bars sit in a list header, which shifts feed positions and is why feed
        // clicks go through parent.getAdapter().
        myPostListView = new MyPostListView(getContext());
        feedList.addHeaderView(myPostListView);

        postItems = new ArrayList<>();
        feedAdapter = new PostFeedAdapter();
        feedList.setAdapter(feedAdapter);
        feedList.setOnItemClickListener(feedAdapter);

        // The ad controller is also the scroll listener, and the feed adapter asks it for the
        // views of ad rows.
        adManager = new AdController(getContext(), (RelativeLayout)view);
        adManager.setAdType(1);
        feedList.setOnScrollListener(adManager);

        // Initial visibility follows the login state; loadData and setUserVisibleHint flip it
        // later.
        if (LoginChecker.isLoggedIn()) {
            loginTipView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            loginTipView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected void loadData(final Callback callback,
                            final boolean showProgress, boolean load3d) {
        if (LoginChecker.isLoggedIn()) {
            contentView.setVisibility(View.VISIBLE);
            loginTipView.setVisibility(View.GONE);

            // Collected off the UI thread and published to postItems only in finish, so the
            // adapter never sees a half-filled list.
            final List<PostItem> posts = new ArrayList<>();

            new AsyncTask<String, Integer, Boolean>() {
                Dialog progressDialog;

                @Override
                protected Boolean doInBackground(String... params) {
                    return load(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    finish(result);
                }

                @Override
                protected void onPreExecute() {
                    // Pull-to-refresh passes false, so no dialog appears over its own header
                    // indicator.
                    if(showProgress) {
                        progressDialog = AppUtil.getProgressDialog(getActivity(), getContext().getString(R.string.hint_loading));
                        AppUtil.safeShow(progressDialog);
                    }
                }

                protected Boolean load(String... params) {
                    if (LoginChecker.isLoggedIn()) {
                        myPostBars.clear();
                        List<PostBar> createdList = PostApi.getPostBars("created", null, 4);
                        myPostBars.addAll(createdList);
                        // Followed bars top the list up to four: with one created bar, three
                        // followed bars are requested.
                        if (myPostBars.size() < 4) {
                            List<PostBar> followedList = PostApi.getPostBars("followed", null, 4 - createdList.size());
                            myPostBars.addAll(followedList);
                        }

                        // null asks for the first page of 20 items; later pages pass the last
                        // item's seq.
                        posts.addAll(LoginChecker.getPostItems(null, 20));
                    }
                    // load returns true on every path, so finish always applies its result branch.
                    return true;
                }

                protected void finish(Boolean result) {
                    AppUtil.safeDismiss(progressDialog);
                    if (result) {
                        // A user with no post bars of their own gets the tip view and popular
                        // bars, and loaded is cleared.
                        if (ListUtil.isNotEmpty(myPostBars)) {
                            myPostListView.setMyPostList(myPostBars);

                            // An empty feed result leaves the previous postItems in place.
                            if (ListUtil.isNotEmpty(posts)) {
                                postItems = posts;
                                feedAdapter.notifyDataSetChanged();
                                loaded = true;
                            }
                        } else {
                            loginTipView.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);
                            loadHeatData();
                            loaded = false;
                        }

                        // Reached only on the logged-in path; pull-to-refresh uses it to end its
                        // header animation.
                        if (callback != null) {
                            callback.onResult(myPostBars);
                        }
                    }
                }
            }.execute();
        } else {
            // Logged out: only the popular bars and channels are loaded.
            loadHeatData();
        }
    }

    private void loadHeatData() {
        new AsyncTask<String, Integer, Boolean>() {
            private int count = 20;
            private List<PostBar> heatList = new ArrayList<>();
            private List<PostChannel> channelList;

            Dialog progressDialog;
            @Override
            protected Boolean doInBackground(String... params) {
                return load(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                finish(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtil.getProgressDialog(getActivity(), getContext().getString(R.string.hint_loading));
                AppUtil.safeShow(progressDialog);
            }

            protected Boolean load(String... params) {
                // Asks for 20 popular bars, though the grid shows at most four.
                heatList = PostApi.getPostBars("heat", null, count);
                channelList = PostApi.getPostChannels();
                return true;
            }

            protected void finish(Boolean result) {
                AppUtil.safeDismiss(progressDialog);
                if (result) {
                    heatPostBars = heatList;
                    heatAdapter.notifyDataSetChanged();
                    // An empty channel result keeps the previous channels, while the heat bars are
                    // always replaced.
                    if (ListUtil.isNotEmpty(channelList)) {
                        channels = channelList;
                        channelAdapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void refreshAds() {
        if (adManager != null) adManager.refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Handles login changes made while the tab was hidden, switching views only when the shown
        // view no longer matches the state.
        if (isVisibleToUser) {
            if (loginTipView.getVisibility() == View.VISIBLE && LoginChecker.isLoggedIn()) {
                // Content is restored only if the last load found post bars, and data is reloaded
                // when none are held.
                if (loaded) {
                    loginTipView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);

                    if (ListUtil.isEmpty(myPostBars)) {
                        loadData(null, true, true);
                    }
                }
            } else if (contentView.getVisibility() == View.VISIBLE && !LoginChecker.isLoggedIn()) {
                loginTipView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);

                // Heat data is fetched again only when no channels were loaded before.
                if (ListUtil.isEmpty(channels)) {
                    loadHeatData();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adManager != null) adManager.pause();
    }

    @Override
    public void onClick(View v) {
       if (v == hotPostButton) {
            Intent intent = new Intent(getContext(), HotPostActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The item is remembered before launching so the result can refresh it; the request goes
     * through the parent fragment with code 1005.
     */
    public void openComment(PostItem postItem) {
        pendingItem = postItem;
        Intent intent = new Intent(getContext(), Comment2Activity.class);
        intent.putExtra("prefix", "postx_item");
        intent.putExtra("id", postItem.getItemId());
        getParentFragment().startActivityForResult(intent, 1005);
    }

    public void openReply(PostItem postItem, Comment comment) {
        Intent intent = new Intent(getContext(), Comment2Activity.class);
        pendingItem = postItem;
        intent.putExtra("id", postItem.getItemId());
        intent.putExtra("prefix", "postx_item");
        // Besides the item id, the reply target is passed as the commenter's id and name.
        intent.putExtra("replyId", comment.getUserId());
        intent.putExtra("replyName", comment.getUserName());
        getParentFragment().startActivityForResult(intent, 1005);
    }

    public void onItemSetting(PostItem postItem) {
    }

    /**
     * Fetches the item again and copies only the like and comment fields onto the existing object,
     * so the instance held in postItems stays the same and one notify redraws it.
     */
    public void refreshItem(final PostItem postItem) {
        new AsyncTask<String, Integer, PostItem>() {
            @Override
            protected PostItem doInBackground(String... params) {
                return load(params);
            }

            @Override
            protected void onPostExecute(PostItem result) {
                apply(result);
            }

            protected PostItem load(String... params) {
                return PostApi.getPostItem(PostApi.POST_ITEM, postItem.getItemId());
            }

            protected void apply(PostItem result) {
                if (result != null) {
                    postItem.setLiked(result.getLiked());
                    postItem.setLikeCount(result.getLikeCount());
                    postItem.setCommentCount(result.getCommentCount());
                    postItem.setLikers(result.getLikers());
                    postItem.setComments(result.getComments());

                    feedAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void onAvatarClick(ImageView icon, User user, final AdUserInfo adUserInfo) {
    }

    public void playVideo(PostItem postItem) {
        pendingItem = postItem;
        Intent intent = new Intent(getContext(), VideoPlayWithCommentActivity.class);
        // The feed of a video item must be a Slide; its category is set to post before it goes to
        // the player with code 1015.
        Slide slide = (Slide) postItem.getPostFeed();
        slide.setCatId("post");
        intent.putExtra("video", slide);
        getParentFragment().startActivityForResult(intent, 1015);
    }

    /**
     * Lists channel tiles from the shared channels list, whose contents change only when
     * loadHeatData replaces it.
     */
    public class ChannelAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostChannel post = (PostChannel) getItem(position);
            ChannelViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.post_channel_item, null);
                holder = new ChannelViewHolder();
                holder.countView = (TextView) convertView.findViewById(R.id.count);
                holder.nameView = (TextView) convertView.findViewById(R.id.channel_name);
                holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
                View container = convertView.findViewById(R.id.logo_container);
                ViewGroup.LayoutParams params = container.getLayoutParams();
                // Tile height is half the width left after three 4dp gaps, times a fixed factor,
                // plus one gap: with a 1080px screen and 12px per 4dp, (1080 - 36) / 2 = 522,
                // times the factor about 210, plus 12 gives about 222px.
                params.height = (int) ((MyApplication.getScreenRect().width() - AppUtil.dp2px(4) * 3) / 2 * 0.40229885057471265 + AppUtil.dp2px(4));
                container.setLayoutParams(params);
                // The holder is stored under a view id key so it does not clash with other tags on
                // the view.
                convertView.setTag(R.id.channel_holder, holder);
            } else {
                holder = (ChannelViewHolder) convertView.getTag(R.id.channel_holder);
            }
            // Recycled tiles keep the last logo path, so the image reloads only when this
            // channel's logo path differs.
            if (!post.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = post.getLogoPath();
                ImageLoader2.loadImage(holder.logoView, holder.logoPath, post.getLogoEtag(), null, false);
            }
            holder.nameView.setText(post.getName());
            // Concatenating with an empty string turns the count into text, since setText with an
            // int would treat it as a resource id.
            holder.countView.setText("" + post.getPostCount().intValue());
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StatService.onEvent(getContext(), "post_channel_click", ((PostChannel)getItem(position)).getName());
            Intent intent = new Intent(getContext(), PostChannelDetailActivity.class);
            intent.putExtra("channel", (PostChannel) getItem(position));
            // Opened through the parent fragment with code 2004, carrying the whole channel
            // object.
            getParentFragment().startActivityForResult(intent, 2004);
        }

        private class ChannelViewHolder {
            public TextView countView;
            public ImageView logoView;
            public TextView nameView;
            public String logoPath;
        }
    }

    /**
     * mode selects the backing list, myPost or heat; any other mode gives an empty grid.
     */
    public class PostBarAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {
        private String mode;

        public PostBarAdapter(String mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mode == "myPost") {
                count = myPostBars.size();
            } else if (mode == "heat") {
                count = heatPostBars.size();
            }

            // At most four bars show, one row of four tiles sized in getView.
            if (count > 4) {
                count = 4;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object obj = 0;
            if (mode == "myPost") {
                obj = myPostBars.get(position);
            } else if (mode == "heat") {
                obj = heatPostBars.get(position);
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostBar postBar = (PostBar) getItem(position);
            PostBarViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.post_feed_item, null);
                holder = new PostBarViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                View container = convertView.findViewById(R.id.icon_container);
                ViewGroup.LayoutParams params = container.getLayoutParams();
                // Four square tiles with five 4dp gaps: with a 1080px screen and 12px per gap,
                // (1080 - 60) / 4 = 255px per side.
                params.width = (MyApplication.getScreenRect().width() - AppUtil.dp2px(4) * 5) / 4;
                params.height = params.width;
                container.setLayoutParams(params);
                convertView.setTag(R.id.holder, holder);
            } else {
                holder = (PostBarViewHolder) convertView.getTag(R.id.holder);
            }
            if (!postBar.getIconPath().equals(holder.iconPath)) {
                holder.iconPath = postBar.getIconPath();
                // The default icon is set first so a recycled tile does not show the previous
                // bar's icon while the new one loads.
                holder.iconView.setImageResource(R.drawable.post_bar_default_new);
                ImageLoader2.loadImage(holder.iconView, holder.iconPath, postBar.getIconEtag(), null, false);
            }
            holder.nameView.setText(postBar.getName());
            // Names longer than six characters drop to size 10; shorter ones use 14.
            if (postBar.getName().toString().length() > 6) {
                holder.nameView.setTextSize(10);
            } else {
                holder.nameView.setTextSize(14);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mode == "myPost") {
                // The event label records which grid, mine or heat, was tapped.
                StatService.onEvent(getContext(), "post_bar_click", "我的");
            } else if (mode == "heat") {
                StatService.onEvent(getContext(), "post_bar_click", "热门");
            }
            PostBar postBar = (PostBar) getItem(position);
            ActivityDispatchManager.INS.startPostActivity(getContext(), postBar, 1047);
        }

        public class PostBarViewHolder {
            public ImageView iconView;
            public String iconPath;
            public TextView nameView;
        }
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        // Clearing the guard lets the rebuilt list trigger page requests at the same positions
        // again.
        loadedPositions.clear();
        loadData(new Callback() {
            @Override
            public void onResult(Object... params) {
                view.onHeaderRefreshComplete();
            }
        }, false, true);
    }

    private void loadMorePosts() {
        new AsyncTask<String, Integer, List<PostItem>>() {

            @Override
            protected List<PostItem> doInBackground(String... params) {
                return load(params);
            }

            @Override
            protected void onPostExecute(List<PostItem> result) {
                apply(result);
            }

            protected List<PostItem> load(String... params) {
                // The last loaded item's seq is the cursor for the next 20; postItems is non-empty
                // here because this is reached only from a lookup at position count - 10.
                List<PostItem> list = LoginChecker.getPostItems(postItems.get(postItems.size() - 1).getSeq(), 20);
                return list;
            }

            protected void apply(List<PostItem> result) {
                if (ListUtil.isNotEmpty(result)) {
                    // Pages are appended; an empty page leaves the feed unchanged, and no further
                    // request fires until a new position equals count - 10.
                    postItems.addAll(result);
                    feedAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Comment (1005) and video (1015) results both refresh the same remembered item.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            if (pendingItem != null) refreshItem(pendingItem);
        } else if (requestCode == 1015 && resultCode == Activity.RESULT_OK) {
            if (pendingItem != null) refreshItem(pendingItem);
        }
    }

    class PostFeedAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public Object getItem(int position) {
            return getPostItem(position);
        }

        @Override
        public int getCount() {
            return postItems.size();
        }

        /**
         * Lookup also drives paging, and getItemViewType and getView call it several times per
         * row, so the guard matters: with 20 items, the first lookup of position 10 requests page
         * two, and with 40 items position 30 requests page three.
         */
        public PostItem getPostItem(int position) {
            // request the next page once, when ten items are left
            if (!loadedPositions.contains(position) && position == getCount() - 10) {
                loadedPositions.add(position);
                loadMorePosts();
            }
            return postItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, 0 to 4, so ListView recycles views
            // by kind.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is the default, so any feed type not listed below renders as an ordinary post
            // item.
            int i = 0;
            if (getPostItem(position).getFeedType().equals("routine")) {
                i = 1;
            } else if (getPostItem(position).getFeedType().equals(
                    "ad_motv")) {
                i = 2;
            } else if (getPostItem(position).getFeedType().equals(
                    "ad_image")) {
                i = 3;
            } else if (getPostItem(position).getFeedType().equals(
                    "ad_video")) {
                i = 4;
            }
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (getItemViewType(position) == 0) {
                view = createItemView(convertView, getPostItem(position));
            } else if (getItemViewType(position) == 1) {
                view = createRoutineView(convertView, parent, getPostItem(position));
            } else if (getItemViewType(position) == 2) {
                view = adManager.getMotvAdView(position, view, parent);
            } else if (getItemViewType(position) == 3 || getItemViewType(position) == 4) {
                // Image and video ads both carry an Advertisement as their feed and share one ad
                // view path.
                Advertisement advertisement = (Advertisement)getPostItem(position).getPostFeed();
                view = adManager.getAdView(position, view, parent, advertisement);
            }
            return view;
        }

        private View createRoutineView(View convertView, ViewGroup parent, PostItem postItem) {
            View view = convertView;
            RoutineViewHolder rvh;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.post_routine_item, parent, false);
                rvh = new RoutineViewHolder();
                rvh.icon = (ImageView) view.findViewById(R.id.routine_icon);
                rvh.name = (TextView) view.findViewById(R.id.routine_name);
                rvh.theme = (TextView) view.findViewById(R.id.routine_theme);
                rvh.time = (TextView) view.findViewById(R.id.create_time);
                view.setTag(rvh);
            } else {
                rvh = (RoutineViewHolder) view.getTag();
            }

            Routine routine = (Routine) postItem.getPostFeed();
            PostBar postBar = postItem.getPostBar();

            // Routine rows show the owning post bar's icon and name, with the default drawable as
            // placeholder.
            ImageLoader2.loadImage(rvh.icon, postBar.getIconPath(), postBar.getIconEtag(), R.drawable.post_bar_default, false);
            rvh.name.setText(postBar.getName() + MyApplication.getResString(R.string.post_bar));
            rvh.theme.setText(routine.getTheme());
            // The creation date string is parsed, then formatted for display by TimeFormatter.
            Date createDate = DateUtil.toDate(routine.getCreateDate());
            rvh.time.setText(TimeFormatter.getMySringTime(createDate));
            return view;
        }

        private View createItemView(View convertView, PostItem postItem) {
            View view = convertView;
            if (view == null) {
                // A new PostItemView gets this fragment as its listener, so its actions call back
                // into the PostActionListener methods above.
                view = new PostItemView(getActivity(), PostFragment.this);
            }
            ((PostItemView)view).setData(postItem, false);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Because of the header view, ListView's wrapped adapter maps the position past the
            // header and returns null for the header row, hence the null check.
            PostItem postItem = (PostItem)parent.getAdapter().getItem(position);
            // Only routine rows open a screen from a row click, passing the routine id and its
            // post bar.
            if (postItem != null && postItem.getFeedType().equals("routine")) {
                Routine routine = (Routine)postItem.getPostFeed();
                Intent intent = new Intent(getContext(), RoutineInfoActivity.class);
                intent.putExtra("routine_id", routine.getId());
                intent.putExtra("post", postItem.getPostBar());
                startActivity(intent);
            }
        }

        class RoutineViewHolder {
            ImageView icon;
            TextView name;
            TextView theme;
            TextView time;
        }
    }
}
