/*
 * Shows one post bar as a scrolling grid with two tabs: the bar's latest post items and a ranked
 * list of slides. onCreate wires the views and starts loadPostBar, which fetches the data for the
 * active tab on a background task. The grid adapter reads the shared order field, postBar and
 * rankSlides on every bind, and fetches the next page through loadMorePosts when a row ten from
 * the end is bound. Buttons and item actions open comment, video, login or upload screens with
 * request codes. onActivityResult handles each request code, resetting the paging state and
 * reloading or refreshing a single item.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.adapter.PostActionListener;
import cn.galvivo.callback.Callback;
import cn.galvivo.bean.PostItem;
import cn.galvivo.bean.ResponseResult;
import cn.galvivo.bean.AdUserInfo;
import cn.galvivo.handler.PostApi;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.PostItemView;
import cn.galvivo.ui.view.PostHeaderView2;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.ListUtil;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.share.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as click listener, post-item action listener and header callback at once. Views and
 * adapters receive this activity and call back into it, so all paging and tab state lives in the
 * fields below.
 */
public class RoutinePostActivity extends Activity implements View.OnClickListener, PostActionListener, Callback {


    /**
     * The constant names are sent to the server through toString(), as "latest" or "rank", as the
     * order parameter of each fetch.
     */
    private enum ORDER {
        latest, rank;
    }

    private View headerView;
    private ImageView backButton;
    private TextView titleView;
    private TextView ruleButton;

    /**
     * Starts as the serialized bar from the launching intent. After a successful latest-tab fetch
     * it is replaced by the server's copy, whose post item list the latest tab pages into.
     */
    private PostBar postBar;

    private StickyGridHeadersGridView gridView;
    private PostGridAdapter adapter;

    /**
     * Rows of the rank tab. A successful first rank fetch replaces the list, and later pages are
     * appended to it.
     */
    private List<Slide> rankSlides = new ArrayList<>();

    /**
     * Positions whose binding already triggered a page load, one set per tab. getItem checks them
     * so a row rebound while scrolling does not start the same request twice. Every full reset
     * clears them.
     */
    private Set<Integer> latestLoadedPositions = new HashSet<>();
    private Set<Integer> rankLoadedPositions = new HashSet<>();

    /**
     * Current tab. It decides what the adapter counts, which view type it returns, and which
     * endpoint loadPostBar and loadMorePosts call.
     */
    private ORDER order = ORDER.latest;

    /**
     * The user's own slide in this bar, taken from the server copy of postBar. joinPostBar deletes
     * it by id and sets it to null.
     */
    private Slide mineSlide;
    private Context context;
    private TextView joinButton;
    private PostHeaderView2 postHeader;
    /**
     * Slide code passed in by the launcher. openPendingVideo uses it after the first successful
     * load and then clears it, so it opens at most once.
     */
    private String pendingSlideCode;
    /**
     * Item whose comment or video screen is open. onActivityResult refreshes it when that screen
     * returns RESULT_OK.
     */
    private PostItem pendingItem;

    /**
     * Page size for every fetch on both tabs. It also sets how far apart the load triggers in
     * getItem are.
     */
    private int pageSize = 20;

    /**
     * These five overrides cast the untyped item to PostItem, so callers must pass a PostItem or
     * the cast throws.
     */
    @Override
    public void openComments(Object item) {
        openComments((PostItem) item);
    }

    @Override
    public void replyToComment(Object item, Comment comment) {
        replyToComment((PostItem) item, comment);
    }

    @Override
    public void onLikeClicked(Object item) {
        refreshLike((PostItem) item);
    }

    @Override
    public void onVideoClicked(Object item) {
        playVideo((PostItem) item);
    }

    @Override
    public void setting(Object item) {
        applySetting((PostItem) item);
    }

    /**
     * Remembers the item before starting Comment2Activity with request 1005, so the result handler
     * knows which item to refresh.
     */
    public void openComments(PostItem item) {
        pendingItem = item;
        Intent intent = new Intent(context, Comment2Activity.class);
        intent.putExtra("prefix", "postx_item");
        intent.putExtra("id", item.getItemId());
        startActivityForResult(intent, 1005);
    }

