/*
 * Shows a pull-to-refresh list of post feed items, with a header listing up to four post bars, and
 * keeps each row's like and comment data current. loadPosts fills postBars and replaces postItems
 * in the background; PostAdapter then renders each item by feed type and asks for the next page as
 * the user scrolls near the end. Opening comments or a video records the item in pendingItem and
 * starts an activity for a result. onActivityResult then calls refreshItem on that item.
 * requestedPositions prevents the same page from being requested twice and is cleared on every
 * pull-down refresh.
 */
package cn.galvivo.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.adapter.PostActionListener;
import cn.galvivo.bean.AdUserInfo;
import cn.galvivo.bean.Advertisement;
import cn.galvivo.bean.PostItem;
import cn.galvivo.bean.Routine;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.PostApi;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.ad.AdController;
import cn.galvivo.ui.activity.Comment2Activity;
import cn.galvivo.ui.activity.RoutineInfoActivity;
import cn.galvivo.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtil;
import cn.galvivo.util.ListUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SquarePostView extends SquareItemView implements PostActionListener<PostItem>, PullToRefreshView.HeaderRefreshListener {
    private List<PostBar> postBars;
    private List<PostItem> postItems;
    private ListView listView;
    private MyPostListView headerView;
    private PostAdapter adapter;
    private VerticalPullToRefreshView pullToRefreshView;
    private RelativeLayout container;
    private Context context;
    /**
     * Item whose comment or video screen was opened last. When that screen returns RESULT_OK,
     * onActivityResult refreshes it.
     */
    private PostItem pendingItem;
    private AdController adHelper;

    public SquarePostView(Context context) {
        super(context);
        postBars = new ArrayList<>();
        requestedPositions = new HashSet<>();
    }

    public SquarePostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        postBars = new ArrayList<>();
        requestedPositions = new HashSet<>();
    }

    public SquarePostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        postBars = new ArrayList<>();
        requestedPositions = new HashSet<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.resume();
        }
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        super.initView(context);
        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.square_post_layout, this, true);
        pullToRefreshView = (VerticalPullToRefreshView) container.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setHeaderRefreshEnabled(true);
        pullToRefreshView.setFooterRefreshEnabled(false);
        pullToRefreshView.setOnHeaderRefreshListener(this);

        listView = (ListView) container.findViewById(R.id.square_list);
        headerView = new MyPostListView(context);
        listView.addHeaderView(headerView);
        postItems = new ArrayList<>();
        adapter = new PostAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // The ad controller shares the inflated container. It gets the list's scroll events and
        // follows this view's pause and resume calls.
        adHelper = new AdController(context, container);
        adHelper.setAdSlot(1);
        listView.setOnScrollListener(adHelper);
    }

    @Override
    public void loadPosts(final Callback callback, final boolean forceUpdate, final boolean quite) {
        final List<PostItem> posts = new ArrayList<>();
        new AsyncTask<String, Void, Boolean>() {
            private Dialog progressDialog;

            @Override
            protected Boolean doInBackground(String... params) {
                if (LoginChecker.isLoggedIn()) {
                    // postBars is cleared and filled on the background thread, and onPostExecute
                    // reads it later. An overlapping call can therefore mix two results.
                    postBars.clear();
                    List<PostBar> created = PostApi.fetchPostBars("created", null, 4);
                    postBars.addAll(created);
                    // Followed bars only fill the remaining header slots. For example, 1 created
                    // bar leads to a request for 3 followed bars, for 4 in total.
                    if (postBars.size() < 4) {
                        List<PostBar> followed = PostApi.fetchPostBars("followed", null, 4 - created.size());
                        postBars.addAll(followed);
                    }
                    List<PostItem> postItems = LoginChecker.getPostItems(null, 20);
                    posts.addAll(postItems);
                }
                return true;
            }

            @Override
            protected void onPreExecute() {
                if (!quite) {
                    progressDialog = AppUtil.getProgressDialog(fragment.getActivity(), context.getString(R.string.loading));
                    AppUtil.safeShow(progressDialog);
                }

            }

            @Override
            protected void onPostExecute(final Boolean one) {
                AppUtil.safeDismiss(progressDialog);
                if (one) {
                    if (ListUtil.isNotEmpty(postBars)) {
                        headerView.setMyPostList(postBars);
                    }
                    if (ListUtil.isNotEmpty(posts)) {
                        // The list reference is swapped rather than filled in place. loadMorePosts
                        // relies on this: a page started before the swap fails its identity check
                        // and is dropped.
                        postItems = posts;
                        adapter.notifyDataSetChanged();
                    }
                    // The callback always gets the post bars, even when empty. onHeaderRefresh
                    // uses it only to end the refresh animation.
                    if (callback != null) {
                        callback.onResult(postBars);
                    }
                    dataLoaded = true;
                }
            }
        }.execute();

    }

    @Override
    public void openComments(final PostItem postItem) {
        // Request code 1005 marks a comment screen, and onActivityResult reloads this item when it
        // returns OK.
        pendingItem = postItem;
        Intent intent = new Intent(context, Comment2Activity.class);
        intent.putExtra("prefix", "postx_item");
        intent.putExtra("id", postItem.getItemId());
        fragment.startActivityForResult(intent, 1005);
    }

    @Override
    public void replyToComment(PostItem postItem, Comment comment) {
        Intent intent = new Intent(context, Comment2Activity.class);
        pendingItem = postItem;
        intent.putExtra("id", postItem.getItemId());
        intent.putExtra("prefix", "postx_item");
        intent.putExtra("replyId", comment.getUserId());
        intent.putExtra("replyName", comment.getUserName());
        fragment.startActivityForResult(intent, 1005);

    }

    @Override
    public void setting(PostItem postItem) {

    }

    @Override
    public void refreshItem(final PostItem postItem) {
        new AsyncTask<String, Void, PostItem>() {
            @Override
            protected PostItem doInBackground(String... params) {
                return PostApi.fetchPostItem(PostApi.ITEM_QUERY, postItem.getItemId());
            }

            @Override
            protected void onPostExecute(final PostItem item) {
                if (item != null) {
                    postItem.setLiked(item.getLiked());
                    postItem.setLikeCount(item.getLikeCount());
                    postItem.setCommentCount(item.getCommentCount());
                    postItem.setLikers(item.getLikers());
                    postItem.setComments(item.getComments());

                    adapter.notifyDataSetChanged();
                }

            }
        }.execute();
    }


    @Override
    public void onAvatarClick(ImageView iv, User user, AdUserInfo au) {

    }

    @Override
    public void playVideo(PostItem postItem){
        pendingItem = postItem;
        Intent intent = new Intent(getContext(), VideoPlayWithCommentActivity.class);
        // A video post's feed is cast to Slide and tagged with the catId "post" before it is
        // passed to the player under request code 1015.
        Slide slide = (Slide) postItem.getPostFeed();
        slide.setCatId("post");
        intent.putExtra("video", slide);
        fragment.startActivityForResult(intent, 1015);
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView pullToRefreshView) {
        // Clearing the set lets the reloaded list trigger paging again at the same positions as
        // before.
        requestedPositions.clear();
        loadPosts(new Callback() {
            @Override
            public void onResult(Object... results) {
                pullToRefreshView.onRefreshComplete();
            }
        }, true, true);
    }


    private Set<Integer> requestedPositions;

    /**
     * The next page starts after the seq of the last loaded item. The snapshot in current lets
     * onPostExecute drop the page if a refresh replaced postItems meanwhile.
     */
    private void loadMorePosts() {
        final List<PostItem> current = postItems;
        new AsyncTask<String, Void, List<PostItem>>() {
            @Override
            protected List<PostItem> doInBackground(final String... params) {
                return LoginChecker.getPostItems(postItems.get(postItems.size() - 1).getSeq(), 20);
            }

            @Override
            protected void onPostExecute(final List<PostItem> list) {
                if (ListUtil.isNotEmpty(list) && current == postItems) {
                    postItems.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }


    class PostAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return postItems.size();
        }

        @Override
        public PostItem getItem(final int position) {
            // Load the next page once, when the item ten from the end is requested
            if (!requestedPositions.contains(position) && position == getCount() - 10) {
                requestedPositions.add(position);
                loadMorePosts();
            }
            return postItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * The types map feed types to 0 to 4, matching getViewTypeCount. Any unrecognized feed
         * type is treated as an ordinary post, type 0. Calling getItem here can also start paging.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 0;
            if (getItem(position).getFeedType().equals("routine")) {
                type = 1;
            } else if (getItem(position).getFeedType().equals("ad_motv")) {
                type = 2;
            } else if (getItem(position).getFeedType().equals("ad_image")) {
                type = 3;
            } else if (getItem(position).getFeedType().equals("ad_video")) {
                type = 4;
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                convertView = bindPostView(convertView, getItem(position));
            } else if (getItemViewType(position) == 1) {
                convertView = bindRoutineView(convertView, parent, getItem(position));
            } else if (getItemViewType(position) == 2) {
                // Type 2 ads are built by the controller from the position alone. Image and video
                // ads (types 3 and 4) pass the Advertisement carried as the item's feed.
                convertView = adHelper.getAdView(position, convertView, parent);
            } else if (getItemViewType(position) == 3 || getItemViewType(position) == 4) {
                Advertisement advertisement = (Advertisement) getItem(position).getPostFeed();
                convertView = adHelper.getAdView(position, convertView, parent, advertisement);
            }
            return convertView;
        }

        /**
         * Inflates the routine layout once and caches its views in a RoutineViewHolder tag;
         * recycled rows reuse them. The row's icon and name come from the item's post bar, and its
         * theme and time from the Routine.
         */
        private View bindRoutineView(View convertView, ViewGroup parent, PostItem item) {
            RoutineViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.square_post_routine_item, parent, false);
                viewHolder = new RoutineViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.post_item_icon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.post_item_name);
                viewHolder.themeView = (TextView) convertView.findViewById(R.id.message_content);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.post_item_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RoutineViewHolder) convertView.getTag();
            }
            Routine routine = (Routine) item.getPostFeed();
            PostBar postBar = item.getPostBar();

            ImageLoader2.loadImage(viewHolder.icon, postBar.getIconPath(), postBar.getIconEtag(), R.drawable.default_head_r, false);
            viewHolder.nameView.setText(postBar.getName() + MyApplication.getAppString(R.string.square_from_route));
            viewHolder.themeView.setText(routine.getTheme());
            Date createDate = DateUtil.parse(routine.getCreateDate());
            viewHolder.timeView.setText(TimeFormatter.getMySringTime(createDate));
            return convertView;
        }

        /**
         * Recycled rows are reused as PostItemView without a tag. A new row is given this view as
         * its PostActionListener.
         */
        private View bindPostView(View convertView, PostItem item) {
            View view = convertView;

            if (view == null) {
                view = new PostItemView(context, SquarePostView.this);
            }

            ((PostItemView) view).bind(item, false);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has a header view, so this adapter is the wrapping one and positions count
            // the header row. That row yields null here and is skipped by the null check. Only
            // routine items react to clicks.
            PostItem item = ((PostItem) parent.getAdapter().getItem(position));
            if (item != null && item.getFeedType().equals("routine")) {
                Routine routine = ((Routine) item.getPostFeed());
                Intent intent = new Intent(context, RoutineInfoActivity.class);
                intent.putExtra("routine_id", routine.getId());
                intent.putExtra("post", item.getPostBar());
                context.startActivity(intent);
            }
        }

        class RoutineViewHolder {
            ImageView icon;
            TextView timeView;
            TextView nameView;
            TextView themeView;
        }
    }

    /**
     * Both request codes lead to the same refresh, and only on RESULT_OK. A cancelled screen
     * leaves the row unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            if (pendingItem != null) {
                refreshItem(pendingItem);
            }
        }else if (requestCode == 1015 && resultCode == Activity.RESULT_OK) {
            if (pendingItem != null) {
                refreshItem(pendingItem);
            }
        }
    }
}
