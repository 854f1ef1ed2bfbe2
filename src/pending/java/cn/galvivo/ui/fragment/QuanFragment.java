/*
 * Drives the circle feed tab. It loads a page of feed entries through DiscoverRepository on a
 * background AsyncTask, renders them with FeedAdapter, and appends the next page when the row ten
 * from the end is bound. Each regular feed row nests a ShareGridAdapter for its thumbnails and a
 * CommentAdapter for its inline comments. FeedClickListener routes like, comment, share, favourite
 * and menu taps to handler objects built in initHandlers. The fields pendingFeed and playingFeed
 * link those taps to onActivityResult and onResume, which re-fetch a touched feed once the user is
 * back, and the empty view's visibility records the login state that onResume compares with
 * LoginChecker.
 */
package cn.galvivo.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.bean.AdBanner;
import cn.galvivo.bean.Advertisement;
import cn.galvivo.bean.Feed;
import cn.galvivo.bean.OptionItem;
import cn.galvivo.bean.OutShare;
import cn.galvivo.bean.RequestParams;
import cn.galvivo.consts.AppConfig;
import cn.galvivo.consts.ConfigManager;
import cn.galvivo.consts.TargetType;
import cn.galvivo.handler.AlbumOpener;
import cn.galvivo.handler.DiscoverRepository;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageHelper;
import cn.galvivo.listener.ActionListener;
import cn.galvivo.listener.Callback;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.dao.MessageDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Message;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.OutShareAdapterActivity;
import cn.galvivo.ui.activity.AgreementActivity;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.activity.MessageListActivity;
import cn.galvivo.ui.activity.NewShareActivity;
import cn.galvivo.ui.activity.PhotoDisplayActivity;
import cn.galvivo.ui.activity.SqureMaterialDetailActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.ui.activity.WebActivity;
import cn.galvivo.ui.activity.handler.listitem.CommentLinkSpan;
import cn.galvivo.ui.activity.handler.listitem.GroupLinkSpan;
import cn.galvivo.ui.activity.handler.listitem.SlideLinkSpan;
import cn.galvivo.ui.activity.handler.listitem.UserClickSpan;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.hanlder.ActivityResultHandler;
import cn.galvivo.ui.activity.hanlder.CommentActionHandler;
import cn.galvivo.ui.activity.hanlder.LiveEnterHandler;
import cn.galvivo.ui.activity.hanlder.MessageAdapter;
import cn.galvivo.ui.activity.hanlder.MessageSender;
import cn.galvivo.ui.activity.hanlder.NewShareLauncher;
import cn.galvivo.ui.activity.hanlder.StatusOptionHandler;
import cn.galvivo.ui.activity.slide.StudioUploadPhotoActivity;
import cn.galvivo.ui.ad.AdController;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.OptionsDialog;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.SlideListView;
import cn.galvivo.ui.view.VerticalPullToRefreshView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.MyPreference;

import com.baidu.mobstat.StatService;
import com.umeng.share.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Also registers itself as the MainActivity tab listener so ads resume when the tab is shown.
 * onCreateView casts the host to MainActivity, so this fragment must be hosted by that activity.
 */
public class QuanFragment extends BaseFragment implements View.OnClickListener, MainActivity.OnTabListener {

    private BlankView blankView;
    private VerticalPullToRefreshView refreshView;
    private SlideListView listView;
    /**
     * Backing list for FeedAdapter. loadData replaces it with the repository's list, loadMore
     * appends to that same list, and a logout in onResume clears it; getCount treats it as zero
     * rows when ListUtil reports it empty.
     */
    private List<Feed> feeds;

    /**
     * Outer list adapter; handler callbacks and async tasks redraw the feed through it after data
     * changes.
     */
    protected FeedAdapter listAdapter;
    protected CommentActionHandler commentHandler;
    protected ActivityResultHandler videoHandler;
    protected StatusOptionHandler statusOptionHandler;

    private TextView unreadBadge;

    /**
     * Holds the slide last handed to playback. FeedClickListener sets its slide before playing,
     * and onActivityResult passes it to videoHandler.handleResult with every result.
     */
    private RequestParams shareState;

    /**
     * Status last favourited; it is passed to statusOptionHandler.handleCommentResult on every
     * activity result, and stays at its last value between favourites.
     */
    private Statuse selectedStatus;
    private View emptyView;
    private View loginButton;
    /**
     * Feed category sent to DiscoverRepository for first and following pages, and stamped onto
     * slides and videos before they are opened.
     */
    protected String catId = "friends";
    /**
     * Page size for both the first page and each following page.
     */
    protected int pageSize = 20;
    private ImageView shareButton;
    private ImageView adImage;
    private AdBanner adBanner;
    /**
     * Place label passed with each like toggle.
     */
    private String place = "quan";
    private AdController adController;