    /**
     * Same as openComments, but also passes the replied-to user's id and name so the comment
     * screen opens as a reply.
     */
    public void replyToComment(PostItem item, Comment comment) {
        Intent intent = new Intent(context, Comment2Activity.class);
        pendingItem = item;
        intent.putExtra("id", item.getItemId());
        intent.putExtra("prefix", "postx_item");
        intent.putExtra("replyId", comment.getUserId());
        intent.putExtra("replyName", comment.getUserName());
        startActivityForResult(intent, 1005);
    }

    public void applySetting(PostItem item) {

    }

    /**
     * Fetches a fresh copy of the item in the background. It copies the like and comment fields
     * onto the existing object, which is the same instance held in the adapter's list, then calls
     * the adapter's a().
     */
    public void refreshLike(final PostItem item) {
        new AsyncTask<String, Void, PostItem>() {

            @Override
            protected PostItem doInBackground(String... strings) {
                PostItem postItem = PostApi.fetchPostItem(PostApi.TYPE_POST_ITEM, item.getItemId());
                return postItem;
            }

            @Override
            protected void onPostExecute(PostItem postItem) {
                applyItem(postItem);
            }

            protected void applyItem(PostItem postItem) {
                // A failed fetch returns null and is ignored, so the item keeps its old counts.
                if (postItem != null) {
                    item.setLiked(postItem.getLiked());
                    item.setLikeCount(postItem.getLikeCount());
                    item.setCommentCount(postItem.getCommentCount());
                    item.setLikers(postItem.getLikers());
                    item.setComments(postItem.getComments());
                    adapter.a();
                }
            }
        }.execute();
    }

    @Override
    public void onUserClicked(ImageView imageView, User user, AdUserInfo ad) {

    }

    /**
     * The post feed must be a Slide. Its catId is set to "post" on the shared object before it is
     * passed to the player with request 1015.
     */
    public void playVideo(PostItem item) {
        pendingItem = item;
        Intent intent = new Intent(context, VideoPlayWithCommentActivity.class);
        Slide slide = (Slide) item.getPostFeed();
        slide.setCatId("post");
        intent.putExtra("video", slide);
        startActivityForResult(intent, 1015);
    }


    @Override
    public void joinPostBar(Object... objects) {


        // Asks the server to delete mineSlide behind a progress dialog. mineSlide must be non-null
        // when this runs.
        new AsyncTask<String, Void, Boolean>() {
            Dialog progressDialog;

            @Override
            protected Boolean doInBackground(String... strings) {
                Boolean isSuccess = PostApi.deleteItem(
                        PostApi.TYPE_SLIDE,
                        mineSlide.getItemId());
                return isSuccess;
            }

            @Override
            protected void onPostExecute(final Boolean isSuccess) {
                handleJoinResult(isSuccess);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtil.getProgressDialog(
                        (Activity) context,
                        getResources().getString(2131231679)
                );
                AppUtil.safeShow(progressDialog);
            }

            // On success, every list and trigger set is cleared and mineSlide is nulled, then
            // loadMorePosts refetches the current tab. Its lists are now empty, so it sends a null
            // offset and starts over from the first page. On failure only a toast is shown and the
            // state is kept.
            protected void handleJoinResult(final Boolean isSuccess) {
                AppUtil.safeDismiss(progressDialog);
                if (isSuccess) {
                    latestLoadedPositions.clear();
                    rankLoadedPositions.clear();
                    if (ListUtil.isNotEmpty(postBar.getPostItems()))
                        postBar.getPostItems().clear();
                    if (ListUtil.isNotEmpty(rankSlides))
                        rankSlides.clear();
                    mineSlide = null;
                    // The join button comes back only while the bar is holding.
                    if (postBar.getIsHolding()) {
                        joinButton.setVisibility(View.VISIBLE);
                    } else {
                        joinButton.setVisibility(View.GONE);
                    }
                    loadMorePosts();
                } else {
                    ToastUtil.show(context, MyApplication.getResString(2131231682));
                }
            }
        }.execute();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968752);

