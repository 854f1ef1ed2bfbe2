/*
 * Shows one post's detail screen as an abstract base activity whose subclasses supply the item
 * views, item clicks and extra setup. The grid has two sticky headers, the post header and a tab
 * header, and lists PostItem entries loaded in pages. Background tasks load, follow, unfollow,
 * delete and sign, then update the shared post, postItems and order fields on the UI thread. The
 * tab header, the menu and activity results change order and call loadPost. loadPost replaces
 * postItems, and the adapter appends later pages as rows near the end are bound.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.CommentPage;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.bean.PostItem;
import cn.galvivo.bean.ResponseResult;
import cn.galvivo.bean.Routine;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.callback.Callback;
import cn.galvivo.consts.ConfigManager;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.PostApi;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.ad.AdController;
import cn.galvivo.ui.ad.AdLoader;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.ui.view.PostHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import com.baidu.mobstat.StatService;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class PostDetailAbstractActivity extends BaseActivity implements OnClickListener {
    // top bar
    private RelativeLayout titleBar;
    /**
     * Set as click targets in onCreate; onClick tells them apart by reference, so each must stay a
     * field.
     */
    private ImageView backButton;
    private ImageView menuButton;
    protected Context activityContext;
    // 标题
    private TextView titleView;

    // content view
    public PostHeaderView headerView;
    private ImageView postCardButton;
    private ImageView followButton;
    private ImageView followIcon;
    private View commentBar;
    protected StickyGridHeadersGridView gridView;
    /**
     * Title-bar alpha worked out in onListScrolled, from 0 (hidden) to 1 (opaque).
     */
    private float scrollAlpha;

    // 动态列表
    protected PostBar post;
    /**
     * Backing list for the adapter: loadPost replaces it and loadMoreItems appends to it, so
     * getCount and every position index follow its current contents.
     */
    protected List<PostItem> postItems;
    /**
     * Holds the last hot comments received; the inner load-more task names this field through the
     * outer instance because its own list shadows it.
     */
    protected List<Comment> comments = new ArrayList<>();
    // 空白页面
    protected BlankView blankView;
    /**
     * Main-thread handler used to delay the scroll-to-top after a reload.
     */
    private Handler handler = new Handler();


    /**
     * Lowercase constants because toString() is sent to the server as the order name and compared
     * with "message".
     */
    protected enum POST_ORDER {
        popularity, latest, mine, message,
    }

    // 加载动态时的排序方式
    protected POST_ORDER order = POST_ORDER.popularity;
    // 加载的页大小
    private int pageSize = 20;
    /**
     * Once true, the tab header shows the mine bar and the menu no longer offers "mine"; nothing
     * in this class resets it.
     */
    private boolean showingMine = false;
    private RelativeLayout contentLayout;
    /**
     * Built in onCreate before setupViews, so subclasses can use it from setupViews onward.
     */
    protected PostAdapter adapter;
    protected AdController adController;
    protected AdLoader adLoader;

    /**
     * Sends top-bar and content clicks to their actions. The request codes 3011 and 3013 pick
     * branches in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == menuButton) {
            showMoreMenu();
        } else if (v == postCardButton) {
            Intent intent = new Intent(PostDetailAbstractActivity.this, PostCardActivity.class);
            intent.putExtra("post", post);
            intent.putExtra("isPost", true);
            startActivityForResult(intent, 3011);
        } else if (v == followButton) {
            // Following needs a logged-in user, so a guest is sent to the login screen instead.
            if (!LoginChecker.isLoggedIn()) {
                startLogin();
                return;
            }

            // An already followed post skips the server call and goes straight to the subclass's
            // loadMore; otherwise loadMore and refreshViews run only after a successful follow.
            if (post.getFollowed()) {
                loadMore();
            } else {
                followPost(true, new Callback() {
                    @Override
                    public void onComplete(Object... args) {
                        loadMore();
                        refreshViews();
                    }
                });
            }
        } else if (v == commentBar) {
            // Only followers reach the comment editor; others get the post card, whose "follow"
            // result marks the post followed in onActivityResult.
            if (post.getFollowed()) {
                // Hidden while the editor is open; onActivityResult shows it again if the user
                // cancels and the list is still empty.
                blankView.setVisibility(View.GONE);
                Intent intent = new Intent(PostDetailAbstractActivity.this, Comment2Activity.class);
                intent.putExtra("prefix", "post");
                intent.putExtra("id", post.getIdInServer());
                intent.putExtra("hint", MyApplication.getResString(R.string.post_comment_hint));

                startActivityForResult(intent, 3013);
            } else {
                Intent intent = new Intent(activityContext, PostCardActivity.class);
                intent.putExtra("post", post);
                startActivityForResult(intent, 3011);
            }
        }

    }

    /**
     * Builds the options for the current user and post, then shows them in an OptionsDialog. Each
     * option's value string selects a branch in the click listener below.
     */
    public void showMoreMenu() {
        List<PopupItem> options = new ArrayList<>();
        // For managers, rank "30" gets edit while rank "20" gets quit. A non-manager sees quit
        // only while following.
        if (isManager()) {
            if (post.getRoutine() == null) {
                options.add(new PopupItem("create_routine", MyApplication.getResString(R.string.post_create_routine)));
            }
            if ("30".equals(post.getRank())) {
                options.add(new PopupItem("update", MyApplication.getResString(R.string.post_edit)));
            } else {
                options.add(new PopupItem("unfollow", MyApplication.getResString(R.string.post_quit_post)));
            }
        } else if (post.getFollowed()) {
            options.add(new PopupItem("unfollow", MyApplication.getResString(R.string.post_quit_post)));
        }
        if (post.getFollowed()) {
            // Hidden once the mine view is showing, since picking it again would only repeat the
            // same load.
            if (!showingMine) {
                options.add(new PopupItem("mine", MyApplication.getResString(R.string.post_mine_items)));
            }
            options.add(new PopupItem("invite", MyApplication.getResString(R.string.post_invite_friends)));
            StatService.onEvent(PostDetailAbstractActivity.this, "invite_colorv_friends", "");
        }
        // Members is added in every case, so the list is never empty when show() is checked.
        options.add(new PopupItem("member", MyApplication.getResString(R.string.post_members)));
        OptionsDialog menu = new OptionsDialog(PostDetailAbstractActivity.this, options, true);
        menu.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
            @Override
            public void onClick(String value, int positioin) {
                if (value.equals("unfollow")) {
                    followPost(false, null);
                } else if (value.equals("delete")) {
                    deletePost(true);
                } else if (value.equals("update")) {
                    Intent intent = new Intent(PostDetailAbstractActivity.this, EditPostActivity.class);
                    intent.putExtra("post", post);
                    startActivityForResult(intent, 1046);
                } else if (value.equals("member")) {
                    Intent intent = new Intent(PostDetailAbstractActivity.this, PostUserListActivity.class);
                    intent.putExtra("postBar", post);
                    startActivity(intent);
                } else if (value.equals("mine")) {
                    // Turns on the mine bar in the tab header and switches loading to the user's
                    // own items.
                    showingMine = true;
                    order = POST_ORDER.mine;
                    loadPost(false, new Callback() {
                        @Override
                        public void onComplete(Object... args) {
                            adapter.clearClickedPositions();
                        }
                    });
                    // Redraws at once so the tab header marks the mine tab before the load ends;
                    // the callback then clears load-more triggers so paging starts fresh on the
                    // new list.
                    adapter.refresh();
                } else if (value.equals("invite")) {
                    if (!LoginChecker.isLoggedIn()) {
                        startLogin();
                        return;
                    }
                    Intent intent = new Intent(PostDetailAbstractActivity.this, ColorVUserActivity.class);
                    intent.putExtra("postId", post.getIdInServer());
                    startActivity(intent);
                } else if (value.equals("create_routine")) {
                    StatService.onEvent(getApplicationContext(), "create_routine", "");
                    Intent intent1 = new Intent(activityContext, RoutineCreateActivity.class);
                    intent1.putExtra("post_id", post.getIdInServer());
                    intent1.putExtra("post", post);
                    startActivity(intent1);
                } else if (value.equals("routine_list")) {
                    Intent intent = new Intent(activityContext, RoutineListActivity.class);
                    intent.putExtra("post_id", post.getIdInServer());
                    intent.putExtra("post", post);
                    startActivity(intent);
                } else if (value.equals("points_rule")) {
                    Intent intent = new Intent(activityContext, PointsRuleActivity.class);
                    startActivity(intent);
                }
            }
        });
        if (ListUtil.isNotEmpty(options))
            menu.show();
    }

    /**
     * With needConfirm true it only shows a dialog, whose confirm calls back here with false. With
     * false it deletes on the server behind a progress dialog.
     */
    private void deletePost(boolean needConfirm) {
        if (needConfirm) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, 2131427511);
            confirmDialog.setTitleText(MyApplication.getResString(R.string.post_tip));
            confirmDialog.setMessageText(MyApplication.getResString(R.string.post_dissolve_confirm));
            confirmDialog.setConfirmText(MyApplication.getResString(R.string.post_ok));
            confirmDialog.setCancelText(MyApplication.getResString(R.string.post_cancel));

            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    confirmDialog.dismiss();
                    deletePost(false);
                }

                @Override
                public void onCancel() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
            return;
        }

        // Shown before the task starts and dismissed in onDeleteResult, whatever the outcome.
        final Dialog progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.post_please_wait));

        // The background step keeps the server response in a field and always returns 1. Success
        // or failure is read from that response on the UI thread.
        new AsyncTask<String, Void, Integer>() {

            private ResponseResult response;

            @Override
            protected Integer doInBackground(String... params) {

                response = PostApi.deletePost(PostDetailAbstractActivity.this, post.getIdInServer());

                return 1;
            }

            protected void onPostExecute(final Integer result) {
                onDeleteResult(result);
            }

            protected void onDeleteResult(Integer result) {
                AppUtil.safeDismiss(progressDialog);

                if (result == 1) {
                    if (response.isSuccess()) {
                        // Resets the load markers for these four post lists so the other screens
                        // fetch fresh data after the deletion.
                        CacheUtils.INS.setLoadPost(0L, "myPost");
                        CacheUtils.INS.setLoadPost(0L, "created");
                        CacheUtils.INS.setLoadPost(0L, "followed");
                        CacheUtils.INS.setLoadPost(0L, "heat");

                        // The "delete" operation tells the calling screen why this one closed, the
                        // same value forwarded when the post card reports a deletion.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("operation", "delete");

                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        // The server's message is preferred and the generic failure text is the
                        // fallback.
                        if (ListUtil.isNotEmpty(response.getMessage())) {
                            ToastUtil.show(PostDetailAbstractActivity.this, response.getMessage());
                        } else {
                            ToastUtil.show(PostDetailAbstractActivity.this, MyApplication.getResString(R.string.post_failed));
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Request code 1002 makes a successful login reload the post with feeds in onActivityResult.
     */
    protected void startLogin() {
        Intent intent = new Intent(PostDetailAbstractActivity.this, LoginActivity.class);
        startActivityForResult(intent, 1002);
    }

    /**
     * Ranks "30" and "20" both count as manager here; other code tells them apart where their
     * options or sign-in points differ.
     */
    protected boolean isManager() {
        return "30".equals(post.getRank()) || "20".equals(post.getRank());
    }

    /**
     * False for a guest even if the ids would match; the id is compared with equals, so a null id
     * gives false.
     */
    protected boolean isCurrentUser(Integer id) {
        return (LoginChecker.isLoggedIn() && LoginChecker.getUserId().equals(id));
    }


    /**
     * Called from PostAdapter.onItemClick with the item already looked up, which can also start a
     * load-more.
     */
    protected abstract void onPostItemClick(AdapterView<?> parent, View clickedView,
                                            int position, long id, PostItem item);

    /**
     * Must return a value from 0 to itemTypeCount() - 1, as the grid's view recycling requires.
     */
    protected abstract int itemViewType(PostItem item);

    protected abstract int itemTypeCount();

    /**
     * Called for each visible row from getView; convertView is a recycled view of the same item
     * view type, or null.
     */
    protected abstract View createItemView(int position, View convertView, ViewGroup parent, PostItem item);

    /**
     * Runs in onCreate once the adapter and listeners are in place and before the first loadPost.
     */
    protected abstract void setupViews();

    /**
     * Passed to PostHeaderView.bind each time the post header is bound.
     */
    protected abstract int headerStyle();

    /**
     * Called after refreshViews on every successful loadPost.
     */
    protected abstract void refreshGrid();

    /**
     * Called from the follow button, at once if already followed or after a successful follow.
     */
    protected abstract void loadMore();

    /**
     * Used by the tab header. The scroll is posted 500 ms after the load completes, then the grid
     * jumps to the first row and the load-more triggers are cleared so paging can start again on
     * the new list.
     */
    protected void reloadAndScrollToTop() {
        loadPost(false, new Callback() {
            @Override
            public void onComplete(Object... args) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setSelection(0);
                        adapter.clearClickedPositions();
                    }
                }, 500);
            }
        });
    }

    /**
     * The order matters: the layout is set before any findViewById, post is read from the intent
     * before setupViews and loadPost use it, and the adapter is attached before setupViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;

        LayoutInflater inflater = LayoutInflater
                .from(activityContext);
        contentLayout = (RelativeLayout) inflater.inflate(
                R.layout.activity_post_detail, null);

        adController = new AdController(this, contentLayout);
        adLoader = new AdLoader(this);

        setContentView(contentLayout);

        // 获取动态
        post = (PostBar) getIntent().getSerializableExtra("post");

        // Each screen opens on the popularity tab with an empty list until the first load returns.
        order = POST_ORDER.popularity;
        postItems = new ArrayList<>();

        titleBar = (RelativeLayout) findViewById(R.id.post_detail_titlebar);

        // empty view
        blankView = (BlankView) findViewById(R.id.blank);
        // top bar
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        menuButton = (ImageView) findViewById(R.id.btn_more);
        menuButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);

        // content view
        postCardButton = (ImageView) findViewById(R.id.post_card_button);
        postCardButton.setOnClickListener(this);
        followButton = (ImageView) findViewById(R.id.follow_button);
        followButton.setOnClickListener(this);
        followIcon = (ImageView) findViewById(R.id.follow_icon);
        commentBar = findViewById(R.id.comment_bar);
        commentBar.setOnClickListener(this);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.grid_view);
        gridView.setHeadersIgnorePadding(true);
        gridView.setChangeHeaderAlphaWhenScrol(false);
        gridView.setHeaderBeyondBounds(true);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((ViewGroup) gridView.getParent()).setClipChildren(false);

        adapter = new PostAdapter();

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        gridView.setOnScrollListener(new ScrollListener());

        setupViews();

        loadPost(false, null);
    }

    /**
     * Forwards each scroll event to both the ad controller and the adapter, which fades the title
     * bar.
     */
    public class ScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            adController.onScrollStateChanged(view, scrollState);
            adapter.onListScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            adController.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
            adapter.onListScrolled(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);

        }
    }

    /**
     * Image loading is started here and stopped in onPause, so it runs only while the screen is in
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ImageLoader2.start(30);
        if (adController != null) {
            adController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoader2.stop();
        if (adController != null) {
            adController.onPause();
        }
    }

    /**
     * Login (1002), edit (1046) and members (3016) reload with feeds on success. Post card results
     * (3011) pass on unfollow or delete to the caller and finish, or mark the post followed. A new
     * comment (3013) reloads and scrolls to the top.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) {
            if (resultCode == -1) {
                loadPost(true, null);
            }
        } else if (requestCode == 3011) {
            // -1 is Activity.RESULT_OK.
            if (resultCode == -1) {
                String operation = data.getStringExtra("operation");
                if (operation.equals("unfollow")) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("operation", "unfollow");

                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else if (operation.equals("delete")) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("operation", "delete");

                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else if (operation.equals("follow")) {
                    post.setFollowed(true);
                    followButton.setVisibility(View.VISIBLE);
                    followIcon.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 1046) {
            if (resultCode == RESULT_OK) {
                loadPost(true, null);
            }
        } else if (requestCode == 3013) {
            if (resultCode == RESULT_OK) {
                loadPost(false, null);
                gridView.setSelection(0);
                adapter.clearClickedPositions();
            } else if (resultCode == RESULT_CANCELED) {
                // Brings back the blank view hidden before the comment editor opened, but only if
                // nothing has loaded.
                if (postItems.size() == 0) {
                    blankView.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 3016) {
            if (resultCode == RESULT_OK) {
                loadPost(true, null);
            }
        }
    }

    /**
     * Follows or unfollows on the server behind a progress dialog. A successful follow runs the
     * callback if one was given. A successful unfollow clears cached post lists and finishes this
     * screen with an "unfollow" result. On failure the dialog is dismissed and nothing else
     * happens.
     */
    private void followPost(final boolean isFollow, final Callback callback) {
        new AsyncTask<String, Void, Boolean>() {
            private Dialog progressDialog;

            @Override
            protected Boolean doInBackground(String... params) {
                return followInBackground(params);
            }

            protected void onPostExecute(final Boolean result) {
                onFollowResult(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtil.showProgressDialog(
                        PostDetailAbstractActivity.this,
                        MyApplication.getResString(R.string.post_please_wait));
            }

            protected Boolean followInBackground(String... params) {
                return isFollow ? PostApi.followPost(PostDetailAbstractActivity.this, post.getIdInServer())
                        : PostApi.unfollowPost(PostDetailAbstractActivity.this, post.getIdInServer());
            }

            protected void onFollowResult(Boolean response) {
                AppUtil.safeDismiss(progressDialog);

                if (response) {
                    post.setFollowed(isFollow);
                    post.setRank("10");

                    // The callback runs only for follow; unfollow closes the screen, so no
                    // callback is needed.
                    if (isFollow) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        // Besides the three list keys, the post's channel id is also used as a
                        // cache key.
                        CacheUtils.INS.setLoadPost(0L, "myPost");
                        CacheUtils.INS.setLoadPost(0L, "created");
                        CacheUtils.INS.setLoadPost(0L, "followed");
                        CacheUtils.INS.setLoadPost(0L, "" + post.getChannelId());

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("operation", "unfollow");
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads in the background behind a progress dialog. With containsFeeds true it fetches the
     * whole post and keeps postItems. Otherwise it fetches the first page for the current order,
     * or comments when the order is message, and replaces postItems. On success it refreshes the
     * views and then runs the callback.
     */
    protected void loadPost(final boolean containsFeeds,
                            final Callback callback) {
        new AsyncTask<String, Void, Boolean>() {

            private Dialog progressDialog;
            private ResponseResult response;
            private List<Comment> recivedDatas = new ArrayList<>();

            @Override
            protected Boolean doInBackground(String... params) {
                return loadInBackground(params);
            }

            protected void onPostExecute(final Boolean result) {
                onLoadResult(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtil.getProgressDialog(
                        PostDetailAbstractActivity.this,
                        getResources().getString(R.string.post_loading));
                AppUtil.safeShow(progressDialog);
            }

            // The message branch always reports success and leaves response null, so onLoadResult
            // only reads the collected comments for it.
            protected Boolean loadInBackground(String... params) {
                if (containsFeeds) {
                    response = PostApi.getPost(post.getIdInServer(), containsFeeds);
                } else {
                    if (order.toString().equals("message")) {
                        CommentPage commentPage = LoginChecker.getComments("post",
                                post.getIdInServer(), null, null, pageSize);
                        if (commentPage != null) {
                            List<Comment> hotComments = commentPage.getHotComments();
                            if (ListUtil.isNotEmpty(hotComments)) {
                                // Hot comments come before latest ones in the collected list, and
                                // the hot ones are also kept in the activity's comments field.
                                comments = hotComments;
                                recivedDatas.addAll(hotComments);
                            }
                            List<Comment> latestComments = commentPage.getLatestComments();
                            if (ListUtil.isNotEmpty(latestComments)) {
                                recivedDatas.addAll(latestComments);
                            }
                        }
                        return true;
                    } else {

                        // First page only: the null argument asks for no offset, and pageSize (20)
                        // caps the count.
                        response = PostApi.getPostPage(post.getIdInServer(), true,
                                order.toString(), null, pageSize);

                    }

                }

                return response.isSuccess();
            }

            // Runs on the UI thread and always dismisses the progress dialog first.
            protected void onLoadResult(Boolean result) {
                AppUtil.safeDismiss(progressDialog);

                if (result) {
                    // Only a PostBar response replaces post, so the message branch keeps the old
                    // post object.
                    if (response != null && response.getData() != null
                            && response.getData() instanceof PostBar) {
                        post = (PostBar) response.getData();

                        // When the server flags the post as first, the screen that takes a post id
                        // to invite users is opened on top of this one.
                        if (post.getFirst()) {
                            Intent intent = new Intent(PostDetailAbstractActivity.this,
                                    ColorVUserActivity.class);
                            intent.putExtra("postId", post.getIdInServer());
                            startActivity(intent);
                        }
                        // The follow button and icon are shown only to followers, and that is set
                        // again on each full load.
                        if (post.getFollowed()) {
                            followButton.setVisibility(View.VISIBLE);
                            followIcon.setVisibility(View.VISIBLE);
                        } else {
                            followButton.setVisibility(View.GONE);
                            followIcon.setVisibility(View.GONE);
                        }

                        titleView.setText(post.getName());
                    }

                    if (!containsFeeds) {

                        // Non-message orders take their items from the post just loaded. In
                        // message order each comment is wrapped in a PostItem of feed type
                        // "comment". Example: 3 hot and 17 latest comments give 20 rows, hot ones
                        // first.
                        if (!order.toString().equals("message")
                                || recivedDatas == null) {
                            postItems = post.getPostItems();
                        } else {
                            List<PostItem> newComments = new ArrayList<PostItem>();
                            for (int i = 0; i < recivedDatas.size(); i++) {
                                PostItem postItem = new PostItem();
                                postItem.setFeedType("comment");
                                postItem.setPostFeed(recivedDatas.get(i));
                                newComments.add(postItem);
                            }
                            postItems = newComments;
                        }
                    }
                    // refreshViews redraws the adapter and blank view before the subclass's
                    // refreshGrid runs.
                    refreshViews();
                    refreshGrid();

                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    if (ListUtil.isNotEmpty(response.getMessage())) {
                        ToastUtil.show(activityContext, response.getMessage());
                    }
                    // 没有数据，显示空白
                    postItems.clear();
                    refreshViews();
                }
            }
        }.execute();
    }

    /**
     * Shows the comment bar only in message order and pads the grid's bottom by 60dp while it is
     * visible. It shows the blank view with text for the order when postItems is empty, then
     * redraws the adapter.
     */
    protected void refreshViews() {
        if (order.equals(POST_ORDER.message)) {
            commentBar.setVisibility(View.VISIBLE);
            gridView.setPadding(0, 0, 0, AppUtil.dp2px(60));
        } else {
            commentBar.setVisibility(View.GONE);
            gridView.setPadding(0, 0, 0, 0);
        }
        if (blankView != null) {
            if (postItems.size() <= 0) {
                blankView.setVisibility(View.VISIBLE);
                if (order.toString().equals("message")) {
                    blankView.setInfo(ConfigManager.getInstance().getString(
                            "discussion_none"));
                } else {
                    blankView.setInfo(ConfigManager.getInstance().getString(
                            "post_item_none"));
                }

            } else {
                blankView.setVisibility(View.GONE);
            }
        }
        adapter.refresh();
    }

    /**
     * Grid adapter with two sticky sections: section 0 is the post header with no items, and
     * section 1 is the tab header followed by every PostItem. Binding a row near the end also
     * starts the next page load.
     */
    public class PostAdapter extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter implements OnClickListener,
            OnItemClickListener {

        /**
         * Cached on the tab header view under a keyed tag so a recycled header skips its
         * findViewById lookups.
         */
        public class TabHeaderHolder {
            public TextView popularityTab;
            public TextView latestTab;
            public TextView mineTab;
            public TextView messageTab;
            public RelativeLayout mineBar;
            public View popularityIndicator;
            public View latestIndicator;
            public View mineIndicator;
            public View messageIndicator;
            TextView routineText;
            ImageView routineIcon;
            View routineRow;
            TextView signedText;
        }

        /**
         * Positions that have already started a load-more; each one starts a load at most once
         * until clearClickedPositions runs after a reload.
         */
        private Set<Integer> clickedPositions = new HashSet<>();
        // 正在加载下一页
        private boolean isLoading = false;

        /**
         * Goes through getPostItemAt, so the grid asking for an item can also start a load.
         */
        @Override
        public Object getItem(int position) {
            return getPostItemAt(position);
        }

        public void clearClickedPositions() {
            this.clickedPositions.clear();
        }

        @Override
        public int getCount() {
            return postItems.size();
        }

        /**
         * Every lookup checks the threshold. With 20 items the load starts when position 10 is
         * first read, and lists shorter than 10 never page. Once more rows arrive the threshold
         * moves, so position 30 starts the next load at 40 items.
         */
        public PostItem getPostItemAt(int position) {
            // 倒数10个列的时候触发加载动作
            if (!clickedPositions.contains(position)
                    && position == getCount() - 10) {
                // Marked before loading so repeated reads of the same row, from getItemViewType
                // then getView, start only one request.
                clickedPositions.add(position);
                loadMoreItems();
            }

            return postItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return itemTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            PostItem feed = getPostItemAt(position);
            return itemViewType(feed);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            PostItem feed = getPostItemAt(position);
            view = createItemView(position, convertView, parent, feed);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView,
                                int position, long id) {
            PostItem feed = getPostItemAt(position);
            onPostItemClick(parent, clickedView, position, id, feed);
        }

        /**
         * isLoading keeps a second request from starting while one is in flight; it is cleared
         * when the result arrives, whatever the outcome.
         */
        private void loadMoreItems() {
            if (isLoading) {
                return;
            }

            isLoading = true;

            new AsyncTask<String, Void, Integer>() {

                private List<PostItem> recivedDatas;
                private List<Comment> comments = new ArrayList<>();

                @Override
                protected Integer doInBackground(String... params) {
                    return loadMoreInBackground(params);
                }

                protected void onPostExecute(final Integer result) {
                    onLoadMoreResult(result);
                }

                // Returns -1 when there is nothing to page after. Otherwise it always returns 1,
                // and the result handler judges success by which list got data.
                protected Integer loadMoreInBackground(String... params) {

                    if (ListUtil.isEmpty(postItems)) {
                        return -1;
                    }

                    // Comments page from the seq of the last row's feed, so the last row must wrap
                    // a comment. Other orders page by offset: with 20 rows it asks for items 20
                    // onward, pageSize at a time.
                    if (order.toString().equals("message")) {
                        CommentPage commentPage = LoginChecker.getComments("post",
                                post.getIdInServer(), "latest",
                                postItems.get(postItems.size() - 1)
                                        .getPostFeed().getSeq(), pageSize);
                        if (commentPage != null) {
                            List<Comment> hotComments = commentPage.getHotComments();
                            if (ListUtil.isNotEmpty(hotComments)) {
                                // The outer field is named explicitly because this task's own
                                // comments list shadows it.
                                PostDetailAbstractActivity.this.comments = hotComments;
                                this.comments.addAll(hotComments);
                            }
                            List<Comment> latestComments = commentPage.getLatestComments();
                            if (ListUtil.isNotEmpty(latestComments)) {
                                this.comments.addAll(latestComments);
                            }
                        }
                    } else {
                        recivedDatas = PostApi.getPostItems(post.getIdInServer(),
                                order.toString(), postItems.size(), pageSize);
                    }
                    return 1;
                }

                protected void onLoadMoreResult(Integer response) {
                    // Cleared first so later rows can start another page even when this one
                    // brought nothing.
                    isLoading = false;

                    if (response == 1) {
                        // Only one list is filled for a given order: post items for the normal
                        // tabs, comments wrapped as "comment" PostItems for message order. An
                        // empty page appends nothing and does not redraw.
                        if (ListUtil.isNotEmpty(recivedDatas)) {
                            postItems.addAll(recivedDatas);
                            refresh();
                        } else if (ListUtil.isNotEmpty(comments)) {
                            List<PostItem> newComments = new ArrayList<PostItem>();
                            for (int i = 0; i < comments.size(); i++) {
                                PostItem postItem = new PostItem();
                                postItem.setFeedType("comment");
                                postItem.setPostFeed(comments.get(i));
                                newComments.add(postItem);
                            }
                            postItems.addAll(newComments);
                            refresh();
                        }
                    }
                }
            }.execute();
        }

        /**
         * Section 0 holds only the post header and section 1 holds every item under the tab
         * header.
         */
        @Override
        public int getCountForHeader(int section) {
            switch (section) {
                case 0:
                    return 0;
                case 1:
                    return getCount();
                default:
                    return 0;
            }
        }

        @Override
        public int getNumHeaders() {
            return 2;
        }

        /**
         * Both headers reuse the given view when its tag shows it was built by the same method,
         * and build a new one otherwise.
         */
        @Override
        public View getHeaderView(int section, View view, ViewGroup parent) {
            switch (section) {
                case 0:
                    return createPostHeader(view);
                case 1:
                    return createTabHeader(view);
                default:
                    return null;
            }

        }

        /**
         * 创建tabHeader
         */
        private View createTabHeader(View view) {
            // A recycled view is reused only when its plain tag is "tab_header", since the post
            // header view can also be passed in.
            TabHeaderHolder holder = null;
            if (view != null && "tab_header".equals(view.getTag())) {
                holder = (TabHeaderHolder) view
                        .getTag(R.id.post6_tab_holder);
            } else {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.post_tab_header, null);
                view.setTag("tab_header");

                holder = new TabHeaderHolder();
                holder.popularityTab = (TextView) view
                        .findViewById(R.id.popularity_tab);
                holder.latestTab = (TextView) view.findViewById(R.id.latest_tab);
                holder.mineTab = (TextView) view.findViewById(R.id.mine_tab);
                holder.popularityTab.setOnClickListener(this);
                holder.latestTab.setOnClickListener(this);
                holder.mineTab.setOnClickListener(this);

                holder.messageTab = (TextView) view.findViewById(R.id.message_tab);
                holder.messageTab.setOnClickListener(this);
                holder.mineBar = (RelativeLayout) view.findViewById(R.id.mine_bar);
                holder.popularityIndicator = view
                        .findViewById(R.id.popularity_indicator);
                holder.latestIndicator = view.findViewById(R.id.latest_indicator);
                holder.mineIndicator = view.findViewById(R.id.mine_indicator);
                holder.messageIndicator = view.findViewById(R.id.message_indicator);

                holder.routineText = (TextView) view.findViewById(R.id.routine_text);
                holder.routineIcon = (ImageView) view.findViewById(R.id.routine_icon);
                holder.routineIcon.setOnClickListener(this);
                holder.routineRow = view.findViewById(R.id.routine_row);
                holder.routineRow.setOnClickListener(this);

                holder.signedText = (TextView) view.findViewById(R.id.post_signed);
                holder.signedText.setOnClickListener(this);

                view.setTag(R.id.post6_tab_holder, holder);
            }

            if (showingMine) {
                holder.mineBar.setVisibility(View.VISIBLE);
            } else {
                holder.mineBar.setVisibility(View.GONE);
            }

            // Every tab and indicator is reset before the one matching order is marked, because a
            // recycled header keeps its last selection.
            holder.popularityTab.setSelected(false);
            holder.latestTab.setSelected(false);
            holder.mineTab.setSelected(false);
            holder.messageTab.setSelected(false);
            holder.popularityIndicator.setVisibility(View.INVISIBLE);
            holder.latestIndicator.setVisibility(View.INVISIBLE);
            holder.mineIndicator.setVisibility(View.INVISIBLE);
            holder.messageIndicator.setVisibility(View.INVISIBLE);

            // 设置当前页
            if (order == POST_ORDER.popularity) {
                holder.popularityTab.setSelected(true);
                holder.popularityIndicator.setVisibility(View.VISIBLE);
            } else if (order == POST_ORDER.latest) {
                holder.latestTab.setSelected(true);
                holder.latestIndicator.setVisibility(View.VISIBLE);
            } else if (order == POST_ORDER.mine) {
                holder.mineTab.setSelected(true);
                holder.mineIndicator.setVisibility(View.VISIBLE);
            } else if (order == POST_ORDER.message) {
                holder.messageTab.setSelected(true);
                holder.messageIndicator.setVisibility(View.VISIBLE);
            }
            // The routine row and signed count are hidden when there is nothing to show.
            if (post.getRoutine() != null) {
                holder.routineRow.setVisibility(View.VISIBLE);
                Routine routine = post.getRoutine();
                holder.routineText.setText(MyApplication.getResString(R.string.post_routine_prefix) + routine.getTheme());
            } else {
                holder.routineRow.setVisibility(View.GONE);
            }

            if (post.getSignedCount() > 0) {
                holder.signedText.setVisibility(View.VISIBLE);
                holder.signedText.setText(MyApplication.getResString(R.string.post_signed_prefix) + post.getSignedCount() + MyApplication.getResString(R.string.post_signed_suffix));
            } else {
                holder.signedText.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Tab clicks change order and reload from the top. Routine and signed-member clicks open
         * other screens and keep the list as it is.
         */
        @Override
        public void onClick(View view) {
            // Starts true for the four tabs; every other case sets it false.
            boolean shouldRefresh = true;
            switch (view.getId()) {
                case R.id.popularity_tab:
                    order = POST_ORDER.popularity;
                    break;
                case R.id.latest_tab:
                    order = POST_ORDER.latest;
                    break;
                case R.id.mine_tab:
                    order = POST_ORDER.mine;
                    break;
                case R.id.message_tab:
                    order = POST_ORDER.message;
                    break;
                case R.id.routine_row:
                case R.id.routine_icon:
                    Intent intent1 = new Intent(activityContext, RoutineInfoActivity.class);
                    intent1.putExtra("routine_id", post.getRoutine().getId());
                    intent1.putExtra("post", post);
                    startActivity(intent1);
                    shouldRefresh = false;
                    break;
                case R.id.post_signed:
                    Intent intent = new Intent(activityContext, SignedMembersActivity.class);
                    intent.putExtra("post_id", post.getIdInServer());
                    startActivity(intent);
                    shouldRefresh = false;
                    break;
                default:
                    shouldRefresh = false;
                    break;
            }

            if (shouldRefresh) {
                reloadAndScrollToTop();
            }
        }

        /**
         * Forces the title bar to redraw whenever the scroll state changes.
         */
        public void onListScrollStateChanged(AbsListView view, int scrollState) {
            titleBar.invalidate();
        }

        public void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // fade the title bar in once the header has scrolled past 90px
            if (firstVisibleItem == 0 && view.getChildCount() > 0) {
                // The first child is the post header, since firstVisibleItem is 0 here.
                View firstView = view.getChildAt(0);
                // How far the header has scrolled above the grid's top, as a positive number.
                float maxTop = -1 * (firstView.getTop());
                if (maxTop > 90) {
                    // Example: a 490px header scrolled up 290px gives (290 - 90) / (490 - 90) =
                    // 0.5.
                    scrollAlpha = (maxTop - 90) / (firstView.getHeight() - 90);
                } else {
                    scrollAlpha = 0;
                }
            } else {
                // Once the header has scrolled out of view the title bar is fully opaque.
                scrollAlpha = 1;
            }
            titleBar.setAlpha(scrollAlpha);
            titleBar.invalidate();
        }

        /**
         * Reuses the recycled view only if tagged "post_header", and binds the current post on
         * every call so header text follows post updates. headerView always points to the last
         * bound header.
         */
        private View createPostHeader(View view) {
            if (view != null && "post_header".equals(view.getTag())) {
                headerView = (PostHeaderView) view;
            } else {
                headerView = new PostHeaderView(activityContext);
                headerView.setHeadListener(new PostHeaderActions());
                view = headerView;
                view.setTag("post_header");
                ((ViewGroup) view).setClipChildren(false);
            }
            headerView.bind(post, headerStyle());

            return view;
        }

    }

    /**
     * Handles clicks inside the post header. Members uses request code 3016, so a successful
     * result reloads the post in onActivityResult.
     */
    public class PostHeaderActions implements PostHeaderView.PostHeaderListener {
        @Override
        public void onMembersClick() {

            Intent intent = new Intent(PostDetailAbstractActivity.this, PostUserListActivity.class);
            intent.putExtra("topTitle", getResources().getString(R.string.post_member_list));
            intent.putExtra("postBar", post);
            startActivityForResult(intent, 3016);
        }

        @Override
        public void onVoteClick() {
            Intent intent = new Intent(PostDetailAbstractActivity.this, VoteActivity.class);
            intent.putExtra("post", post);
            startActivityForResult(intent, 2008);
        }

        @Override
        public void onIntegralClick() {
            Intent intent = new Intent(PostDetailAbstractActivity.this, IntegralActivity.class);
            intent.putExtra("post", post);
            startActivityForResult(intent, 2007);

        }

        /**
         * Back and the popularity and latest tabs work without login; any other header click sends
         * a guest to login and is reported as not handled.
         */
        @Override
        public boolean canHandleClick(View view) {
            if (view.getId() != R.id.btn_back
                    && view.getId() != R.id.popularity_tab
                    && view.getId() != R.id.latest_tab) {
                if (!LoginChecker.isLoggedIn()) {
                    startLogin();
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onCreatorClick() {
            Intent intent = new Intent(activityContext,
                    UserDetailActivity.class);
            intent.putExtra("userId", post.getUserId());
            startActivity(intent);
        }

        /**
         * Non-followers are sent to the post card instead of signing in. A second sign-in is
         * stopped here with a toast and never reaches the server.
         */
        @Override
        public void onSignClick() {
            if (post.getFollowed()) {
                if (post.getIsSigned()) {
                    ToastUtil.show(activityContext, MyApplication.getResString(R.string.post_signed_already));
                    return;
                }
                StatService.onEvent(getApplicationContext(), "post_sign", "");
                new AsyncTask<String, Void, Boolean>() {
                    Dialog progressDialog;

                    @Override
                    protected Boolean doInBackground(String... params) {
                        return signInBackground(params);
                    }

                    protected void onPostExecute(final Boolean result) {
                        onSignResult(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        progressDialog = AppUtil.showProgressDialog((Activity) activityContext,
                                MyApplication.getResString(R.string.post_please_wait));
                    }

                    protected Boolean signInBackground(String... params) {
                        return LoginChecker.signPost(post.getIdInServer());
                    }

                    protected void onSignResult(Boolean response) {
                        AppUtil.safeDismiss(progressDialog);

                        // Updates only the local post: the signed flag, the count plus one, and
                        // points of 10 for rank "30", 5 for rank "20" and 2 for everyone else.
                        // Then it rebinds the headers through adapter.refresh.
                        if (response) {
                            post.setIsSigned(true);
                            post.setSignedCount(post.getSignedCount() + 1);
                            if (isManager()) {
                                if ("30".equals(post.getRank())) {
                                    ToastUtil.show(activityContext, MyApplication.getResString(R.string.post_sign_points) + "10" + MyApplication.getResString(R.string.post_points_unit));
                                    post.setPostPoints(post.getPostPoints() + 10);
                                } else {
                                    ToastUtil.show(activityContext, MyApplication.getResString(R.string.post_sign_points) + "5" + MyApplication.getResString(R.string.post_points_unit));
                                    post.setPostPoints(post.getPostPoints() + 5);
                                }
                            } else {

                                ToastUtil.show(activityContext, MyApplication.getResString(R.string.post_sign_points) + "2" + MyApplication.getResString(R.string.post_points_unit));
                                post.setPostPoints(post.getPostPoints() + 2);
                            }
                            adapter.refresh();
                        }
                    }
                }.execute();
            } else {
                Intent intent = new Intent(activityContext, PostCardActivity.class);
                intent.putExtra("post", post);
                startActivityForResult(intent, 3011);
            }
        }
    }
}