    /**
     * Dispatches by object identity on the three views that onCreateView registers with this
     * listener; a click on any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == unreadBadge) {
            openRelevantMessages();
        } else if (v == shareButton) {
            showShareDialog();
        } else if (v == adImage) {
            // adBanner is assigned only in onCreateView's game-ad branch, the same branch that
            // makes adImage visible. The tap is logged as an event before the banner's URL and
            // title are opened in WebActivity.
            StatService.onEvent(getActivity(), "game_ad_click", adBanner.getEventLabel());
            Intent it = new Intent(getContext(), WebActivity.class);
            it.putExtra("url", adBanner.getUrl());
            it.putExtra("title", adBanner.getTitle());
            startActivity(it);
        }
    }

    /**
     * Fetches relevant messages off the main thread, stores them and their users locally, resets
     * the stored unread counter, and then opens the message list filtered to like and comment
     * kinds.
     */
    public void openRelevantMessages() {
        new AsyncTask() {

            private Dialog progressDialog;

            @Override
            protected Object doInBackground(Object[] params) {
                // execute is called with an empty String array, so params is a String[] here.
                return saveMessages((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onMessagesSaved((Integer) result);
            }

            @Override
            protected void onPreExecute() {
                // The progress dialog is shown on the UI thread before the background step and
                // dismissed in onMessagesSaved.
                progressDialog = AppUtil.showProgressDialog(getActivity(), MyApplication.getResString(2131231148));
            }

            // Always returns 1, so the message list opens even when no messages came back.
            protected Integer saveMessages(String... params) {
                List<Message> messages = LoginChecker.fetchRelevantMessages();
                if (ListUtil.isNotEmpty(messages)) {
                    // Messages are stored first; each message's non-null user is then created or
                    // updated through UserDao.
                    MessageDao.getInstance().create(messages);
                    for (Message m : messages) {
                        User u = m.getUser();
                        if (u != null) {
                            UserDao.getInstance().createOrUpdate(u);
                        }
                    }
                }

                // The unread counter is keyed per user by appending LoginChecker.getUserKey();
                // refreshUnreadCount reads the same key, so the two key strings must stay
                // identical.
                MyPreference.INSTANCE.setAttributeInt("relevants_count_unread" + LoginChecker.getUserKey(), 0);
                return 1;
            }

            protected void onMessagesSaved(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                if (result == 1) {
                    // The badge is hidden locally because the counter was already zeroed in the
                    // background step.
                    unreadBadge.setVisibility(View.GONE);
                    Intent i = new Intent(getContext(), MessageListActivity.class);
                    // These four kinds select which stored messages MessageListActivity lists.
                    i.putExtra("kind", new String[]{
                            MessageAdapter.MESSAGE_KIND.like.toString(),
                            MessageAdapter.MESSAGE_KIND.like_album.toString(),
                            MessageAdapter.MESSAGE_KIND.comment.toString(),
                            MessageAdapter.MESSAGE_KIND.comment_album.toString()
                    });
                    i.putExtra("style", "comment_like");
                    startActivity(i);
                }
            }
        }.execute(new String[0]);
    }

    /**
     * Requires login. Without it, LoginActivity is opened with request code 1002, whose successful
     * result reloads the feed in onActivityResult.
     */
    @Override
    public void showShareDialog() {
        if (!LoginChecker.isLoggedIn())
            openLogin();
        else {
            List<OptionItem> menuItems = new ArrayList<>();
            // Each option label is two resource strings joined; the keys, not the labels, select
            // the branch in the click listener below.
            menuItems.add(new OptionItem("share_video", MyApplication.getResString(2131231640) + MyApplication.getResString(2131232542)));
            menuItems.add(new OptionItem("share_photo", MyApplication.getResString(2131232447) + MyApplication.getResString(2131232542)));
            menuItems.add(new OptionItem("share_web", MyApplication.getResString(2131232454) + MyApplication.getResString(2131232542)));

            OptionsDialog dialog = new OptionsDialog(getContext(), menuItems, true);
            dialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
                @Override
                public void onClick(String key, int position) {
                    if (key.equals("share_video")) {
                        // Video sharing is delegated to NewShareLauncher with this fragment as the
                        // host.
                        NewShareLauncher.start(getContext(), QuanFragment.this, null);
                    } else if (key.equals("share_photo")) {
                        Intent intent = new Intent(getContext(), StudioUploadPhotoActivity.class);
                        intent.putExtra("quan", true);
                        // The photo picker is capped at 8 images; a successful request 1028
                        // reloads the feed and scrolls to the top.
                        intent.putExtra("max_count", 8);
                        startActivityForResult(intent, 1028);
                    } else if (key.equals("share_web")) {
                        // Web sharing goes through OutShareAdapterActivity with an OutShare aimed
                        // at quan; a successful request 1619 reloads and scrolls to the top.
                        Intent intent = new Intent(getContext(), OutShareAdapterActivity.class);
                        OutShare share = new OutShare();
                        share.setShareTo("quan");
                        intent.putExtra("shareContent", share);
                        QuanFragment.this.startActivityForResult(intent, 1619);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Wires views in a fixed order: feeds and shareState exist before the adapter is attached, and
     * initHandlers runs before any row can be clicked, since row listeners use the handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968937, container, false);

        feeds = new ArrayList<>();
        shareState = new RequestParams();

        // Login prompt area. Its visibility doubles as the recorded logged-out state that onResume
        // and loadData maintain.
        emptyView = view.findViewById(R.id.empty_view);
        loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        blankView = (BlankView) view.findViewById(R.id.quan_no_tag_live_circle);
        refreshView = (VerticalPullToRefreshView) view.findViewById(R.id.moment_list_pull);
        listView = (SlideListView) view.findViewById(R.id.moment_list);
        listAdapter = new FeedAdapter();
        // Only pull-down refresh is enabled; following pages are fetched by FeedAdapter.getFeed as
        // rows are bound, not by a footer pull.
        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setFooterRefreshEnabled(false);
        refreshView.setOnHeaderRefreshListener(listAdapter);
        listView.setAdapter(listAdapter);

        // AdController is given the inflated root cast to RelativeLayout, so the layout's root
        // must be one; it also receives the list's scroll events.
        adController = new AdController(getContext(), (RelativeLayout) view);
        listView.setOnScrollListener(adController);

        initHandlers();

        unreadBadge = (TextView) view.findViewById(R.id.bt_relevants);
        unreadBadge.setOnClickListener(this);

        adImage = (ImageView) view.findViewById(R.id.ad_image);
        adImage.setOnClickListener(this);
        // The game ad is shown and its image loaded only when the app config enables it.
        if (AppConfig.getInstance().isGameAdEnabled()) {
            adImage.setVisibility(View.VISIBLE);
            adBanner = AdBanner.getInstance();
            ImageHelper.loadImage(adImage, adBanner.getImageUrl(), null, null, false);
        }
        shareButton = (ImageView) view.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
        ((MainActivity) getActivity()).setOnTabListener(this);
        return view;
    }

    /**
     * Reloads the first page. callback runs after the list is updated, showProgress shows a
     * blocking dialog, and isFromServer is forwarded to the repository.
     */
    @Override
    protected void loadData(Callback callback, boolean showProgress, boolean isFromServer) {
        new AsyncTask() {

            private Dialog progressDialog;
            private List<Feed> result;

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchInBackground((String[]) params);
            }

            @Override
            protected void onPostExecute(Object res) {
                finishLoading((Integer) res);
            }

            @Override
            protected void onPreExecute() {
                // Pull-to-refresh passes false and relies on the pull header instead of a dialog.
                if (showProgress) {
                    progressDialog = AppUtil.getProgressDialog(getActivity(), MyApplication.getResString(2131231267));
                    AppUtil.safeShow(progressDialog);
                }
            }

            protected Integer fetchInBackground(String... params) {
                // The result is kept in a field so the UI-thread step can swap it in.
                result = DiscoverRepository.getFeeds(catId, pageSize, isFromServer);
                return 1;
            }

            protected void finishLoading(Integer res) {
                super.onPostExecute(res);
                AppUtil.safeDismiss(progressDialog);
                // The background step always returns 1, so the unread badge is refreshed after
                // every load.
                if (res == 1)
                    refreshUnreadCount();

                // Clearing requestedPositions lets the new list trigger loadMore at its own
                // count-minus-ten position; without it, a position used by the old list would be
                // skipped.
                listAdapter.requestedPositions.clear();
                // The list is swapped by reference; loadMore later appends to this same object.
                feeds = result;
                listAdapter.notifyDataSetChanged();
                // Logged out shows the prompt whatever the feed holds; logged in with no feeds
                // shows the blank view with the configured text.
                if (!LoginChecker.isLoggedIn()) {//未登录，显示提示
                    emptyView.setVisibility(View.VISIBLE);
                } else {//登录成功，隐藏提示
                    emptyView.setVisibility(View.GONE);
                    if (ListUtil.isEmpty(feeds)) {
                        blankView.setVisibility(View.VISIBLE);
                        blankView.setInfo(ConfigManager.getInstance().getText("quan_data_none"));
                    } else {
                        blankView.setVisibility(View.GONE);
                    }
                }
                // Callers from onResume, onActivityResult and blocking pass null here.
                if (callback != null) callback.onComplete();
            }
        }.execute(new String[0]);
    }

    /**
     * Reads the per-user counter. A stored 5 shows the text "5" followed by a resource suffix and
     * reveals the badge, while 0 or an absent key hides it.
     */
    private void refreshUnreadCount() {
        int count = MyPreference.INSTANCE.getAttributeInt("relevants_count_unread" + LoginChecker.getUserKey(), 0);
        if (count > 0) {
            unreadBadge.setText(count + getContext().getString(2131232387));
            unreadBadge.setVisibility(View.VISIBLE);
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Both handlers only redraw the list on success and ignore failure. commentHandler gets no
     * shared callback; FeedClickListener passes one per call.
     */
    private void initHandlers() {
        videoHandler = new ActivityResultHandler(getActivity());
        videoHandler.setCallback(new ActionListener() {
            @Override
            public void onSuccess() {
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
            }
        });
        statusOptionHandler = new StatusOptionHandler(getActivity());
        statusOptionHandler.setCallback(new ActionListener() {
            @Override
            public void onSuccess() {
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        });
        commentHandler = new CommentActionHandler(getContext());
    }

    @Override
    public void onTabShown() {
        // adController is null until onCreateView has run.
        if (adController != null) adController.resume();
    }

    /**
     * Feed whose slide was opened from the grid with request 1015; it is copied to pendingFeed
     * when that activity returns OK.
     */
    private Feed playingFeed;
    /**
     * Feed to re-fetch on the next resume. Comment and comment-list taps set it, as does the 1015
     * result; it is cleared after the refresh completes.
     */
    private Feed pendingFeed;

    @Override
    public void onResume() {
        super.onResume();
        if (pendingFeed != null) {
            // The refresh runs in the background because LoginChecker.refreshFeed is called off
            // the UI thread.
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    return applyPending((String[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onPendingApplied((Boolean) result);
                }

                protected Boolean applyPending(String... params) {
                    // Refreshes the pending feed for the video, album and photos target types;
                    // onPendingApplied then redraws, relying on the list holding that same Feed
                    // object.
                    LoginChecker.refreshFeed(pendingFeed, new TargetType[]{TargetType.video, TargetType.album, TargetType.photos});
                    return true;
                }

                protected void onPendingApplied(Boolean success) {
                    // Cleared on the UI thread after the refresh, so one return from a comment
                    // screen triggers one refresh.
                    pendingFeed = null;
                    listAdapter.notifyDataSetChanged();
                }
            }.execute(new String[0]);
        }
        // emptyView is null before onCreateView has run.
        if (emptyView != null) {
            //login 之前屏幕显示为空，则执行加载动作
            if (emptyView.getVisibility() == View.VISIBLE && LoginChecker.isLoggedIn()) {
                // The prompt is still up but the user is now logged in, so the first page is
                // reloaded with a progress dialog.
                loadData(null, true, true);
            }
            //登陆后退出，屏幕显示数据
            else if (emptyView.getVisibility() == View.GONE && !LoginChecker.isLoggedIn()) {
                //清空list
                if (ListUtil.isNotEmpty(feeds)) {
                    // The user logged out since the list was shown, so its rows are dropped and
                    // the prompt restored.
                    feeds.clear();
                    listAdapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // Ads resume on every resume and pause in onPause.
        if (adController != null) adController.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adController != null) adController.pause();
    }

    /**
     * Each OK branch reloads the first page from the server with a progress dialog; 1028, 1615 and
     * 1619 also jump to the top, and 1015 only marks a feed for onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            loadData(null, true, true);
            // loadData sets the prompt again after its async load; hiding it now keeps it off
            // screen while loading.
            emptyView.setVisibility(View.GONE);
        } else if (requestCode == 1028 && resultCode == Activity.RESULT_OK) {
            loadData(null, true, true);
            listView.setSelection(0);
        } else if (requestCode == 1615 && resultCode == Activity.RESULT_OK) {
            loadData(null, true, true);
            listView.setSelection(0);
        }

        else if (requestCode == 1619 && resultCode == Activity.RESULT_OK) {
            loadData(null, true, true);
            listView.setSelection(0);
        } else if (requestCode == 1015 && resultCode == Activity.RESULT_OK) {
            // Only marks the feed; the refresh itself happens in onResume, which Android runs
            // after delivering this result.
            if (playingFeed != null) {
                pendingFeed = playingFeed;
            }
        }

        // Every result, whatever its code, is also passed to both handlers along with the current
        // shareState and selectedStatus.
        videoHandler.handleResult(requestCode, resultCode, data, shareState);
        statusOptionHandler.handleCommentResult(requestCode, resultCode, data, selectedStatus);


    }

    /**
     * Uses request code 1002, which onActivityResult answers with a reload.
     */
    private void openLogin() {
        Intent i = new Intent(getContext(), LoginActivity.class);
        startActivityForResult(i, 1002);
    }

    /**
     * Fetches the page after the given cursor; loadMore passes the last loaded feed's cursor.
     */
    private List<Feed> loadFeeds(String pageResult) {
        return DiscoverRepository.getFeedsAfter(catId, pageResult, pageSize);
    }

    /**
     * Adapter for the outer feed list and target of the pull-down refresh. Its four view types let
     * ad rows and regular feed rows recycle separately.
     */
    class FeedAdapter extends BaseAdapter implements PullToRefreshView.HeaderRefreshListener {

        /**
         * Positions that already triggered loadMore, so rebinding the same row does not request
         * the same page again; cleared whenever the first page is reloaded.
         */
        private Set<Integer> requestedPositions = new HashSet<>();
        /**
         * True while a loadMore task is running; it blocks overlapping page requests.
         */
        private boolean loadingMore = false;

        @Override
        public int getCount() {
            return ListUtil.isNotEmpty(feeds) ? feeds.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getFeed(i);
        }

        /**
         * Paging is a side effect of binding. Only the row exactly ten from the end starts
         * loadMore, once per position: with 20 feeds, binding position 10 requests more, and after
         * 15 arrive the trigger moves to 25. Lists of fewer than ten rows never trigger it.
         */
        public Feed getFeed(int i) {
            if (!requestedPositions.contains(i)) {
                if (i == (this.getCount() - 10)) {
                    requestedPositions.add(i);
                    loadMore();
                }
            }
            return feeds.get(i);
        }

        @Override
        public int getViewTypeCount() {
            // Must be one more than the highest value getItemViewType returns.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is a regular feed row, 1 a motion ad, 2 an image ad and 3 a video ad, matched
            // against the TargetType names.
            int what = 0;
            if (getFeed(position).getTargetType().equals(TargetType.ad_motv.toString())) {
                what = 1;
            }
            else if (getFeed(position).getTargetType().equals(TargetType.ad_image.toString())) {
                what = 2;
            }
            else if (getFeed(position).getTargetType().equals(TargetType.ad_video.toString())) {
                what = 3;
            }

            return what;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Ad rows are built entirely by AdController. Regular rows reuse a FeedHolder and are
         * filled according to the feed's target type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Feed feed = getFeed(position);
            if (getItemViewType(position) == 1) {
                convertView = adController.getMotvView(position, convertView, parent);
            }
            else if (getItemViewType(position) == 2 || getItemViewType(position) == 3) {
                convertView = adController.getAdView(position, convertView, parent, (Advertisement) feed.getTarget());
            }
            else {
                FeedHolder holder;
                // Views are looked up once per inflated row and cached in the holder.
                if (convertView == null) {
                    LayoutInflater infalter = LayoutInflater.from(getContext());
                    convertView = infalter.inflate(2130969262, parent, false);

                    holder = new FeedHolder();
                    holder.avatar = (HeadIconView) convertView.findViewById(R.id.quan_listitem_icon_iv);
                    holder.nameText = (TextView) convertView.findViewById(R.id.quan_listitem_name_tv);
                    holder.imageGrid = (GridView) convertView.findViewById(R.id.image_grid);
                    holder.gridAdapter = new ShareGridAdapter();
                    holder.imageGrid.setAdapter(holder.gridAdapter);
                    holder.imageGrid.setOnItemClickListener(holder.gridAdapter);
                    holder.timeText = (TextView) convertView.findViewById(R.id.quan_listitem_time_tv);

                    holder.tagsRow = convertView.findViewById(R.id.like_row);
                    holder.tagsText = (TextView) convertView.findViewById(R.id.like_records);
                    holder.commentList = (ListView) convertView.findViewById(R.id.comment_list);
                    holder.moreCommentsRow = convertView.findViewById(R.id.more_comments_row);
                    holder.moreCommentsText = (TextView) convertView.findViewById(R.id.more_comments);
                    // The comment adapter starts with the feed of the row that created the holder;
                    // later binds swap in their feed through bind when they have comments.
                    holder.commentAdapter = new CommentAdapter(feed);
                    holder.commentList.setAdapter(holder.commentAdapter);

                    holder.likeButton = convertView.findViewById(R.id.btn_good);
                    holder.commentButton = convertView.findViewById(R.id.btn_comment);
                    holder.replyButton = convertView.findViewById(R.id.btn_share);
                    holder.favButton = convertView.findViewById(R.id.btn_fav);
                    holder.postBarButton = convertView.findViewById(R.id.btn_group);
                    holder.moreButton = convertView.findViewById(R.id.quan_listitem_more_iv);
                    holder.titleText = (TextView) convertView.findViewById(2131691702);
                    holder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle);
                    holder.liveCountText = (TextView) convertView.findViewById(R.id.live_count_text);
                    holder.liveRow = (LinearLayout) convertView.findViewById(R.id.live_row);

                    // The holder is stored under a keyed tag rather than the plain tag.
                    convertView.setTag(R.id.tag_quan_feed_holder, holder);
                }
                else {
                    holder = (FeedHolder) convertView.getTag(R.id.tag_quan_feed_holder);
                }

                // The grid records the feed so a slide tap can set playingFeed.
                holder.gridAdapter.setFeed(feed);
                holder.avatar.bind(feed.getUser().getIdInServer(), feed.getUser().getIcon(), feed.getUser().getVip());
                holder.nameText.setText(feed.getUser().getName());

                String groupPrefix;
                String groupLabel;
                // Group segments are included only when the feed belongs to a group.
                if (feed.getGroup() != null) {
                    groupPrefix = getResources().getString(2131231945);
                    groupLabel = "<" + feed.getGroup().getName() + ">";
                } else {
                    groupLabel = "";
                    groupPrefix = "";
                }
                String actionLabel = this.getActionLabel(feed.getAction());
                String atLabel = "";
                Integer subjectUserId = null;
                String fromLabel = "";
                String title;
                String subjectLabel = "";

                // The title is built from these label segments, which the span code below walks in
                // the same order.
                title = this.getTypeLabel(feed);
                holder.timeText.setText(TimeFormatter.getMySringTime(feed.getTime()));
                // The subtitle and live row are reset first because the holder may come from a
                // different feed type; the branches below show them again when needed.
                holder.subtitleText.setVisibility(View.GONE);
                holder.liveRow.setVisibility(View.GONE);
                // Video and album targets are both handled as Slide.
                if (feed.getTargetType().equals(TargetType.video.toString()) || feed.getTargetType().equals(TargetType.album.toString())) {
                    Slide slide = (Slide) feed.getTarget();
                    holder.titleText.setVisibility(View.VISIBLE);
                    // When the feed author differs from the slide's owner, the title credits the
                    // owner with an @name and a from label; for the author's own slide both stay
                    // empty.
                    if (!feed.getUser().getIdInServer().equals(slide.getUserId())) {
                        atLabel = "@" + slide.getUserName();
                        subjectUserId = slide.getUserId();
                        fromLabel = getResources().getString(2131232083);
                    }

                    if (ListUtil.hasText(slide.getName()))
                        subjectLabel = "<" + slide.getName() + ">";

                    holder.imageGrid.setNumColumns(1);
                    holder.gridAdapter.setSlide(slide);
                    // Video and album rows show like, comment and share buttons.
                    bindActions(holder, true, true, true, false, false, new FeedClickListener(feed, slide));
                    holder.likeButton.setSelected(feed.isLiked());

                }
                else if (feed.getTargetType().equals(TargetType.post.toString())) {
                    // Post rows show only the group button, selected when the user follows the
                    // post bar.
                    PostBar postBar = (PostBar) feed.getTarget();
                    holder.titleText.setVisibility(View.VISIBLE);
                    subjectLabel = "<" + postBar.getName() + ">";
                    holder.imageGrid.setNumColumns(1);
                    holder.gridAdapter.setPostBar(postBar);
                    bindActions(holder, false, false, false, false, true, new FeedClickListener(feed, postBar));
                    holder.postBarButton.setSelected(postBar.getFollowed());
                }
                else if (feed.getTargetType().equals(TargetType.web.toString())) {
                    // Web shares hide the title line when the author shared their own link, so no
                    // title spans are built for them.
                    OutShare share = (OutShare) feed.getTarget();
                    if (!feed.getUser().getIdInServer().equals(share.getUser().getIdInServer())) {
                        atLabel = "@" + share.getUser().getName();
                        subjectUserId = share.getUser().getUserId();
                        fromLabel = getResources().getString(2131232083);
                        holder.titleText.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleText.setVisibility(View.GONE);
                    }

                    holder.imageGrid.setNumColumns(1);
                    bindActions(holder, true, true, true, false, false, new FeedClickListener(feed, share));
                    holder.gridAdapter.setOutShare(share);
                    holder.likeButton.setSelected(feed.isLiked());
                    // The feed description, when present, appears as a subtitle.
                    if (ListUtil.hasText(feed.getDescription())) {
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.subtitleText.setText(feed.getDescription());
                    }
                }
                else if (feed.getTargetType().equals(TargetType.photos.toString())) {
                    // Photo rows show like and comment only, with a four-column grid.
                    final Statuse statuse = (Statuse) feed.getTarget();
                    holder.titleText.setVisibility(View.VISIBLE);
                    FeedClickListener clickListener = new FeedClickListener(feed, statuse);
                    holder.imageGrid.setNumColumns(4);
                    bindActions(holder, true, true, false, false, false, clickListener);
                    holder.gridAdapter.setStatuse(statuse);
                    holder.likeButton.setSelected(feed.isLiked());
                    if (ListUtil.hasText(feed.getDescription())) {
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.subtitleText.setText(feed.getDescription());
                    }
                }
                else if (feed.getTargetType().equals(TargetType.live.toString())) {
                    // Live rows bind no actions: the null listener clears listeners left over from
                    // a recycled row and makes the more button invisible while keeping its space.
                    Live live = (Live) feed.getTarget();
                    holder.titleText.setVisibility(View.VISIBLE);
                    subjectLabel = "<" + live.getName() + ">";

                    holder.imageGrid.setNumColumns(1);
                    holder.gridAdapter.setLive(live);
                    holder.liveRow.setVisibility(View.VISIBLE);
                    holder.liveCountText.setText(QuanFragment.this.getString(2131232463) + " " + live.getMarkedCount());
                    bindActions(holder, false, false, false, false, false, null);
                }

                // Concatenates the seven segments in fixed order; the offsets below walk that same
                // order, so adding or reordering a segment means changing both.
                if (holder.titleText.getVisibility() == View.VISIBLE) {
                    SpannableString span = new SpannableString(groupPrefix + groupLabel + actionLabel + atLabel + fromLabel + title + subjectLabel);

                    // link spans over the group name, the mentioned user and the subject name
                    int start = groupPrefix.length();
                    int end = start;
                    // The group link covers only groupLabel, after the prefix: a 3-character
                    // prefix and "<Fun>" give a span from 3 to 8.
                    if (ListUtil.hasText(groupPrefix)) {
                        end = start + groupLabel.length();
                        span.setSpan(new GroupLinkSpan(getActivity(), feed.getGroup().getIdInServer()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Skips the action label; the @name follows it. With the group ending at 8 and
                    // a 2-character action, "@Amy" spans 10 to 14.
                    start = end + actionLabel.length();
                    end = start;
                    if (ListUtil.hasText(atLabel)) {
                        end = start + atLabel.length();
                        span.setSpan(new UserClickSpan(getActivity(), subjectUserId, "#61709f"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Skips the from label and the type title to reach the subject. A live subject
                    // gets no span, since only slide and post targets are linked.
                    start = end + fromLabel.length() + title.length();
                    end = start;
                    if (ListUtil.hasText(subjectLabel)) {
                        end = start + subjectLabel.length();
                        if (feed.getTargetType().equals(TargetType.video.toString()) || feed.getTargetType().equals(TargetType.album.toString())) {
                            span.setSpan(new SlideLinkSpan(getActivity(), ((Slide)feed.getTarget()).getIdInServer()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else if (feed.getTargetType().equals(TargetType.post.toString())) {
                            span.setSpan(new GroupLinkSpan(getActivity(), ((PostBar)feed.getTarget()).getIdInServer()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    holder.titleText.setText(span);
                    // Lets the text view dispatch taps to the link spans.
                    holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
                }

                if (ListUtil.isNotEmpty(feed.getLikeUsers())) {
                    holder.tagsRow.setVisibility(View.VISIBLE);
                    String content = "";
                    // Each name gets two leading spaces and a trailing comma, and the final comma
                    // is then cut, so Ann and Bo give "  Ann,  Bo".
                    for (User user : feed.getLikeUsers()) {
                        content += "  " + user.getName() + ",";
                    }
                    content = content.substring(0, content.length() - 1);
                    SpannableString likeLabelSpan = new SpannableString(content);
                    // Offsets skip the two leading spaces and, after each name, the comma and two
                    // spaces: Ann spans 2 to 5, start becomes 8, and Bo spans 8 to 10.
                    int start = 2;
                    int end = 0;
                    for (User u : feed.getLikeUsers()) {
                        end = start + u.getName().length();
                        likeLabelSpan.setSpan(new UserClickSpan(getActivity(), u.getIdInServer(), "#61709f"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = end + 3;
                    }
                    holder.tagsText.setText(likeLabelSpan);
                    holder.tagsText.setMovementMethod(LinkMovementMethod.getInstance());
                    // Beyond three likes, the row that opens the full likers list is shown.
                    if (feed.getLikeCount() > 3) {
                        holder.moreCommentsRow.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.moreCommentsRow.setVisibility(View.GONE);
                    }

                }
                else {
                    holder.tagsRow.setVisibility(View.GONE);
                }
                if (ListUtil.isNotEmpty(feed.getComments())) {
                    holder.commentList.setVisibility(View.VISIBLE);
                    // The comment list is rebound only when the feed has comments; otherwise it is
                    // hidden.
                    holder.commentAdapter.bind(feed);
                    if (feed.getCommentCount() > 3) {
                        holder.moreCommentsText.setVisibility(View.VISIBLE);
                        // The resource text's {count} placeholder is replaced with the total
                        // comment count.
                        String tip = getContext().getString(2131231935).replace("{count}", feed.getCommentCount().toString());
                        holder.moreCommentsText.setText(tip);
                    }
                    else {
                        holder.moreCommentsText.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.commentList.setVisibility(View.GONE);
                    holder.moreCommentsText.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Maps the feed's action code to a resource string; unknown codes give an empty label. The
         * action must be non-null, since a switch on a null String throws NullPointerException.
         */
        private String getActionLabel(String type) {
            String action = "";
            switch (type) {
                case "create":
                    action = getResources().getString(2131232295);
                    break;
                case "fav":
                    action = getResources().getString(2131232296);
                    break;
                case "forward":
                    action = getResources().getString(2131232297);
                    break;
                case "like":
                    action = getResources().getString(2131232299);
                    break;
                case "join":
                    action = getResources().getString(2131232298);
                    break;
                case "live":
                    action = getResources().getString(2131232300);
                    break;
                case "live_marking":
                    action = getResources().getString(2131232301);
                    break;
                case "publish":
                    action = getResources().getString(2131232302);
                    break;
                case "reference":
                    action = getResources().getString(2131232303);
                    break;
            }
            return action;
        }

        /**
         * Video and album share one label; live and any other type get an empty label.
         */
        private String getTypeLabel(Feed feed) {
            String label = "";
            String type = feed.getTargetType();
            if (type.equals(TargetType.video.toString())) {
                label = getResources().getString(2131231839);
            } else if (type.equals(TargetType.album.toString())) {
                label = getResources().getString(2131231839);
            } else if (type.equals(TargetType.post.toString())) {
                label = getResources().getString(2131232337);
            } else if (type.equals(TargetType.photos.toString())) {
                label = getResources().getString(2131231464);
            } else if (type.equals(TargetType.web.toString())) {
                label = getString(2131232652);
            }
            return label;
        }

        /**
         * Sets which action buttons appear and puts one shared listener on all of them, the more
         * button, the more-likes row and the more-comments text; FeedClickListener tells them
         * apart by view id. Reassigning on every bind replaces the listener from the holder's
         * previous feed.
         */
        private void bindActions(FeedHolder holder, boolean like, boolean comment, boolean reply, boolean fav, boolean postbar, FeedClickListener listener) {
            holder.likeButton.setVisibility(like ? View.VISIBLE : View.GONE);
            holder.commentButton.setVisibility(comment ? View.VISIBLE : View.GONE);
            holder.replyButton.setVisibility(reply ? View.VISIBLE : View.GONE);
            holder.favButton.setVisibility(fav ? View.VISIBLE : View.GONE);
            holder.postBarButton.setVisibility(postbar ? View.VISIBLE : View.GONE);

            // INVISIBLE rather than GONE keeps the layout the same width.
            holder.moreButton.setVisibility(listener != null ? View.VISIBLE : View.INVISIBLE);

            holder.likeButton.setOnClickListener(listener);
            holder.commentButton.setOnClickListener(listener);
            holder.replyButton.setOnClickListener(listener);
            holder.favButton.setOnClickListener(listener);
            holder.postBarButton.setOnClickListener(listener);
            holder.moreButton.setOnClickListener(listener);
            holder.moreCommentsRow.setOnClickListener(listener);
            holder.moreCommentsText.setOnClickListener(listener);
        }

        /**
         * Appends the page after the current last feed's cursor; the loadingMore flag lets only
         * one request run at a time.
         */
        public void loadMore() {
            if (!loadingMore) {
                loadingMore = true;

                new AsyncTask() {

                    private List<Feed> moreFeeds;

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return fetchMore((String[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        onMoreLoaded((Integer) result);
                    }

                    protected Integer fetchMore(String... params) {
                        Integer result = 1;
                        // -1 means there is no last feed to page from, so nothing is fetched.
                        if (ListUtil.isEmpty(feeds)) {
                            result = -1;
                        }
                        else {
                            Feed lastFeed = feeds.get(feeds.size() - 1);
                            if (lastFeed == null)
                                result = -1;
                            else {
                                moreFeeds = loadFeeds(lastFeed.getCursor());
                            }
                        }

                        return result;
                    }

                    protected void onMoreLoaded(Integer result) {
                        // Reset first so a later trigger row can start another request.
                        loadingMore = false;
                        // An empty or null page leaves the list as is; the trigger position stays
                        // in requestedPositions, so no retry happens until the list grows or is
                        // reloaded.
                        if (result == 1 && ListUtil.isNotEmpty(moreFeeds)) {
                            feeds.addAll(moreFeeds);
                            FeedAdapter.this.notifyDataSetChanged();
                        }
                        // Called in every case so a footer indicator cannot stay spinning.
                        refreshView.onFooterRefreshComplete();
                    }
                }.execute(new String[0]);
            }
        }

        @Override
        public void onHeaderRefresh(final PullToRefreshView pullView) {
            this.requestedPositions.clear();
            QuanFragment.this.loadData(new Callback() {
                @Override
                public void onComplete(Object... params) {
                    pullView.onHeaderRefreshComplete();
                }
            }, false, true);
        }

        /**
         * Per-row cache of the views that getView fills for a regular feed.
         */
        public class FeedHolder {
            public HeadIconView avatar;
            public TextView nameText;
            public GridView imageGrid;
            public ShareGridAdapter gridAdapter;
            public TextView timeText;

            public View tagsRow;
            public TextView tagsText;
            public ListView commentList;
            public View moreCommentsRow;
            public TextView moreCommentsText;
            public CommentAdapter commentAdapter;

            public View likeButton;
            public View commentButton;
            public View replyButton;
            public View favButton;
            public View postBarButton;
            public View moreButton;
            public TextView titleText;
            public TextView subtitleText;
            public LinearLayout liveRow;
            public TextView liveCountText;
        }

        /**
         * One listener per bound row. Each constructor fills exactly one target field and leaves
         * the other three null; onClick branches on the clicked view's id.
         */
        public class FeedClickListener implements View.OnClickListener {

            private Feed feed;
            private User author;
            private Slide slide;
            private PostBar postBar;
            private Statuse statuse;
            private OutShare outShare;

            public FeedClickListener(Feed feed, Slide slide) {
                this.feed = feed;
                this.author = feed.getUser();
                this.slide = slide;
            }

            public FeedClickListener(Feed feed, PostBar postBar) {
                this.feed = feed;
                this.author = feed.getUser();
                this.postBar = postBar;
            }

            public FeedClickListener(Feed feed, Statuse statuse) {
                this.feed = feed;
                this.author = feed.getUser();
                this.statuse = statuse;
            }

            public FeedClickListener(Feed feed, OutShare share) {
                this.feed = feed;
                this.author = feed.getUser();
                this.outShare = share;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_good) {
                    // After the toggle, the local likers list is brought in line with the like
                    // state as read in the callback, then the list redraws.
                    commentHandler.toggleLike(feed, new Callback() {
                        @Override
                        public void onComplete(Object... params) {
                            updateLikers(feed.isLiked());
                            listAdapter.notifyDataSetChanged();
                        }
                    }, place);
                }
                else if (v.getId() == R.id.btn_comment) {
                    // Opening the comment composer marks the feed so onResume re-fetches it.
                    commentHandler.openComment(feed.getTargetId(), (Comment) null);
                    pendingFeed = feed;
                }
                else if (v.getId() == R.id.more_comments_row) {
                    // The more-likes row opens the likers list, not comments.
                    commentHandler.openLikers(feed.getTargetId());
                }
                else if (v.getId() == R.id.more_comments) {
                    commentHandler.openComments(feed.getTargetId());
                    pendingFeed = feed;
                }
                else if (v.getId() == R.id.btn_play) {
                    // The slide is stored in shareState before playback so the later activity
                    // result is handled against it; any slide that is not a Video is cast to
                    // Album.
                    shareState.slide = slide;
                    if (slide instanceof Video) {
                        videoHandler.playVideo((BaseActivity) getActivity(), (Video) slide, catId);
                    }
                    else {
                        new AlbumOpener(getActivity()).open((Album) slide);
                    }
                }
                else if (v.getId() == R.id.btn_share) {
                    StatService.onEvent(getActivity(), "colorv_reply", "");

                    Intent it = new Intent(getContext(), NewShareActivity.class);

                    // Payload precedence is the slide, then the status's first video, then the web
                    // share.
                    if (slide != null) {
                        slide.setCatId("quan");
                        it.putExtra("data", slide);
                        it.putExtra("place", "quan");
                    }
                    else if (statuse != null) {
                        it.putExtra("data", (Serializable) statuse.getVideos().get(0));
                    }
                    else if (outShare != null) {
                        it.putExtra("data", outShare);
                        it.putExtra("WEB", true);
                    }
                    startActivity(it);
                }
                else if (v.getId() == R.id.btn_fav) {
                    // Records the status so the favourite result can be matched in
                    // onActivityResult.
                    selectedStatus = statuse;
                    statusOptionHandler.saveMaterials(statuse);
                }
                else if (v.getId() == R.id.btn_group) {
                    ActivityDispatchManager.INS.startPostActivity(getContext(), postBar, 0);
                }
                else if (v.getId() == 2131689793) {
                    // Opens the feed author's detail page.
                    Intent intent = new Intent(getContext(), UserDetailActivity.class);
                    intent.putExtra("userId", author.getIdInServer());
                    startActivity(intent);
                }
                else if (v.getId() == R.id.quan_listitem_more_iv) {
                    List<OptionItem> menuItems = new ArrayList<>();
                    // Own feeds offer deletion; other users' feeds offer a private message and
                    // blocking.
                    if (feed.getUser().getIdInServer().equals(LoginChecker.getUserId()))
                        menuItems.add(new OptionItem("delete", MyApplication.getResString(2131231029)));
                    else {
                        menuItems.add(new OptionItem("private_message", MyApplication.getResString(2131231511)));
                        menuItems.add(new OptionItem("quan_block", MyApplication.getResString(2131232377)));
                    }
                    OptionsDialog dialog = new OptionsDialog(getContext(), menuItems);
                    dialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
                        @Override
                        public void onClick(String key, int position) {
                            if (key.equals("delete")) {
                                commentHandler.deleteFeed(feed, new Callback() {
                                    @Override
                                    public void onComplete(Object... params) {
                                        // The row is removed locally once the handler reports
                                        // completion.
                                        feeds.remove(feed);
                                        listAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            else if (key.equals("private_message")) {
                                (new MessageSender(getActivity())).startChat(author);
                            }
                            else if (key.equals("quan_block")){
                                commentHandler.blockFeed(feed, new Callback() {
                                    @Override
                                    public void onComplete(Object... params) {
                                        // Blocking reloads the whole first page rather than
                                        // removing one row.
                                        QuanFragment.this.loadData(null, true, true);
                                    }
                                });
                            }
                        }
                    });
                    dialog.show();
                }
            }

            /**
             * Matches likers by server id against LoginChecker.getUserId(). When liked, adds the
             * current user at the front if absent; when not, removes the first match if present.
             */
            private void updateLikers(Boolean added) {
                if (added) {
                    User hasLike = null;
                    for (User u : feed.getLikeUsers()) {
                        if (u.getIdInServer().equals(LoginChecker.getUserId())) {
                            hasLike = u;
                            break;
                        }
                    }
                    if (hasLike == null) {
                        feed.getLikeUsers().add(0, LoginChecker.getCurrentUser());
                    }
                }
                else {
                    User hasLike = null;
                    for (User u : feed.getLikeUsers()) {
                        if (u.getIdInServer().equals(LoginChecker.getUserId())) {
                            hasLike = u;
                            break;
                        }
                    }
                    if (hasLike != null) {
                        feed.getLikeUsers().remove(hasLike);
                    }
                }
            }
        }
    }

    /**
     * Renders a feed's inline comments inside each feed row. It starts with an empty list until
     * bind supplies the feed's comments.
     */
    public class CommentAdapter extends BaseAdapter {
        private Feed feed;
        private List<Comment> comments = new ArrayList<>();

        public CommentAdapter(Feed feed) {
            this.feed = feed;
        }

        public void bind(Feed feed) {
            this.feed = feed;
            // The adapter holds the feed's own comment list.
            comments = feed.getComments();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        public Comment getComment(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Comment comment = getComment(position);
            CommentHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(2130969261, parent, false);

                holder = new CommentHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.comment_userinfo);
                holder.divider = convertView.findViewById(R.id.action_divider);
                holder.contentText = (TextView) convertView.findViewById(R.id.comment_content);
                // The plain tag is used here, unlike the keyed tag on feed rows.
                convertView.setTag(holder);
            }
            else {
                holder = (CommentHolder) convertView.getTag();
            }

            // New listeners on every bind keep recycled views tied to the current comment; the row
            // and the name share one listener class, told apart by view id.
            convertView.setOnClickListener(new CommentClickListener(comment));
            holder.nameText.setText(comment.getUserName());
            holder.nameText.setOnClickListener(new CommentClickListener(comment));

            int start = 0;
            int end = 0;

            SpannableString content = null;
            if (comment.getReplyId() != null) {
                holder.divider.setVisibility(View.GONE);
                // The text is a resource prefix, the reply name, a full-width colon, then the
                // content. The offsets assume a two-character prefix: name "Li" is linked from 2
                // to 4, the colon sits at 4, and content "hi" spans 5 to 7.
                String prefix = MyApplication.getResString(2131230837);

                String workingContent = prefix + comment.getReplyName() + "：" + comment.getContent();
                content = new SpannableString(workingContent);
                end = comment.getReplyName().length() + 2;
                content.setSpan(new UserClickSpan(getActivity(), comment.getReplyId(), "#61709f"), 2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end + 1;
                end = start + comment.getContent().length();
            }
            else {
                // The divider shows only for plain comments, whose content starts at 0.
                holder.divider.setVisibility(View.VISIBLE);
                content = new SpannableString(comment.getContent());
                end = start + comment.getContent().length();
            }
            // The comment link covers only the content part, and its callback marks the feed for
            // refresh on resume.
            content.setSpan(new CommentLinkSpan(getActivity(), comment, feed.getTargetId(), "quan", "quan_","#444444", new Callback() {
                @Override
                public void onComplete(Object... params) {
                    pendingFeed = feed;
                }
            }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(content);
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());


            return convertView;
        }

        /**
         * Tapping the name opens the commenter's profile; tapping anywhere else on the row opens a
         * reply to this comment.
         */
        public class CommentClickListener implements View.OnClickListener {

            private Comment comment;

            public CommentClickListener(Comment comment) {
                this.comment = comment;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.comment_userinfo) {
                    Intent intent = new Intent(getContext(), UserDetailActivity.class);
                    intent.putExtra("userId", comment.getUserId());
                    startActivity(intent);
                }
                else {
                    commentHandler.openComment(feed.getTargetId(), comment);
                    // Marks the feed so the new reply is fetched on resume.
                    pendingFeed = feed;
                }
            }
        }

        public class CommentHolder {
            public TextView nameText;
            public View divider;
            public TextView contentText;
        }
    }

    /**
     * Which content ShareGridAdapter renders; its setters choose it, and getCount, getItem,
     * getView and onItemClick switch on it.
     */
    private enum SUB_GRID_TYPE {
        slide,
        post,
        status_scene,
        status_photo,
        status_video,
        outShare,
        live
    }

    /**
     * Thumbnail grid inside a feed row. Each setter records one target and switches gridType while
     * leaving earlier targets in their fields; only the field that matches gridType is read.
     */
    public class ShareGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private SUB_GRID_TYPE gridType = SUB_GRID_TYPE.slide;
        private Slide slide;
        private PostBar postBar;
        private Statuse statuse;
        private OutShare outShare;
        private Live live;
        private Feed feed;

        /**
         * Used only to set playingFeed when a slide cell is tapped; it does not change gridType or
         * notify.
         */
        public void setFeed(Feed feed) {
            this.feed = feed;
        }

        public void setSlide(Slide slide) {
            this.slide = slide;
            this.gridType = SUB_GRID_TYPE.slide;
            this.notifyDataSetChanged();
        }

        public void setPostBar(PostBar postBar) {
            this.postBar = postBar;
            this.gridType = SUB_GRID_TYPE.post;
            this.notifyDataSetChanged();
        }

        public void setOutShare(OutShare out) {
            this.outShare = out;
            this.gridType = SUB_GRID_TYPE.outShare;
            this.notifyDataSetChanged();
        }

        public void setLive(Live live) {
            this.live = live;
            this.gridType = SUB_GRID_TYPE.live;
            this.notifyDataSetChanged();
        }

        public void setStatuse(Statuse statuse) {
            this.statuse = statuse;
            // Materials take precedence over photos, and photos over videos. If all are empty,
            // the grid shows no cells.
            if (ListUtil.isNotEmpty(this.statuse.getMaterials()))
                this.gridType = SUB_GRID_TYPE.status_scene;
            else if (ListUtil.isNotEmpty(this.statuse.getPhotos()))
                this.gridType = SUB_GRID_TYPE.status_photo;
            else if (ListUtil.isNotEmpty(this.statuse.getVideos()))
                this.gridType = SUB_GRID_TYPE.status_video;
            else {
                // Clearing slide makes getCount return 0 for the slide type, so a stale slide from
                // a recycled row is not shown.
                this.slide = null;
                this.gridType = SUB_GRID_TYPE.slide;
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Single-target types give one cell when set, status types one per item, and the total
            // is capped at 12: 15 photos show 12 cells.
            int count = 0;
            switch (gridType) {
                case slide:
                    count = slide != null ? 1 : 0;
                    break;
                case post:
                    count = postBar != null ? 1 : 0;
                    break;
                case status_scene:
                    count = statuse.getMaterials().size();
                    break;
                case status_photo:
                    count = statuse.getPhotos().size();
                    break;
                case status_video:
                    count = statuse.getVideos().size();
                    break;
                case outShare:
                    count = outShare != null ? 1 : 0;
                    break;
                case live:
                    count = live != null ? 1 : 0;
                    break;
            }
            return count <= 12 ? count : 12;
        }

        @Override
        public Object getItem(int position) {
            // Position only matters for the status types, which index their lists.
            Object item = null;
            switch (gridType) {
                case slide:
                    item = slide;
                    break;
                case post:
                    item = postBar;
                    break;
                case status_scene:
                    item = statuse.getMaterials().get(position);
                    break;
                case status_photo:
                    item = statuse.getPhotos().get(position);
                    break;
                case status_video:
                    item = statuse.getVideos().get(position);
                    break;
                case outShare:
                    item = outShare;
                    break;
                case live:
                    item = live;
                    break;
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            GridHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(2130969263, parent, false);

                holder = new GridHolder();
                holder.slideView = convertView.findViewById(R.id.view_grid_slide);
                holder.sceneView = convertView.findViewById(R.id.view_grid_scene);
                holder.shareView = convertView.findViewById(R.id.view_grid_share);
                // The three alternative cards, listed so showOnly can show one and hide the rest.
                holder.cards = new ArrayList<>();
                holder.cards.add(holder.slideView);
                holder.cards.add(holder.sceneView);
                holder.cards.add(holder.shareView);

                holder.coverImage = (ImageView) convertView.findViewById(R.id.quan_share_mini_image);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.quan_scene_mini_image);
                holder.shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.liveBadge = (ImageView) convertView.findViewById(R.id.live_badge);
                holder.timeBox = (LinearLayout) convertView.findViewById(R.id.live_box);
                holder.dateText = (TextView) convertView.findViewById(R.id.live_date);
                holder.timeText = (TextView) convertView.findViewById(R.id.live_time);

                convertView.setTag(holder);
            }
            else {
                holder = (GridHolder) convertView.getTag();
            }

            // Live-only views are hidden first because the cell may be recycled from a live row.
            holder.liveBadge.setVisibility(View.GONE);
            holder.timeBox.setVisibility(View.GONE);

            switch (gridType) {
                case slide:
                    String logo = slide.getLogoPath();
                    String logoEtag = slide.getLogoEtag();

                    // loadedLogo remembers the last path loaded into this cell, so an unchanged
                    // path skips reloading on rebind. The logo path must be non-null since equals
                    // is called on it.
                    showOnly(holder.cards, holder.slideView);
                    if (!logo.equals(holder.loadedLogo)) {
                        holder.loadedLogo = logo;
                        ImageHelper.loadImage(holder.coverImage, logo, logoEtag, 2130838316, true);
                    }
                    break;
                case post:
                    logo = postBar.getLogoPath();
                    logoEtag = postBar.getLogoEtag();
                    showOnly(holder.cards, holder.slideView);
                    if (!logo.equals(holder.loadedLogo)) {
                        holder.loadedLogo = logo;
                        ImageHelper.loadImage(holder.coverImage, logo, logoEtag, 2130838316, true);
                    }
                    break;
                case status_scene:
                    Material material = (Material) item;
                    logo = material.getLogoPath();
                    logoEtag = material.getLogoEtag();
                    // Materials and photos use the scene card and its image view; videos, slides,
                    // posts and live use the slide card.
                    showOnly(holder.cards, holder.sceneView);
                    if (!logo.equals(holder.loadedLogo)) {
                        holder.loadedLogo = logo;
                        ImageHelper.loadImage(holder.thumbImage, logo, logoEtag, 2130838314, true);
                    }
                    break;
                case status_photo:
                    Photo photo = (Photo) item;
                    logo = photo.getLogoPath();
                    logoEtag = photo.getLogoEtag();
                    showOnly(holder.cards, holder.sceneView);
                    if (!logo.equals(holder.loadedLogo)) {
                        holder.loadedLogo = logo;
                        ImageHelper.loadImage(holder.thumbImage, logo, logoEtag, 2130838314, true);
                    }
                    break;
                case status_video:
                    Video video = (Video) item;
                    logo = video.getLogoPath();
                    logoEtag = video.getLogoEtag();
                    showOnly(holder.cards, holder.slideView);
                    if (!logo.equals(holder.loadedLogo)) {
                        holder.loadedLogo = logo;
                        ImageHelper.loadImage(holder.coverImage, logo, logoEtag, 2130838316, true);
                    }
                    break;
                case outShare:
                    String iconPath = outShare.getIcon();
                    showOnly(holder.cards, holder.shareView);

                    // With an icon, the icon is shown and the title uses one color; without one,
                    // the icon is hidden and another color is used.
                    if (ListUtil.hasText(iconPath)) {
                        holder.shareIcon.setVisibility(View.VISIBLE);
                        holder.titleText.setTextColor(Color.parseColor("#444444"));
                        if (!iconPath.equals(holder.loadedLogo)) {
                            holder.loadedLogo = iconPath;
                            ImageHelper.loadIcon(holder.shareIcon, iconPath);
                        }
                    } else {
                        holder.shareIcon.setVisibility(View.GONE);
                        holder.titleText.setTextColor(Color.parseColor("#61709f"));
                    }

                    // The title is cleared when absent so a recycled cell does not keep an old
                    // title.
                    if (ListUtil.hasText(outShare.getTitle()))
                        holder.titleText.setText(outShare.getTitle());
                    else
                        holder.titleText.setText("");
                    break;
                case live:
                    Live live = (Live) item;
                    logo = live.getLogoPath();
                    logoEtag = live.getLogoEtag();
                    showOnly(holder.cards, holder.slideView);
                    if (!logo.equals(holder.loadedLogo)) {
                        holder.loadedLogo = logo;
                        ImageHelper.loadImage(holder.coverImage, logo, logoEtag, 2130838316, true);
                    }

                    holder.liveBadge.setVisibility(View.VISIBLE);
                    // A marking live shows one badge and its start date and time, formatted as
                    // yyyy.MM.dd and HH:mm plus a resource suffix; otherwise a different badge.
                    if (live.getMarking()) {
                        holder.liveBadge.setImageResource(2130837922);
                        holder.timeBox.setVisibility(View.VISIBLE);

                        Date time = DateUtil.parse(live.getStartTime());
                        holder.dateText.setText(DateUtil.format(time, "yyyy.MM.dd"));
                        holder.timeText.setText(DateUtil.format(time, "HH:mm") + getString(2131232362));
                    } else {
                        holder.liveBadge.setImageResource(2130837921);
                    }
                    break;
            }

            return convertView;
        }

        /**
         * Shows the given card and hides every other card in the list.
         */
        private void showOnly(List<View> cards, View card) {
            for (View v : cards) {
                if (card == v) v.setVisibility(View.VISIBLE);
                else v.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (gridType) {
                case slide:
                    Intent it = new Intent(getContext(), VideoPlayWithCommentActivity.class);
                    slide.setCatId(catId);
                    it.putExtra("video", slide);
                    // playingFeed is set before launch so a successful 1015 result marks this feed
                    // for refresh on resume.
                    playingFeed = feed;
                    startActivityForResult(it, 1015);
                    break;
                case post:
                    ActivityDispatchManager.INS.startPostActivity(getContext(), postBar, 0);
                    break;
                case status_scene:
                    it = new Intent(getContext(), SqureMaterialDetailActivity.class);
                    it.putExtra("material", (Serializable) statuse.getMaterials().get(position));
                    startActivity(it);
                    break;
                case status_photo:
                    it = new Intent(getContext(), PhotoDisplayActivity.class);
                    // Passes the whole photo list and the tapped index.
                    it.putExtra("photos", (ArrayList) statuse.getPhotos());
                    it.putExtra("position", position);
                    startActivity(it);
                    break;
                case status_video:
                    it = new Intent(getContext(), VideoPlayWithCommentActivity.class);
                    Video video = (Video) statuse.getVideos().get(position);
                    video.setCatId(catId);
                    it.putExtra("video", video);
                    startActivity(it);
                    break;
                case outShare:
                    it = new Intent(getContext(), AgreementActivity.class);
                    it.putExtra("title", outShare.getTitle());
                    it.putExtra("url", outShare.getUrl());
                    startActivity(it);
                    break;
                case live:
                    // Enters the live room by its id, passing false as the second argument.
                    new LiveEnterHandler(getContext()).enterRoom(live.getRoomId(), false);
                    break;
            }
        }

        /**
         * Caches a grid cell's views; loadedLogo holds the last image path loaded into this cell.
         */
        public class GridHolder {
            public View slideView;
            public View sceneView;
            public View shareView;
            public List<View> cards;

            public ImageView coverImage;
            public ImageView thumbImage;
            public ImageView shareIcon;
            public ImageView liveBadge;
            public TextView titleText;
            public String loadedLogo;
            public LinearLayout timeBox;
            public TextView dateText;
            public TextView timeText;
        }
    }
}