        context = this;

        joinButton = (TextView) findViewById(R.id.postbar_joinButton);
        joinButton.setOnClickListener(this);

        postBar = (PostBar) getIntent().getSerializableExtra("post");
        pendingSlideCode = getIntent().getStringExtra("slideCode");
        headerView = findViewById(R.id.header);
        // The title header starts fully transparent. HeaderFadeListener sets its alpha as the grid
        // scrolls.
        headerView.setAlpha(0.0f);
        backButton = (ImageView) findViewById(R.id.back_imageButton);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        ruleButton = (TextView) findViewById(R.id.postbar_ruleButton);
        ruleButton.setOnClickListener(this);

        gridView = (StickyGridHeadersGridView) findViewById(R.id.content_gridview);
        gridView.setHeadersIgnorePadding(true);
        gridView.setChangeHeaderAlphaWhenScrol(false);
        gridView.setHeaderBeyondBounds(true);
        gridView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        // Child clipping is turned off on the parent as well as in the header view.
        ViewGroup gridViewParent = (ViewGroup) gridView.getParent();
        gridViewParent.setClipChildren(false);
        adapter = new PostGridAdapter();
        gridView.setAdapter(adapter);
        // The adapter also takes item clicks, but it only acts on them in the rank tab.
        gridView.setOnItemClickListener(adapter);
        gridView.setOnScrollListener(new HeaderFadeListener());
        loadPostBar();
    }

    /**
     * Fetches the first page of the active tab. The latest tab fetches the whole bar, and the rank
     * tab fetches only the slide list. Its fields are per task, so result stays null for a rank
     * fetch.
     */
    private void loadPostBar() {

        new AsyncTask<String, Void, Boolean>() {
            private Dialog progressDialog;
            ResponseResult result;
            List<Slide> slides;

            @Override
            protected Boolean doInBackground(String... strings) {
                Boolean ret = null;
                // ret stays null only if order matches neither branch, which the two-value enum
                // rules out.
                if (order.equals(ORDER.latest)) {
                    result = PostApi.fetchPostBar(postBar.getIdInServer(), false, order.toString(), null, pageSize);
                    ret = result.isSuccess();
                } else if (order.equals(ORDER.rank)) {
                    slides = PostApi.fetchRankSlides(postBar.getIdInServer(), order.toString(), null, pageSize);
                    ret = slides != null;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(final Boolean isSuccess) {
                handlePostBarResult(isSuccess);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtil.getProgressDialog(
                        RoutinePostActivity.this,
                        getResources().getString(2131231267)
                );
                AppUtil.safeShow(progressDialog);
            }

            protected void handlePostBarResult(final Boolean isSuccess) {
                AppUtil.safeDismiss(progressDialog);
                if (isSuccess) {
                    // Only a latest-tab response replaces postBar, the title, the join button
                    // state and mineSlide. A rank response only touches rankSlides.
                    if (order.equals(ORDER.latest) && result.getData() != null
                            && result.getData() instanceof PostBar) {
                        postBar = (PostBar) result.getData();
                        titleView.setText(postBar.getName());
                        // The join button is hidden once the user has taken part. Otherwise it
                        // shows only while the bar is holding.
                        if (postBar.isParticipated()) {
                            joinButton.setVisibility(View.GONE);
                        } else {
                            if (postBar.getIsHolding()) {
                                joinButton.setVisibility(View.VISIBLE);
                            } else {
                                joinButton.setVisibility(View.GONE);
                            }
                        }
                        // A response without a mine slide keeps the previous mineSlide instead of
                        // clearing it.
                        if (postBar.getMineSlide() != null) {
                            mineSlide = postBar.getMineSlide();
                        }
                        adapter.a();
                    }
                    // An empty rank page leaves the old rankSlides in place.
                    if (order.equals(ORDER.rank) && ListUtil.isNotEmpty(slides)) {
                        rankSlides = slides;
                        adapter.a();
                    }
                    // Runs after every successful load. The pending code is cleared on first use,
                    // so the upload screen opens at most once.
                    openPendingVideo();
                } else {
                    // A failed rank fetch never has a result, so it fails silently. A latest
                    // failure shows the server message when one exists.
                    if (result != null && result.getMessage() != null) {
                        ToastUtil.show(context, result.getMessage());
                    }
                }
            }
        }.execute();
    }

    /**
     * Opens the upload screen with request 1025 for the slide code that came with the intent.
     */
    private void openPendingVideo() {
        if (ListUtil.isNotEmpty(pendingSlideCode)) {
            Intent intent = new Intent(this, LocalVideoActivity.class);
            intent.putExtra("postId", postBar.getIdInServer());
            intent.putExtra("slideCode", pendingSlideCode);
            startActivityForResult(intent, 1025);
            pendingSlideCode = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Each button is matched by identity against the views kept in onCreate.
        if (view == backButton) {
            finish();
        } else if (view == ruleButton) {
            Intent intent = new Intent(this, RuleActivity.class);
            intent.putExtra("post_bar", postBar);
            intent.putExtra("type", "routine");
            startActivity(intent);
        } else if (view == joinButton) {
            // A logged-out user is sent to login with request 1002. A successful login resets to
            // the latest tab and reloads.
            if (LoginChecker.isLoggedIn()) {
                // Joins the rules into one text, each followed by a newline. For example, two
                // rules "a" and "b" give "a\nb\n".
                String rules = "";
                if (ListUtil.isNotEmpty(postBar.getRules())) {
                    for (String s : postBar.getRules()) {
                        rules += s + "\n";
                    }
                }
                // With rules present, the upload screen opens only after the user confirms the
                // dialog. With no rules it opens at once. Both paths use request 1025.
                if (ListUtil.isNotEmpty(rules)) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, 2131427511);
                    confirmDialog.setTitleText(MyApplication.getResString(2131232421));
                    confirmDialog.setContentText(rules);
                    confirmDialog.setCancelText(MyApplication.getResString(2131230890));
                    confirmDialog.setConfirmText(MyApplication.getResString(2131231432));
                    confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(RoutinePostActivity.this, LocalVideoActivity.class);
                            intent.putExtra("post", postBar);
                            intent.putExtra("postId", postBar.getIdInServer());
                            startActivityForResult(intent, 1025);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    AppUtil.safeShow(confirmDialog);
                } else {
                    Intent intent = new Intent(this, LocalVideoActivity.class);
                    intent.putExtra("post", postBar);
                    intent.putExtra("postId", postBar.getIdInServer());
                    startActivityForResult(intent, 1025);
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 1002);
            }
        }
    }

    /**
     * Appends the next page of the tab active at call time. requestOrder freezes that tab, so a
     * tab switch during the fetch cannot send the page to the wrong list.
     */
    private void loadMorePosts() {
        new AsyncTask<String, Void, Boolean>() {
            private List<PostItem> newPosts;
            List<Slide> slides;
            private final ORDER requestOrder = order;


            @Override
            protected Boolean doInBackground(String... strings) {
                Boolean isSuccess = null;
                if (requestOrder.equals(ORDER.latest)) {
                    // The offset is the number of rows already held. With 20 items loaded the
                    // request carries 20, and an empty list sends null.
                    Integer pendding = ListUtil.isNotEmpty(postBar.getPostItems()) ?
                            postBar.getPostItems().size() : null;
                    newPosts = PostApi.fetchPostItems(postBar.getIdInServer(),
                            requestOrder.toString(), pendding, pageSize);
                    isSuccess = newPosts != null;
                } else if (requestOrder.equals(ORDER.rank)) {
                    // Rank paging works the same way, offset by the number of rank slides held.
                    Integer pendding = ListUtil.isNotEmpty(rankSlides) ? rankSlides.size() : null;
                    slides = PostApi.fetchRankSlides(postBar.getIdInServer(), requestOrder.toString(), pendding, pageSize);
                    isSuccess = slides != null;
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                handleMoreResult(isSuccess);
            }

            protected void handleMoreResult(final Boolean isSuccess) {
                // The result is applied to the tab that started the request, even if another tab
                // is active when the task finishes.
                if (requestOrder.equals(ORDER.latest)) {
                    // A null or empty page adds nothing, but the adapter's a() is still called.
                    if (ListUtil.isNotEmpty(newPosts)) {
                        postBar.getPostItems().addAll(newPosts);
                    }
                }
                if (requestOrder.equals(ORDER.rank)) {
                    if (ListUtil.isNotEmpty(slides)) {
                        rankSlides.addAll(slides);
                    }
                }
                adapter.a();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // The comment screen (1005) and the video player (1015) both come back to refresh the
            // counts of the item that was opened.
            if (requestCode == 1005 ||
                    requestCode == 1015) {
                if (pendingItem != null) {
                    refreshLike(pendingItem);
                }
            } else if (requestCode == 1025) {
                joinButton.setVisibility(View.GONE);
                order = ORDER.latest;
                latestLoadedPositions.clear();
                rankLoadedPositions.clear();
                // Post items are not cleared here, because loadPostBar replaces postBar, and with
                // it that list, on success.
                if (ListUtil.isNotEmpty(rankSlides)) {
                    rankSlides.clear();
                }
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setTitleText(MyApplication.getResString(2131231712));
                confirmDialog.setContentText(MyApplication.getResString(2131232004));
                confirmDialog.setCancelText(MyApplication.getResString(2131230890));
                confirmDialog.setConfirmText(MyApplication.getResString(2131231432));
                confirmDialog.setCancelVisible(false);
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        loadPostBar();
                    }

                    @Override
                    public void onCancel() {

                        loadPostBar();
                    }
                });
                confirmDialog.show();
            } else if (requestCode == 1002) {
                order = ORDER.latest;
                latestLoadedPositions.clear();
                rankLoadedPositions.clear();
                if (ListUtil.isNotEmpty(rankSlides)) {
                    rankSlides.clear();
                }
                loadPostBar();
            }
        }
    }

    /**
     * Lays the grid out as two sections over the rows of the current tab. Section 0 has no rows
     * and only shows the post header. Section 1 holds every row under the tab bar. Its counts and
     * views follow order on each call.
     */
    public class PostGridAdapter extends com.tonicartos.widget.stickygridheaders.c
            implements View.OnClickListener, AdapterView.OnItemClickListener {

        @Override
        public int a(int section) {
            // Per section: 0 for the header-only section and the full getCount for the tab
            // section. Any other section gets 0.
            if (section == 0) {
                return 0;
            } else if (section == 1) {
                return getCount();
            }
            return 0;
        }

        @Override
        public int b() {
            return 2;
        }

        @Override
        public View a(int section, View view, ViewGroup parent) {
            if (section == 0) {
                return bindPostHeader(view);
            } else if (section == 1) {
                return bindTabHeader(view);
            }
            return null;
        }

        /**
         * A reusable view is recognized by its plain tag "tab_header". The holder is kept under a
         * separate keyed tag so both can coexist.
         */
        private View bindTabHeader(View convertView) {
            TabViewHolder holder;
            if (convertView == null || !"tab_header".equals(convertView.getTag())) {
                convertView = getLayoutInflater().inflate(2130969121, null);
                convertView.setTag("tab_header");
                holder = new TabViewHolder();
                holder.latestTab = (TextView) convertView.findViewById(R.id.postbar_tab_latest);
                holder.latestTab.setOnClickListener(this);
                holder.latestIndicator = convertView.findViewById(R.id.postbar_tab_indicator_latest);
                holder.rankTab = (TextView) convertView.findViewById(R.id.postbar_tab_rank);
                holder.rankTab.setOnClickListener(this);
                holder.rankIndicator = convertView.findViewById(R.id.postbar_tab_indicator_rank);
                convertView.setTag(R.id.viewholder_tag, holder);
            } else {
                holder = (TabViewHolder) convertView.getTag(R.id.viewholder_tag);
            }
            // Both tabs are cleared first and then only the active one is marked, so a recycled
            // header never shows two selected tabs.
            holder.latestTab.setSelected(false);
            holder.latestIndicator.setVisibility(View.GONE);
            holder.rankTab.setSelected(false);
            holder.rankIndicator.setVisibility(View.GONE);
            if (order == ORDER.latest) {
                holder.latestTab.setSelected(true);
                holder.latestIndicator.setVisibility(View.VISIBLE);
            } else if (order == ORDER.rank) {
                holder.rankTab.setSelected(true);
                holder.rankIndicator.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Switching tabs runs a full first-page load only when that tab has no rows yet. Otherwise
         * it reuses what is held and calls a(). The trigger sets are not cleared, so paging
         * resumes where it stopped.
         */
        @Override
        public void onClick(View view) {
            final int viewId = view.getId();
            boolean isTabButton = true;
            if (viewId == R.id.postbar_tab_latest) {
                order = ORDER.latest;
            } else if (viewId == R.id.postbar_tab_rank) {
                order = ORDER.rank;
            } else {
                isTabButton = false;
            }
            if (isTabButton) {
                if (order.equals(ORDER.latest)) {
                    if (ListUtil.isEmpty(postBar.getPostItems())) {
                        loadPostBar();
                    } else {
                        adapter.a();
                    }
                } else if (order.equals(ORDER.rank)) {
                    if (ListUtil.isEmpty(rankSlides)) {
                        loadPostBar();
                    } else {
                        adapter.a();
                    }
                }
            }
        }

        class TabViewHolder {
            TextView latestTab;
            View latestIndicator;
            TextView rankTab;
            View rankIndicator;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (order.equals(ORDER.rank) && ListUtil.isNotEmpty(rankSlides)) {
                Slide slide = rankSlides.get(position);
                slide.setCatId("post");
                Intent intent = new Intent(context, VideoPlayWithCommentActivity.class);
                intent.putExtra("video", slide);
                startActivity(intent);
            }
        }

        /**
         * Each bind stores the view in postHeader and hands it the current postBar and mineSlide,
         * so header data refreshes whenever the header is rebound.
         */
        private View bindPostHeader(View convertView) {
            if (convertView == null || !"post_header".equals(convertView.getTag())) {
                postHeader = new PostHeaderView2(context);
                postHeader.setCallBack(RoutinePostActivity.this);
                convertView = postHeader;
                convertView.setTag("post_header");
                ((ViewGroup) convertView).setClipChildren(false);
            } else {
                postHeader = (PostHeaderView2) convertView;
            }
            postHeader.setData(postBar, mineSlide);
            return convertView;
        }

        /**
         * Counts only the active tab's list. An empty or null list counts 0.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (order.equals(ORDER.latest) && ListUtil.isNotEmpty(postBar.getPostItems())) {
                count = postBar.getPostItems().size();
            } else if (order.equals(ORDER.rank) && ListUtil.isNotEmpty(rankSlides)) {
                count = rankSlides.size();
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            // Binding the row ten from the end starts the next page once per position. With 20
            // rows, binding row 10 loads rows 20 to 39, and with 40 rows row 30 triggers next. A
            // list shorter than ten rows never reaches a trigger.
            Object item = null;
            if (order.equals(ORDER.latest)) {
                if (!latestLoadedPositions.contains(i) && (i == getCount() - 10)) {
                    latestLoadedPositions.add(i);
                    loadMorePosts();
                }
                item = postBar.getPostItems().get(i);
            } else if (order.equals(ORDER.rank)) {
                if (!rankLoadedPositions.contains(i) && (i == getCount() - 10)) {
                    rankLoadedPositions.add(i);
                    loadMorePosts();
                }
                item = rankSlides.get(i);
            }
            return item;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * One view type per tab, so a recycled row is only reused for rows of the same tab and the
         * casts in the binders hold.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row has the same type at once, chosen by the tab and not by the position.
            if (order.equals(ORDER.latest)) {
                return 0;
            } else if (order.equals(ORDER.rank)) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View resultView = null;
            if (getItemViewType(i) == 0) {  // 最新列表项
                resultView = bindLatestItem(i, convertView, parent);
            } else if (getItemViewType(i) == 1) {
                resultView = bindRankItem(i, convertView, parent);
            }
            return resultView;
        }

        /**
         * A reused view always has the rank layout here, because the view type keeps latest-tab
         * rows apart. The font is loaded from assets each time a row is inflated.
         */
        private View bindRankItem(int i, View convertView, ViewGroup parent) {
            RankViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(2130968987, parent, false);
                holder = new RankViewHolder();
                holder.rankNumber = (TextView) convertView.findViewById(R.id.explore_favorites_list_item_rank);
                Typeface font = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Luminari.ttf");
                holder.rankNumber.setTypeface(font);
                holder.logoView = (ImageView) convertView.findViewById(R.id.explore_favorites_list_item_imageview);
                holder.nameView = (TextView) convertView.findViewById(R.id.explore_favorites_list_item_textview);
                holder.recommendView = (TextView) convertView.findViewById(R.id.explore_favorites_list_item_recommend);
                holder.divider = convertView.findViewById(R.id.explore_favorites_list_item_divider);
                holder.divider.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            // Font size shrinks with the digit count of the 1-based rank. Row 9 shows "10." at 22,
            // and row 99 shows "100." at 19.
            if (String.valueOf(i + 1).length() == 1) {
                holder.rankNumber.setTextSize(25);
            } else if (String.valueOf(i + 1).length() == 2) {
                holder.rankNumber.setTextSize(22);
            } else if (String.valueOf(i + 1).length() == 3) {
                holder.rankNumber.setTextSize(19);
            } else {
                holder.rankNumber.setTextSize(16);
            }
            holder.rankNumber.setText((i + 1) + ".");
            // The first three ranks each get their own colour, and every later rank shares one
            // colour.
            if (i == 0) {
                holder.rankNumber.setTextColor(Color.parseColor("#ef4f43"));
            } else if (i == 1) {
                holder.rankNumber.setTextColor(Color.parseColor("#ff9c00"));
            } else if (i == 2) {
                holder.rankNumber.setTextColor(Color.parseColor("#ffc600"));
            } else {
                holder.rankNumber.setTextColor(Color.parseColor("#444444"));
            }
            // getItem here can also start loading the next page.
            Slide item = (Slide) getItem(i);
            holder.nameView.setText(item.getName());
            holder.recommendView.setText(item.getRecommendation());
            ImageLoader2.loadImage(holder.logoView, item.getLogoPath(), item.getLogoEtag(), null, false);
            return convertView;
        }

        /**
         * A recycled PostItemView is reused and only given the new item.
         */
        private View bindLatestItem(int i, View convertView, ViewGroup parent) {
            PostItem item = (PostItem) getItem(i);
            if (convertView == null) {
                convertView = new PostItemView(context, RoutinePostActivity.this);
            }
            ((PostItemView) convertView).setItem(item, false);
            return convertView;
        }


        class RankViewHolder {
            TextView rankNumber;
            ImageView logoView;
            TextView nameView;
            TextView recommendView;
            View divider;
        }
    }

    /**
     * Fades the title header in as the post header at position 0 scrolls off. It stays fully
     * opaque once later rows are first on screen.
     */
    public class HeaderFadeListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            headerView.invalidate();
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            float alpha;
            // Here i is the first visible position. Alpha stays 0 for the first 90 pixels of
            // scroll, then grows over the rest of the first view's height. For example, with top
            // at -190 and height 490: (190 - 90) / (490 - 90) = 0.25.
            if (i == 0 && absListView.getChildCount() > 0) {
                View firstItemView = absListView.getChildAt(0);
                float scroll = -1.0f * firstItemView.getTop();
                final int headerHeight = 90;
                if (scroll > headerHeight) {
                    alpha = (scroll - headerHeight) / (float) (firstItemView.getHeight() - headerHeight);
                } else {
                    alpha = 0;
                }
            } else {
                alpha = 1;
            }
            headerView.setAlpha(alpha);
            headerView.invalidate();
        }
    }

}
